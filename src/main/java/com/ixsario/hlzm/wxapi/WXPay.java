/*
 * Starts a WeChat payment by copying a server-prepared WxPayEntity into a PayReq and sending it
 * through the shared MyApplication.api. It first checks the installed WeChat API level, and shows
 * a toast instead when payment is not supported.
 */
package com.ixsario.hlzm.wxapi;

import android.content.Context;
import android.widget.Toast;

import com.ixsario.hlzm.command.MyApplication;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;

/**
 * 类描述：微信支付
 */
public class WXPay {

    public void myWxPay(Context mContext, WxPayEntity wxPayEntity) {
        if (isWxPay()) {
            PayReq request = new PayReq();
            request.appId = wxPayEntity.appid;
            request.partnerId = wxPayEntity.partnerid;
            request.prepayId = wxPayEntity.prepayid;
            request.nonceStr = wxPayEntity.noncestr;
            request.timeStamp = wxPayEntity.timestamp;
            // This package value is fixed and is not taken from the entity.
            request.packageValue = "Sign=WXPay";
            request.sign = wxPayEntity.sign;
            request.extData = "app data";
            MyApplication.api.sendReq(request);
        } else {
            Toast.makeText(mContext, "您的微信版本过低或未安装微信客户端", Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isWxPay() {
        // Payment is supported only when the installed client reports an API level of at least
        // PAY_SUPPORTED_SDK_INT.
        return MyApplication.api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

}
