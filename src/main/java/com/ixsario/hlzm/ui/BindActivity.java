/*
 * Screen that loads the URL passed in the "strUrl" extra and relays WeChat login results to that
 * page. Shop links equal to strUrl reload in place, while any other link opens a new screen
 * through Utils.startActivity. onRestart reloads the page when a later screen's pageBack(true) has
 * set the refresh flag.
 */
package com.ixsario.hlzm.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.ixsario.hlzm.utils.StringUtils;
import com.ixsario.hlzm.utils.Utils;
import com.ixsario.hlzm.wxapi.WxUserEntity;

import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

public class BindActivity extends BaseSystemActivity  {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned after super.onCreate, which has already created and configured myWebView.
        strUrl=  getIntent().getStringExtra("strUrl");
        myWebView.loadUrl(strUrl);
    }

    @Override
    protected void sdOverrideUrlLoading(WebView view, String url) {
        // Case is ignored, e.g. ".../Bind.html" matches ".../bind.html".
        if (url.toUpperCase().equals(strUrl.toUpperCase())){
            myWebView.loadUrl(url);
        }
        else{
            Utils.startActivity(BindActivity.this,url);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if(StringUtils.getIsRefreshUrl(BindActivity.this)){
            // The flag is cleared first so a later restart without a new pageBack(true) does not
            // reload again.
            StringUtils.saveIsRefreshUrl(BindActivity.this,false);
            myWebView.loadUrl(strUrl);
        }
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_WX_LOGIN_USERENTITY")
    void bindWx(WxUserEntity entity) {
        try {
            // Calls the page's loginCallback(0, "<json>") with this JSON as one quoted JS string;
            // "avatar" carries headimgurl.
            JSONObject jsonObjectWxLogin= new JSONObject();
            jsonObjectWxLogin.put("openid", entity.openid);
            jsonObjectWxLogin.put("nickname", entity.nickname);
            jsonObjectWxLogin.put("avatar", entity.headimgurl);
            jsonObjectWxLogin.put("union_id", entity.unionid);
            //JSON文本作为转义后的JS字符串传入
            myWebView.loadUrl("javascript:loginCallback(0,"
                    + JSONObject.quote(jsonObjectWxLogin.toString()) + ")");
        }
        catch (Exception e){

        }

    }
}
