/*
 * Writes a bitmap as a JPEG at quality 90 into a public Pictures subfolder, then asks the media
 * scanner to index it so it shows in the gallery. Returns false when the file cannot be opened or
 * compression fails.
 */
package com.ixsario.hlzm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 类描述：保存图片到相册
 */
public class ImgUtils {

    public static boolean saveImageToGallery(Context context, Bitmap bitmap) {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "hlzm");
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        //通知相册更新
        MediaScannerConnection.scanFile(context, new String[]{file.getPath()}, null, null);
        return true;
    }
}
