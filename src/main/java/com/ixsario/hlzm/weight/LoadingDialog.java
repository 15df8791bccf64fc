/*
 * A dialog whose only content is an indeterminate ProgressBar. Its window background is made
 * transparent so only the spinner shows, and createDialog simply calls the constructor.
 */
package com.ixsario.hlzm.weight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * 类描述：加载框
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public static LoadingDialog createDialog(Context context) {
        return new LoadingDialog(context);
    }
}
