/*
 * Hosts a page from the shop's mobile HTML area in the inherited WebView and links it to the rest
 * of the app. onCreate loads either the strUrl extra or a relative path taken from the launching
 * URI's url parameter, and the relative path is loaded only after isInsideHtmlBase accepts it.
 * Links to other pages are passed to Utils.startActivity. Event-bus subscribers answer page
 * requests for cache size, cache clearing and image saving, and each one is gated on the page that
 * strUrl holds.
 */
package com.ixsario.hlzm.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.webkit.WebView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixsario.hlzm.utils.ImgUtils;
import com.ixsario.hlzm.utils.MyDataCleanManager;
import com.ixsario.hlzm.utils.StringUtils;
import com.ixsario.hlzm.utils.ToastUtil;
import com.ixsario.hlzm.utils.Utils;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SimpleActivity extends BaseSystemActivity {

    private static final String HTML_BASE_URL = "http://shop.example/Mobile/html/";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // strUrl is the inherited field that sdOverrideUrlLoading, the subscribers and onRestart
        // all compare against, so it must be set before any page loads.
        strUrl = getIntent().getStringExtra("strUrl");
        if (StringUtils.isEmpty(strUrl)) {
            initData();
        } else {
            myWebView.loadUrl(strUrl);
        }
    }

    private void initData() {
        String strUrl = getIntent().getData().getQueryParameter("url");
        if (!StringUtils.isEmpty(strUrl)) {
            String targetUrl = HTML_BASE_URL + strUrl;
            // A rejected path returns without loading anything and leaves the field unset.
            if (!isInsideHtmlBase(targetUrl)) {
                return;
            }
            this.strUrl = targetUrl;
            myWebView.loadUrl(this.strUrl);
        }
    }

    /**
     * Compares the URL with HTML_BASE_URL part by part: scheme and host ignoring case, port
     * exactly (-1 on both when none is given), and path by prefix. It then rejects any dot
     * segment, after turning backslashes into slashes. For example, a.html gives
     * /Mobile/html/a.html and passes, while ../x.html gives /Mobile/html/../x.html, which passes
     * the prefix test but fails on the .. segment.
     */
    private boolean isInsideHtmlBase(String url) {
        Uri base = Uri.parse(HTML_BASE_URL);
        Uri target = Uri.parse(url);
        String path = target.getPath();
        if (path == null || !base.getScheme().equalsIgnoreCase(target.getScheme())
                || target.getHost() == null || !base.getHost().equalsIgnoreCase(target.getHost())
                || base.getPort() != target.getPort() || !path.startsWith(base.getPath())) {
            return false;
        }
        for (String segment : path.replace('\\', '/').split("/")) {
            if (segment.equals("..") || segment.equals(".")) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void sdOverrideUrlLoading(WebView view, String url) {
        // The page's own URL, ignoring case, reloads here; any other URL is handed off below.
        if (url.toUpperCase().equals(strUrl.toUpperCase())) {
            myWebView.loadUrl(url);
        } else {
            // The index, classify, cart and mine pages post 0 to 3 under
            // SUBSCRIBERCONFIG_REFRESH_MAIN; the handoff below runs in every case.
            if (url.contains("http://shop.example/Mobile/html/index.html")) {
                EventBus.getDefault().post(0, "SUBSCRIBERCONFIG_REFRESH_MAIN");
            } else if (url.contains("http://shop.example/Mobile/html/classify.html?footer")) {
                EventBus.getDefault().post(1, "SUBSCRIBERCONFIG_REFRESH_MAIN");
            } else if (url.contains("http://shop.example/Mobile/html/myCart.html?footer")) {
                EventBus.getDefault().post(2, "SUBSCRIBERCONFIG_REFRESH_MAIN");
            } else if (url.contains("http://shop.example/Mobile/html/mine.html")) {
                EventBus.getDefault().post(3, "SUBSCRIBERCONFIG_REFRESH_MAIN");
            }
            Utils.startActivity(this, url);
        }
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_GETCACHE")
    void getCache(Object object) {
        try {
            // Only the settings page gets an answer, passed to its getCacheOK function; any
            // failure is ignored.
            if (!strUrl.toUpperCase().contains("/MOBILE/HTML/SETTING.HTML".toUpperCase())) {
                return;
            }
            String size = MyDataCleanManager.getTotalCacheSize(getApplicationContext());
            myWebView.loadUrl("javascript:getCacheOK('" + size + "')");
        } catch (Exception e) {
        }
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_CLEARCACHE")
    void clearCache(Object object) {
        myWebView.clearCache(true);
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_SAVE_IMAGE")
    void saveImg(String strUrl) {
        // The parameter strUrl is the image address, while this.strUrl is the page, and only
        // scanCode.html may save images.
        if (!this.strUrl.toUpperCase().contains("/scanCode.html".toUpperCase())) {
            return;
        }
        try {
            // Glide loads asynchronously, so the result toast comes from onResourceReady; the
            // catch covers only errors raised while starting the request.
            Glide.with(this).load(strUrl).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                    Bitmap bitmap = ((BitmapDrawable) resource).getBitmap();
                    boolean isSuccess = ImgUtils.saveImageToGallery(SimpleActivity.this, bitmap);
                    if (isSuccess) {
                        ToastUtil.showShortToast(SimpleActivity.this, "图片已保存到相册");
                    } else {
                        ToastUtil.showShortToast(SimpleActivity.this, "图片保存失败了");
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.showShortToast(SimpleActivity.this, "图片保存失败了");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The shared flag is cleared before the reload, so one request causes one reload.
        if (StringUtils.getIsRefreshUrl(this)) {
            StringUtils.saveIsRefreshUrl(this, false);
            myWebView.loadUrl(strUrl);
        }
    }


}
