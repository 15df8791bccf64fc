/*
 * Runs a payment for an order string signed elsewhere and reports the outcome. Success is
 * broadcast on the EventBus and failure is shown as a toast. The SDK call blocks, so it runs on a
 * new thread, and the toast is posted back to the UI thread.
 */
package com.ixsario.hlzm.aliapy;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.ixsario.hlzm.utils.ToastUtil;

import org.simple.eventbus.EventBus;

import java.util.Map;

/**
 * 类描述：支付宝支付
 */
public class MyAlipay {

    private Activity activity;

    public MyAlipay(Activity activity) {
        this.activity = activity;
    }

    //orderInfo为服务端签好的订单信息，支付需在子线程中调用
    public void payAction(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                // Only a resultStatus of "9000" counts as success; any other status, or none, goes
                // to the failure toast.
                if ("9000".equals(result.get("resultStatus"))) {
                    // Subscribers must use this exact tag, spelled as it is here.
                    EventBus.getDefault().post(true, "SUBSCRIBERCONFIG_PAY_SUCCESSS");
                } else {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showShortToast(activity, "支付失败");
                        }
                    });
                }
            }
        }).start();
    }
}
