/*
 * Registers the notification channel for location notifications and builds notifications on it, as
 * Android 8.0 and later require. Constructing the wrapper creates the channel first, so a builder
 * from getAndroidChannelNotification always names a channel that exists.
 */
package com.ixsario.hlzm.baidu;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;

import com.ixsario.hlzm.R;

/**
 * 类描述：Android 8.0以上的定位通知，需先创建通知渠道
 */
@TargetApi(Build.VERSION_CODES.O)
public class NotificationUtils extends ContextWrapper {

    public static final String ANDROID_CHANNEL_ID = "com.ixsario.hlzm.location";
    public static final String ANDROID_CHANNEL_NAME = "定位";

    public NotificationUtils(Context base) {
        super(base);
        // Default importance makes the notification audible but does not pop it up over other
        // apps.
        NotificationChannel channel = new NotificationChannel(ANDROID_CHANNEL_ID, ANDROID_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_DEFAULT);
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    public Notification.Builder getAndroidChannelNotification(String title, String body) {
        // Auto-cancel removes the notification when tapped; the caller still has to build and post
        // it.
        return new Notification.Builder(getApplicationContext(), ANDROID_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true);
    }
}
