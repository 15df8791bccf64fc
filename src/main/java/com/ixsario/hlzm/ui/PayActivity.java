/*
 * Loads the URL from the "strUrl" intent extra, starts payments requested through
 * SUBSCRIBERCONFIG_PAY posts, and tells the page of success through SUBSCRIBERCONFIG_PAY_SUCCESSS
 * posts. isPay is cleared when another URL is handed to Utils.startActivity and set again in
 * onRestart. Between that handoff and the next restart, both handlers ignore their events.
 */
package com.ixsario.hlzm.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.ixsario.hlzm.aliapy.MyAlipay;
import com.ixsario.hlzm.utils.StringUtils;
import com.ixsario.hlzm.utils.Utils;
import com.ixsario.hlzm.wxapi.WXPay;
import com.ixsario.hlzm.wxapi.WxPayEntity;

import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

public class PayActivity extends BaseSystemActivity {

    private String payResultUrl;
    /**
     * Gate for both event handlers: false from a handoff in sdOverrideUrlLoading until onRestart.
     */
    private boolean isPay = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        strUrl = getIntent().getStringExtra("strUrl");
        myWebView.loadUrl(strUrl);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isPay = true;
        if (StringUtils.getIsRefreshUrl(this)) {
            StringUtils.saveIsRefreshUrl(this, false);
            myWebView.loadUrl(strUrl);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void sdOverrideUrlLoading(WebView view, String strUrl) {
        if (strUrl.toUpperCase().equals(this.strUrl.toUpperCase())) {
            myWebView.loadUrl(strUrl);
        } else {
            isPay = false;
            Utils.startActivity(this, strUrl);
        }
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_PAY")
    public void pay(String str) {
        if (!isPay) {
            return;
        }
        try {
            JSONObject json = new JSONObject(str);
            // Type 1 passes content as a string to MyAlipay. Type 0 parses content as a nested
            // JSON object, as in {"type":0,"content":"{\"appid\":...}"}. Other types do nothing.
            switch (json.getInt("type")) {
                case 1:
                    new MyAlipay(PayActivity.this).payAction(json.getString("content"));
                    break;
                case 0:
                    JSONObject param = new JSONObject(json.getString("content"));
                    WxPayEntity entity = new WxPayEntity();
                    entity.appid = param.getString("appid");
                    // The page sends this value under the key nonceStr, and it is stored in the
                    // noncestr field.
                    entity.noncestr = param.getString("nonceStr");
                    entity.partnerid = param.getString("partnerid");
                    entity.prepayid = param.getString("prepayid");
                    entity.timestamp = param.getString("timestamp");
                    entity.sign = param.getString("sign");
                    new WXPay().myWxPay(PayActivity.this, entity);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // Any exception, such as a missing key or malformed JSON, only shows a failure toast.
            showToast("支付失败");
        }
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_PAY_SUCCESSS")
    public void paySuccess(boolean isSuccess) {
        if (!isPay) {
            return;
        }
        // The isSuccess argument is not read, so any post on this tag calls the page's
        // paySuccess().
        myWebView.loadUrl("javascript:paySuccess()");
    }
}
