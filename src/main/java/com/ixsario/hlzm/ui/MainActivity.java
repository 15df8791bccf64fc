/*
 * Hosts the main web view. It starts on the home page and switches among four tab pages: index,
 * classify, myCart and mine. A URL containing a tab URL is loaded in place and becomes strUrl,
 * while any other URL is passed to Utils.startActivity. Other screens steer the tab through
 * SUBSCRIBERCONFIG_REFRESH_MAIN posts. As in LocationActivity, the first load waits on runtime
 * permissions, and SUBSCRIBERCONFIG_LOCATION events are answered while resumed with a one-shot fix
 * passed to the page's getLocation. Pressing back on a tab page, or with no web history, needs a
 * second press within 1.5 seconds to exit.
 */
package com.ixsario.hlzm.ui;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.Toast;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixsario.hlzm.R;
import com.ixsario.hlzm.baidu.NotificationUtils;
import com.ixsario.hlzm.command.MyApplication;
import com.ixsario.hlzm.utils.StringUtils;
import com.ixsario.hlzm.utils.Utils;

import org.simple.eventbus.Subscriber;

public class MainActivity extends BaseSystemActivity {


    /**
     * Set when a login page URL is seen in sdOverrideUrlLoading, so the next onRestart reloads the
     * current page.
     */
    private boolean isRefresh = false;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * only warns.
     */
    private long exitTime;
    private LocationClient mClient;
    /**
     * True while resumed, and also set in onRestart; location events are ignored while it is
     * false.
     */
    private boolean isLocation = true;
    private MyLocationListener myLocationListener = new MyLocationListener();

    private NotificationUtils mNotificationUtils;
    private Notification notification;

    private static final int REQUEST_CODE = 0;
    /**
     * Each permission is checked in turn, but the full array is requested whenever any one is
     * missing.
     */
    static final String[] PERMISSIONS = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before initChild, because requestPermission loads strUrl.
        this.strUrl = "http://shop.example/Mobile/html/index.html";
        initChild();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isLocation = true;
        // isRefresh takes priority over the stored refresh flag. When it fires, the stored flag
        // stays set and is consumed on a later restart.
        if (isRefresh) {
            myWebView.loadUrl(strUrl);
            isRefresh = false;
        } else if(StringUtils.getIsRefreshUrl(this)){
            StringUtils.saveIsRefreshUrl(this,false);
            myWebView.loadUrl(strUrl);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isLocation = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isLocation = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Here the first page load happens after the dialog, whether or not the permissions were
        // granted.
        myWebView.loadUrl(strUrl);
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_REFRESH_MAIN")
    public void refreshUrl(int index) {
        // Values 0 to 3 pick a tab page and store it as strUrl, 4 reloads the current URL, and
        // anything else is ignored. For example, LoginActivity's back key posts 0, which returns
        // this activity to the home page.
        switch (index) {
            case 0:
                strUrl = "http://shop.example/Mobile/html/index.html";
                myWebView.loadUrl(strUrl);
                break;
            case 1:
                strUrl = "http://shop.example/Mobile/html/classify.html?footer";
                myWebView.loadUrl(strUrl);
                break;
            case 2:
                strUrl = "http://shop.example/Mobile/html/myCart.html?footer";
                myWebView.loadUrl(strUrl);
                break;
            case 3:
                strUrl = "http://shop.example/Mobile/html/mine.html";
                myWebView.loadUrl(strUrl);
                break;
            case 4:
                myWebView.loadUrl(strUrl);
                break;
            default:
                break;
        }
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_LOCATION")
    void location(Object obj) {
        // Skipped while paused, so only the instance in the foreground starts a location client.
        if (isLocation) {
            locationAction();
        }
    }

    private void initChild() {
        requestPermission();
    }

    @Override
    protected void sdOverrideUrlLoading(WebView view, String strUrl) {
        // Marks a reload for the return trip. The login URL is still handed off below unless it
        // also contains a tab URL.
        if (strUrl.contains("/login.html")) {
            isRefresh = true;
        }
        // The negated AND of negations is true when the URL contains any of the four tab URLs.
        // Such URLs replace strUrl and load here; because matching is by containment, the cart tab
        // URL with extra query text after it still matches.
        if(!(!strUrl.contains("http://shop.example/Mobile/html/index.html") &&
                !strUrl.contains("http://shop.example/Mobile/html/classify.html?footer") &&
                !strUrl.contains("http://shop.example/Mobile/html/myCart.html?footer") &&
                !strUrl.contains("http://shop.example/Mobile/html/mine.html"))) {
            this.strUrl = strUrl;
            myWebView.loadUrl(this.strUrl);
        } else {
            Utils.startActivity(this, strUrl);
        }
    }

    private void requestPermission() {
        // Below Android 6, runtime permissions do not apply, so the page loads immediately.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);
                return;
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);
                return;
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);
                return;
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);
                return;
            }
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);
                return;
            }
            // Reached only when every permission is held; otherwise the load waits for
            // onRequestPermissionsResult.
            myWebView.loadUrl(strUrl);
        } else {
            myWebView.loadUrl(strUrl);
        }
    }

    private void exitApp() {
        // Two presses within 1500 ms exit. A press at 10000 ms after one at 5000 ms gives 5000, so
        // it shows the toast and stores 10000. A press at 11000 ms then gives 1000, which finishes
        // the activity and calls MyApplication.AppExit.
        if ((System.currentTimeMillis() - exitTime) > 1500) {
            Toast.makeText(this, "再点击一次退出", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            finish();
            MyApplication.AppExit();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // First press only; auto-repeat goes to the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            // On a tab page, web history is bypassed and back goes straight to the exit check.
            if (strUrl.contains("http://shop.example/Mobile/html/index.html") ||
                    strUrl.contains("http://shop.example/Mobile/html/classify.html?footer") ||
                    strUrl.contains("http://shop.example/Mobile/html/myCart.html?footer") ||
                    strUrl.contains("http://shop.example/Mobile/html/mine.html")) {
                exitApp();
                return true;
            } else {
                // Elsewhere, web history is used first, and exit is offered only when there is
                // none left.
                if (myWebView.canGoBack()) {
                    myWebView.goBack();
                    return true;
                }
                exitApp();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mClient != null) {
            mClient.stop();
        }
    }

    /**
     * A new client is made per call, after the previous one is stopped; the scan span of 0 means
     * a single fix.
     */
    private void locationAction() {
        if (mClient != null) {
            mClient.stop();
        }
        mClient = new LocationClient(this);
        mClient.registerLocationListener(myLocationListener); // 注册监听函数

        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll"); // 返回百度经纬度坐标
        option.setScanSpan(0); // 0 表示仅定位一次
        option.setIsNeedAddress(true); // 需要地址信息
        option.setIsNeedLocationDescribe(true);
        option.setNeedDeviceDirect(false); // 不需要设备方向
        option.setLocationNotify(false);
        option.setIgnoreKillProcess(true);
        option.setIsNeedLocationDescribe(true);
        option.setIsNeedLocationPoiList(true);
        option.SetIgnoreCacheException(false);
        option.setOpenGps(true);
        option.setIsNeedAltitude(false);

        mClient.setLocOption(option);
        mClient.start(); // 开始定位

        // Android 8 and later use the NotificationUtils channel builder; older versions build the
        // notification directly, with a PendingIntent back to this activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationUtils = new NotificationUtils(this);
            notification = mNotificationUtils.getAndroidChannelNotification("适配android 8限制后台定位功能",
                    "正在后台定位").build();
        } else {
            Notification.Builder builder = new Notification.Builder(this);
            Intent nfIntent = new Intent(this, MainActivity.class); // 设置PendingIntent
            builder.setContentIntent(PendingIntent.getActivity(this, 0, nfIntent,
                    0)) // 设置PendingIntent
                    .setContentTitle("适配android 8限制后台定位功能") // 设置下拉列表里的标题
                    .setSmallIcon(R.mipmap.ic_launcher) // 设置状态栏内的图标
                    .setContentText("正在后台定位") // 设置上下文内容
                    .setWhen(System.currentTimeMillis()); // 设置该通知发生的时间

            notification = builder.build();// 获取构建好的Notification
        }
        notification.defaults = Notification.DEFAULT_SOUND;
    }

    class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // Every path ends in a getLocation call: status 0 with empty fields for a null result
            // or an empty city, and status 1 with longitude, latitude and escaped city otherwise.
            if (bdLocation == null) {
                myWebView.loadUrl("javascript:getLocation('','','',0)");
                return;
            }
            // Stops the client once any non-null result arrives; a new one is made on the next
            // location event.
            if (mClient != null) {
                mClient.stop(); // 停止定位
            }
            if (StringUtils.isEmpty(bdLocation.getCity())) {
                myWebView.loadUrl("javascript:getLocation('','','',0)");
            } else {
                // For example, a fix at longitude 116.4, latitude 39.9 in city X gives
                // getLocation('116.4','39.9','X',1).
                myWebView.loadUrl("javascript:getLocation('" + bdLocation.getLongitude() + "','" + bdLocation.getLatitude() + "','" + escapeJsString(bdLocation.getCity()) + "',1)");
            }
        }
    }

    // escape for embedding in a single-quoted JavaScript string
    private static String escapeJsString(String value) {
        // Backslashes are doubled before quotes and line breaks are escaped. In the other order,
        // the backslashes added before quotes would be doubled again. For example O'Hare becomes
        // O\'Hare.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
