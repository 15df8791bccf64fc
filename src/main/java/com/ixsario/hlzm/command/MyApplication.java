/*
 * Sets up the process once: it registers with the WeChat SDK and initialises xUtils. It also keeps
 * a static list of open activities so they can be finished one at a time or all at once. Other
 * code, such as sharing, sends WeChat requests through the static api field, so that field is only
 * usable after onCreate has run.
 */
package com.ixsario.hlzm.command;

import android.app.Activity;
import android.app.Application;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xutils.x;

import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：应用入口，注册微信并管理打开的Activity
 */
public class MyApplication extends Application {

    //微信开放平台的AppID，与WXEntryActivity请求token时用的相同
    public static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    public static IWXAPI api;
    /**
     * Holds references until finishActivity or AppExit removes them.
     */
    private static List<Activity> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
        x.Ext.init(this);//初始化xUtils网络请求
    }

    //添加Activity，已添加的不重复添加
    public static void addActivity(Activity activity) {
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    //关闭指定的Activity
    public static void finishActivity(Activity activity) {
        if (activity != null) {
            activityList.remove(activity);
            activity.finish();
        }
    }

    //关闭所有Activity，退出应用
    public static void AppExit() {
        for (Activity activity : activityList) {
            activity.finish();
        }
        // Cleared after the loop rather than inside it, so the list is not changed while it is
        // being iterated.
        activityList.clear();
    }
}
