/*
 * Holds intent and routing helpers. They log under one tag, open the dialer or browser, and start
 * driving directions in the Baidu map app. They also keep the WeChat login flag in the StringUtils
 * preferences file and pick which activity shows a given page URL.
 */
package com.ixsario.hlzm.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.ixsario.hlzm.ui.BindActivity;
import com.ixsario.hlzm.ui.LocationActivity;
import com.ixsario.hlzm.ui.LoginActivity;
import com.ixsario.hlzm.ui.PayActivity;
import com.ixsario.hlzm.ui.SimpleActivity;
import com.ixsario.hlzm.ui.UploadImgActivity;

/**
 * 类描述：通用工具：日志、拨号、浏览器、地图、页面跳转
 */
public class Utils {

    private static final String TAG = "hlzm";

    public static void logCat(String msg) {
        Log.d(TAG, msg);
    }

    //拨打电话(打开拨号界面)
    public static void call(Activity activity, String tel) {
        // Opens the dialer with the number filled in; it does not place the call itself.
        callPhoneWebView(activity, "tel:" + tel);
    }

    //网页中的tel:链接
    public static void callPhoneWebView(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
    }

    //用系统浏览器打开
    public static void openLiuLanQi(Activity activity, String url) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    //百度地图导航到目的地
    public static void openBaiDuMap(Activity activity, String latitude, String longitude, String address) {
        // Only the address is URI-encoded, while latitude and longitude go in as given with
        // latitude first, as in "latlng:30.67,104.06".
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?destination=latlng:"
                + latitude + "," + longitude + "|name:" + Uri.encode(address) + "&coord_type=bd09ll&mode=driving"));
        // Starting an intent that no installed app handles would throw, so a toast is shown
        // instead.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "请先安装百度地图", Toast.LENGTH_SHORT).show();
        }
    }

    //1 微信授权登录中，0 其它(如分享)
    public static void saveLoginWeiXin(Context context, int flag) {
        // 1 means a WeChat login is in progress and 0 means anything else; reads default to 0.
        StringUtils.getSp(context).edit().putInt("loginWeiXin", flag).apply();
    }

    public static int getLoginWeiXin(Context context) {
        return StringUtils.getSp(context).getInt("loginWeiXin", 0);
    }

    //按页面地址打开对应的Activity
    public static void startActivity(Activity activity, String url) {
        // Matching ignores case and looks for substrings anywhere in the URL, so the order of
        // checks settles overlaps. For example, "bindPay.html" contains both BIND and PAY and
        // opens BindActivity.
        String upperUrl = url.toUpperCase();
        Class<?> cls;
        if (upperUrl.contains("LOGIN.HTML")) {
            cls = LoginActivity.class;
        } else if (upperUrl.contains("BIND")) {
            cls = BindActivity.class;
        } else if (upperUrl.contains("PAY") || upperUrl.contains("RECHARGE.HTML")) {
            cls = PayActivity.class;
        } else if (upperUrl.contains("PERSONALINFO.HTML") || upperUrl.contains("UPLOAD")) {
            cls = UploadImgActivity.class;
        } else if (upperUrl.contains("LOCATION")) {
            cls = LocationActivity.class;
        } else {
            cls = SimpleActivity.class;
        }
        Intent intent = new Intent(activity, cls);
        // The URL as given is passed on, not the upper-cased copy.
        intent.putExtra("strUrl", url);
        activity.startActivity(intent);
    }
}
