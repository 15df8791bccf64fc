/*
 * Checks strings for emptiness and stores small values in one private SharedPreferences file named
 * "hlzm". getSp is package-visible so that Utils writes its WeChat flag into the same file. Writes
 * use apply, which updates memory at once and saves to disk in the background, and booleans that
 * were never set read as false.
 */
package com.ixsario.hlzm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 类描述：字符串判断与本地保存(SharedPreferences)
 */
public class StringUtils {

    private static final String SP_NAME = "hlzm";

    static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isEmpty(String str) {
        // Only null and zero length count as empty; a string of spaces does not.
        return str == null || str.length() == 0;
    }

    //返回上一页时是否刷新页面
    public static void saveIsRefreshUrl(Context context, boolean isRefresh) {
        getSp(context).edit().putBoolean("isRefreshUrl", isRefresh).apply();
    }

    public static boolean getIsRefreshUrl(Context context) {
        return getSp(context).getBoolean("isRefreshUrl", false);
    }

    public static void saveUserID(Context context, String userId) {
        getSp(context).edit().putString("userID", userId).apply();
    }

    public static void saveBooleanSharePreferences(Context context, String key, boolean value) {
        getSp(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanSharePreferences(Context context, String key) {
        return getSp(context).getBoolean(key, false);
    }
}
