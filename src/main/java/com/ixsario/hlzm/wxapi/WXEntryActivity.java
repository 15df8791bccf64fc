/*
 * Receives the result of a WeChat login request and turns it into a user profile event. The WeChat
 * SDK delivers the result through handleIntent to onResp; on success the returned code is
 * exchanged for an access token and openid (request 0), and those are used to fetch the user info
 * (request 1). Both requests answer through successCallback or errorCallback, which tell the steps
 * apart by the index passed to xutilsPost. Every path ends by finishing the activity, after either
 * posting a WxUserEntity on EventBus or showing a toast.
 */
package com.ixsario.hlzm.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.ixsario.hlzm.command.MyApplication;
import com.ixsario.hlzm.http.HttpClientPost;
import com.ixsario.hlzm.utils.Utils;
import com.ixsario.hlzm.weight.LoadingDialog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.xutils.http.RequestParams;

/**
 * 类描述： 微信授权
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler, HttpClientPost.HttpUtilCallback {

    private Map<String, Object> map = new TreeMap<>();

    private String strCode;
    private HttpClientPost httpClientPost;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is both the context and the callback, so every response comes back to
        // successCallback or errorCallback below.
        httpClientPost = new HttpClientPost(this, this);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent makes a later getIntent() return this newer intent rather
        // than the one that first started the activity.
        setIntent(intent);
        handleIntent(intent);
    }


    private void handleIntent(Intent intent) {
        // The SDK parses the intent and calls onReq or onResp on this activity; if getLoginWeiXin
        // then returns 0, the activity closes straight after that dispatch.
        MyApplication.api.handleIntent(intent, this);
        if (Utils.getLoginWeiXin(this) == 0) {
            finish();
        }
    }


    public void showLoading() {
        // The dialog is created once and reused on later calls.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createDialog(this);
        }
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
    }

    private void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    private void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Utils.getLoginWeiXin(this);
                finish();
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Utils.getLoginWeiXin(this);
                finish();
                break;
            case BaseResp.ErrCode.ERR_OK:
                // Even a successful response is dropped when getLoginWeiXin returns 0, so the
                // token request is only sent when it returns another value.
                if (Utils.getLoginWeiXin(this) == 0) {
                    finish();
                    return;
                }
                // The cast assumes that a successful response reaching this activity is an auth
                // response.
                SendAuth.Resp authResp = (SendAuth.Resp) resp;
                strCode = authResp.code;
                getToken(strCode);
                break;
            default:
                finish();
                break;
        }
    }


    private void getToken(String code) {
        RequestParams params = new RequestParams("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + code + "&grant_type=authorization_code");
        // Index 0 tells successCallback that this body holds the token and openid.
        httpClientPost.xutilsPost(0, params);
    }


    private void getUserInfo(String access_token, String openId) {
        RequestParams params = new RequestParams("https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openId);
        // Index 1 tells successCallback that this body holds the user profile.
        httpClientPost.xutilsPost(1, params);
    }


    @Override
    public void successCallback(int index, String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            // A body with success set to false ends the flow and shows its message; a body with no
            // success key goes on to the index switch.
            if (jsonObject.has("success")) {
                if (jsonObject.getBoolean("success") == false) {
                    showToast(jsonObject.getString("message"));
                    dismissLoading();
                    finish();
                    return;
                }
            }
            switch (index) {
                case 0:
                    // Chains the second request; a missing access_token or openid throws and is
                    // caught below.
                    getUserInfo(jsonObject.getString("access_token"), jsonObject.getString("openid"));
                    break;
                case 1:
                    WxUserEntity userEntity = new WxUserEntity();
                    userEntity.nickname = jsonObject.getString("nickname");
                    userEntity.openid = jsonObject.getString("openid");
                    userEntity.headimgurl = jsonObject.getString("headimgurl");
                    // Unlike the getString calls above, optString does not throw when unionid is
                    // absent.
                    userEntity.unionid = jsonObject.optString("unionid");
                    // Only subscribers registered under this tag receive the profile.
                    EventBus.getDefault().post(userEntity, "SUBSCRIBERCONFIG_WX_LOGIN_USERENTITY");
                    finish();
                    break;
            }
        } catch (Exception e) {
            // Any JSON parse error or missing required field ends here with a toast and finishes
            // the activity.
            showToast("微信授权出错咯");
            finish();
        }
    }

    @Override
    public void errorCallback(int index, String message) {
        try {
            dismissLoading();
            showToast("微信授权失败咯");
            finish();
        } catch (Exception e) {
        }
    }
}
