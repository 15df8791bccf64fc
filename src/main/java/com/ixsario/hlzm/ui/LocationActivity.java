/*
 * Shows a web page whose URL arrives in the "strUrl" intent extra, and answers location requests
 * from the event bus with a single location fix pushed into the page. The first page load depends
 * on runtime permissions. It happens at once when all five permissions are held, or otherwise
 * after the permission dialog returns. Location events posted with the SUBSCRIBERCONFIG_LOCATION
 * tag run only while the activity is resumed. Each one starts a fresh client, whose listener stops
 * it after the first result and calls the page's getLocation function. A link to this activity's
 * own URL reloads here, and any other URL is passed to Utils.startActivity.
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
import android.webkit.WebView;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixsario.hlzm.R;
import com.ixsario.hlzm.baidu.NotificationUtils;
import com.ixsario.hlzm.utils.StringUtils;
import com.ixsario.hlzm.utils.Utils;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class LocationActivity extends BaseSystemActivity {

    /**
     * Current location client. It is replaced on every location event and stopped on the next
     * event, on the first result, or in onDestroy.
     */
    private LocationClient mClient;
    /**
     * True between onResume and onPause; location events that arrive while it is false are
     * dropped.
     */
    private boolean isLocation = true;
    /**
     * One listener instance, registered on each new client, so results reach the inner class bound
     * to this activity.
     */
    private MyLocationListener myLocationListener = new MyLocationListener();
    private NotificationUtils mNotificationUtils;
    private Notification notification;

    private static final int REQUEST_CODE = 0;
    /**
     * requestPermission checks these one by one, but each of its branches requests the whole
     * array, so a single missing permission asks again for all five.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering lets location() receive tagged posts; onDestroy undoes it.
        EventBus.getDefault().register(this);
        strUrl = getIntent().getStringExtra("strUrl");
        requestPermission();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A stored refresh flag, read through StringUtils, is cleared before the original URL is
        // reloaded, so each time the flag is set causes one reload.
        if(StringUtils.getIsRefreshUrl(this)){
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
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (mClient != null) {
            mClient.stop();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The page loads whatever the user chose in the dialog, granted or denied.
        myWebView.loadUrl(strUrl);
    }

    @Override
    protected void sdOverrideUrlLoading(WebView view, String strUrl) {
        // Case-insensitive match against this activity's own URL: a link that differs only in
        // letter case reloads here, and any other URL goes to Utils.startActivity.
        if(strUrl.toUpperCase().equals(this.strUrl.toUpperCase())){
            myWebView.loadUrl(strUrl);
        }else{
            Utils.startActivity(this,strUrl);
        }
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_LOCATION")
    void location(Object obj) {
        // Dropped while paused, so an instance in the background does not start a client.
        if (isLocation) {
            locationAction();
        }
    }

    private void requestPermission() {
        // Below Android 6, permissions are granted at install, so the else branch loads the page
        // at once.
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
            // Reached only when all five checks pass; otherwise the load waits for
            // onRequestPermissionsResult.
            myWebView.loadUrl(strUrl);
        } else {
            myWebView.loadUrl(strUrl);
        }
    }

    /**
     * Each event stops the previous client, creates a new one and registers the listener again. A
     * scan span of 0 asks for a single fix.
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

        // Android 8 and later take the notification from the NotificationUtils channel builder.
        // Older versions build it directly, with a PendingIntent that opens MainActivity.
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
    class MyLocationListener extends BDAbstractLocationListener{
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            // A null result still answers the page, with empty values and status 0, so every path
            // through this method ends in a getLocation call.
            if (bdLocation == null) {
                myWebView.loadUrl("javascript:getLocation('','','',0)");
                return;
            }
            // Stops the client once a non-null result arrives; no new client starts until the next
            // location event.
            if (mClient != null) {
                mClient.stop(); // 停止定位
            }
            // An empty city gives status 0 with empty fields. Otherwise the call carries
            // longitude, latitude and the escaped city with status 1: a fix at longitude 116.4,
            // latitude 39.9 in city X gives getLocation('116.4','39.9','X',1).
            if (StringUtils.isEmpty(bdLocation.getCity())) {
                myWebView.loadUrl("javascript:getLocation('','','',0)");
            } else {
                myWebView.loadUrl("javascript:getLocation('" + bdLocation.getLongitude() + "','" +bdLocation.getLatitude() + "','" + escapeJsString(bdLocation.getCity()) + "',1)");
            }
        }
    }

    // escape for embedding in a single-quoted JavaScript string
    private static String escapeJsString(String value) {
        // Backslashes are doubled first; if done later, the backslashes just added before quotes
        // would be doubled too. For example O'Hare becomes O\'Hare, and a\b becomes a\\b.
        return value.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
    }
}
