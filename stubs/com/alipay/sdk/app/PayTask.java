/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): the Alipay app and its billing service
 * are not rebuilt here. payV2 answers unpaid (resultStatus 6001, cancelled by the user) unless a
 * test's own call to setPaidForTest(true) makes it answer paid (9000).
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    private static volatile boolean paid;

    /**
     * The activity is ignored in this stub, while the real PayTask keeps it to open the Alipay
     * payment flow.
     */
    public PayTask(Activity activity) {
    }

    public static void setPaidForTest(boolean isPaid) {
        paid = isPaid;
    }

    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", paid ? "9000" : "6001");
        result.put("result", "");
        result.put("memo", paid ? "" : "用户取消");
        return result;
    }
}
