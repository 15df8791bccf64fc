/*
 * Shows a short toast with the given text; call it on the UI thread.
 */
package com.ixsario.hlzm.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 类描述：Toast
 */
public class ToastUtil {

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
