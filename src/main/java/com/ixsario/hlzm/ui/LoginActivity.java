/*
 * Loads the URL from the "strUrl" intent extra and returns a WxUserEntity profile, received on the
 * event bus, to the page's loginCallback function. This screen can be left by following a
 * different URL, or by pressing back with no web history. Either way posts to the
 * SUBSCRIBERCONFIG_REFRESH_MAIN tag, which MainActivity.refreshUrl handles.
 */
package com.ixsario.hlzm.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.ixsario.hlzm.utils.StringUtils;
import com.ixsario.hlzm.utils.Utils;
import com.ixsario.hlzm.wxapi.WxUserEntity;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class LoginActivity extends BaseSystemActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        strUrl = getIntent().getStringExtra("strUrl");
        myWebView.loadUrl(strUrl);
    }

    @Override
    protected void sdOverrideUrlLoading(WebView view, String strUrl) {
        if(strUrl.toUpperCase().equals(this.strUrl.toUpperCase())){
            myWebView.loadUrl(strUrl);
        }else{
            Utils.startActivity(this,strUrl);
            // Value 4 makes MainActivity.refreshUrl reload its current URL instead of switching
            // tabs.
            EventBus.getDefault().post(4, "SUBSCRIBERCONFIG_REFRESH_MAIN");
        }
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        if(StringUtils.getIsRefreshUrl(this)){
            StringUtils.saveIsRefreshUrl(this,false);
            myWebView.loadUrl(strUrl);
        }
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_WX_LOGIN_USERENTITY")
    void bindWx(WxUserEntity user) {
        try {
            JSONObject json = new JSONObject();
            json.put("openid", user.openid);
            json.put("nickname", user.nickname);
            json.put("avatar", user.headimgurl);
            json.put("union_id", user.unionid);
            // escape for embedding in a single-quoted JavaScript string
            String jsArg = json.toString().replace("\\", "\\\\").replace("'", "\\'");
            myWebView.loadUrl("javascript:loginCallback(0,'"+jsArg+"')");
        }catch (Exception e){

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press counts; auto-repeat events fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (myWebView.canGoBack()) {
                myWebView.goBack();
                return true;
            }else {
                // Value 0 sets MainActivity back to its home page before this screen closes.
                EventBus.getDefault().post(0, "SUBSCRIBERCONFIG_REFRESH_MAIN");
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
