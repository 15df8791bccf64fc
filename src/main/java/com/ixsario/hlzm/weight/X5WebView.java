/*
 * Exposes the Tencent X5 WebView with both constructors, so it can be created in code or inflated
 * from a layout, which uses the AttributeSet one.
 */
package com.ixsario.hlzm.weight;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * 类描述：腾讯X5内核的WebView，可在布局中使用
 */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
