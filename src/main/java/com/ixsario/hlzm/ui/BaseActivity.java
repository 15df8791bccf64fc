/*
 * Abstract screen base that hosts an X5 WebView, attaches a JavaScriptClass bridge to it and
 * routes page navigation. onCreate inflates the layout, registers the activity with MyApplication
 * and EventBus, then configures the WebView. Subclasses call super.onCreate first, then set
 * strUrl, load it, and implement sdOverrideUrlLoading for in-app shop links. The bus subscribers
 * let a bridge call from any page close, or run script in, whichever open activity's strUrl
 * matches. The class also owns one loading dialog and passes the Back key to the page's script.
 */
package com.ixsario.hlzm.ui;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.ixsario.hlzm.R;
import com.ixsario.hlzm.command.MyApplication;
import com.ixsario.hlzm.javascript.JavaScriptClass;
import com.ixsario.hlzm.utils.TakePhotoUtils;
import com.ixsario.hlzm.utils.Utils;
import com.ixsario.hlzm.weight.LoadingDialog;
import com.ixsario.hlzm.weight.X5WebView;
import com.gyf.barlibrary.ImmersionBar;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.regex.Pattern;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Accepts one identifier or a dotted chain such as "app.refresh"; anything with parentheses,
     * brackets, spaces or quotes, like "alert(1)", fails to match.
     */
    private static final Pattern JS_FUNCTION_NAME =
            Pattern.compile("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*");
    protected X5WebView myWebView;
    /**
     * Page URL the subclass loads; the closeActivity and execJS subscribers also match against it.
     */
    protected String strUrl;
    protected TakePhotoUtils takePhotoUtils;
    private LoadingDialog loadingDialog;

    //弹Toast
    protected void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wv_base);
        MyApplication.addActivity(this);
        initView();
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed before teardown so it is not left attached to a destroyed
        // window.
        dismissLoading();
        super.onDestroy();
        // Unregistering stops bus events from reaching a finished activity; exceptions are
        // swallowed so destruction still completes.
        try {
            EventBus.getDefault().unregister(this);
            ImmersionBar.with(this).destroy();
        }catch (Exception e){}
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_CLOASE_BASEACTIVITY")
    public void  closeActivity(String url){
        // Substring match: a url of "order" finishes every open activity whose strUrl contains
        // "order".
        if(strUrl.contains(url)) {
            this.finish();
        }
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_EXECJS")
    public void  execJS(String json){
        try {
            // Expects JSON with url, funcname and params; because every registered activity
            // receives the event, only those whose strUrl contains url go on.
            JSONObject jsonObjectJS = new JSONObject(json);
            if(!strUrl.contains(jsonObjectJS.getString("url"))) return;
            String funcName = jsonObjectJS.getString("funcname");
            // The name check and the quoting limit the page to choosing which function runs and
            // its one string argument. For example, funcname "app.reload" with params text
            // {"id":3} yields javascript:app.reload("{\"id\":3}").
            if(!JS_FUNCTION_NAME.matcher(funcName).matches()) return;
            //参数作为转义后的JS字符串传入
            myWebView.loadUrl("javascript:" + funcName +
                    "(" + JSONObject.quote(jsonObjectJS.getString("params")) + ")");
        }
        catch (Exception e){

        }
    }

    private void initView() {
        MyApplication.addActivity(this);//添加Activity
        ImmersionBar.with(this)
                .statusBarColor(R.color.body)//沉浸式状态栏背景颜色
                .keyboardEnable(true)//启用软键盘适配
                .init();//初始化
        EventBus.getDefault().register(this);
        //X5加载WebView
        myWebView = findViewById(R.id.wv_base);
        loadingDialog = LoadingDialog.createDialog(this);
        initWebView();
    }

    private void initWebView() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        myWebView.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        myWebView.getSettings().setJavaScriptEnabled(true);//设置可以加载javascript
        myWebView.getSettings().setSavePassword(false);
        myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        myWebView.getSettings().setAllowFileAccess(true);
        myWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        myWebView.getSettings().setSupportZoom(true);
        myWebView.getSettings().setBuiltInZoomControls(true);
        myWebView.getSettings().setUseWideViewPort(true);
        myWebView.getSettings().setSupportMultipleWindows(true);
        myWebView.getSettings().setAppCacheEnabled(true);//是否使用缓存
        myWebView.getSettings().setGeolocationEnabled(true);//开启地理定位
        myWebView.getSettings().setAppCacheMaxSize(Long.MAX_VALUE);//缓存最大容量
        myWebView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
        myWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        myWebView.getSettings().setDomStorageEnabled(true);
        // The default user-agent string is replaced entirely by this fixed token.
        myWebView.getSettings().setUserAgentString("EHECDANDROID");
        // Pages reach the bridge as window.WebViewIxsario; each activity gets its own instance
        // bound to itself.
        myWebView.addJavascriptInterface(new JavaScriptClass(BaseActivity.this), "WebViewIxsario");
        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
            }

            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
            }
        };
        myWebView.setWebChromeClient(webChromeClient);
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Utils.logCat("url====="+url);
                // URLs containing "tel:" dial, shop-prefixed URLs go to the subclass, and all
                // others open in the external browser. Because the method always returns true, the
                // WebView never follows a link on its own, so sdOverrideUrlLoading must call
                // loadUrl to stay in the view.
                if(url.contains("tel:")){
                    Utils.callPhoneWebView(BaseActivity.this, url);
                }
                else{
                    if(url.contains("http://shop.example/Mobile/html"))
                    {
                        sdOverrideUrlLoading(view,url);
                    }
                    else{
                        Utils.openLiuLanQi(BaseActivity.this, url);
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                CookieManager.getInstance().getCookie(url);
                // Cookies are persisted after each page load: through CookieSyncManager below
                // Lollipop, and CookieManager.flush from Lollipop on.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                    CookieSyncManager.getInstance().sync();
                }else{
                    CookieManager.getInstance().flush();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    protected abstract void sdOverrideUrlLoading(WebView view, String url);

    //显示加载框
    protected void showLoading(int times) {
        // showLoading(String) skips a dialog that is already showing, so any count above zero
        // shows one dialog and zero shows none.
        for (int i = 0; i < times; i++) {
            showLoading();
        }
    }

    //显示加载框
    protected void showLoading() {
        // Resolves to showLoading(String), not the varargs overload, because Java prefers the
        // fixed-arity match.
        showLoading("");
    }

    //显示加载框
    protected void showLoading(String... show) {
        for (String a : show) {
            showLoading(a);
        }
    }

    //显示加载框
    public void showLoading(String title) {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.createDialog(this);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.setCanceledOnTouchOutside(true);
            loadingDialog.show();
        }
    }

    //关闭加载框
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A first Back press runs the page's ixsario.pageback() and consumes the key, so Back
        // never finishes the activity directly; the page decides, for example by calling pageBack
        // on the bridge. Held-key repeats fall through to default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
          myWebView.loadUrl("javascript:ixsario.pageback()");
          return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
