/*
 * Wraps a platform AlertDialog as a list of choices plus a cancel button and reports every tap to
 * one OnItemClickListener. Destructive entries come first and the others follow, so a tap's
 * position indexes the combined list, while cancel reports -1. The ActionSheet style moves the
 * dialog window to the bottom of the screen.
 */
package com.ixsario.hlzm.weight;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 类描述：底部选项菜单，选项在前，取消在后
 */
public class AlertView {

    public enum Style {
        ActionSheet
    }

    private AlertDialog dialog;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener onItemClickListener) {
        List<String> items = new ArrayList<>();
        // Either array may be null; with both null the list has no items.
        if (destructive != null) {
            items.addAll(Arrays.asList(destructive));
        }
        if (others != null) {
            items.addAll(Arrays.asList(others));
        }
        dialog = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(msg)
                .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // which indexes the combined items. For example, with destructive
                        // {"Delete"} and others {"Share","Copy"}, tapping "Copy" reports 2.
                        onItemClickListener.onItemClick(AlertView.this, which);
                    }
                })
                .setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        onItemClickListener.onItemClick(AlertView.this, -1);
                    }
                })
                .create();
        // Gravity is set on the created dialog before show, so it applies the first time the
        // dialog appears.
        if (style == Style.ActionSheet && dialog.getWindow() != null) {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
        }
    }

    public void show() {
        dialog.show();
    }
}
