/*
 * Sizes the app's internal and external cache directories by walking them recursively and adding
 * up file lengths. The total is then formatted with a unit.
 */
package com.ixsario.hlzm.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;

/**
 * 类描述：缓存大小
 */
public class MyDataCleanManager {

    //应用内部与外部缓存目录的总大小
    public static String getTotalCacheSize(Context context) {
        long size = getFolderSize(context.getCacheDir());
        size += getFolderSize(context.getExternalCacheDir());
        return getFormatSize(size);
    }

    private static long getFolderSize(File file) {
        // Null, missing or unlistable directories count as zero, so an absent external cache adds
        // nothing.
        if (file == null || !file.exists()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static String getFormatSize(long size) {
        // Units step by 1024. For example, 500 bytes gives "500B", and 1536 bytes gives kiloByte
        // 1.5 with megaByte below 1, so "1.50KB".
        double kiloByte = size / 1024d;
        if (kiloByte < 1) {
            return size + "B";
        }
        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            return format(kiloByte) + "KB";
        }
        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            return format(megaByte) + "MB";
        }
        return format(gigaByte) + "GB";
    }

    private static String format(double value) {
        // Keeps two decimals, rounds half up and writes the number without exponent notation.
        return new BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
