/*
 * Receives the result of a WeChat payment and closes the payment flow. The intent is passed to the
 * SDK on create and on each new intent, and the SDK calls onResp with the result. A success posts
 * a true flag on EventBus, and a cancel or any other failure shows a toast. Whatever the result,
 * the finally block posts close events for the recharge pages and finishes this activity.
 */
package com.ixsario.hlzm.wxapi;

import android.content.Intent;
import android.os.Bundle;

import com.ixsario.hlzm.command.MyApplication;
import com.ixsario.hlzm.ui.BaseActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.smtt.sdk.WebView;

import org.simple.eventbus.EventBus;

/**
 * 类描述：微信支付结果返回
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }


    /**
     * The page loads no web content, so URL overrides do nothing here.
     */
    @Override
    protected void sdOverrideUrlLoading(WebView webView, String url) {

    }


    private void initView() {
        MyApplication.api.handleIntent(getIntent(), this);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent keeps getIntent() in step with the intent that was just handled.
        setIntent(intent);
        MyApplication.api.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        try {
            // Responses of any other type fall through to the finally block without posting a
            // result or showing a toast.
            if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                switch (baseResp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        EventBus.getDefault().post(true, "SUBSCRIBERCONFIG_PAY_SUCCESSS");
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        showToast("取消支付");
                        break;
                    default:
                        showToast("支付失败");
                        break;
                }
            }
        } catch (Exception e) {
            showToast("支付失败");
        } finally {
            EventBus.getDefault().post("my_count.html", "SUBSCRIBERCONFIG_CLOASE_BASEACTIVITY");
            EventBus.getDefault().post("recharge.html", "SUBSCRIBERCONFIG_CLOASE_BASEACTIVITY");
            MyApplication.finishActivity(this);
            finish();
        }
    }
}
