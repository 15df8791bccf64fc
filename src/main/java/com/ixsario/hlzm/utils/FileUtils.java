/*
 * Returns the path of a named directory inside app-specific storage, creating it when needed.
 */
package com.ixsario.hlzm.utils;

import android.content.Context;

import java.io.File;

/**
 * 类描述：文件目录
 */
public class FileUtils {

    //应用私有存储下的目录，不存在则创建
    public static String getFilePath(Context context, String dir) {
        File base = context.getExternalFilesDir(null);
        // External storage can be unavailable, which makes this null, so the internal files
        // directory is used.
        if (base == null) {
            base = context.getFilesDir();
        }
        File file = new File(base, dir);
        file.mkdirs();
        return file.getPath();
    }
}
