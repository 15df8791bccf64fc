/*
 * Takes a photo with the camera app, then sends it to a crop activity that writes to a second
 * file. The calls must go in order. takePhoto sets photoFile, startActivityForResultCameraCompress
 * reads it and sets compressFile, and startActivityForCompressResult returns that file, or null if
 * no crop was started. The activity receives results under request codes 17 and 18 and decides
 * when to call the next step.
 */
package com.ixsario.hlzm.utils;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 类描述：拍照(请求码17)，再裁剪压缩(请求码18)
 */
public class TakePhotoUtils {

    /**
     * Must match the FileProvider authority declared for the app, or getUriForFile throws.
     */
    private static final String AUTHORITY = "com.ixsario.hlzm.fileprovider";
    private Activity activity;
    private String dirPath;
    private File photoFile;//拍照原图
    private File compressFile;//裁剪压缩后的图片

    public TakePhotoUtils(Activity activity, String dirPath) {
        this.activity = activity;
        this.dirPath = dirPath;
    }

    //打开相机拍照
    public void takePhoto() {
        // Both file names carry a millisecond timestamp, so repeated shots do not overwrite
        // earlier files.
        photoFile = new File(dirPath, "photo_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri(photoFile));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, 17);
    }

    //裁剪压缩拍好的照片
    public void startActivityForResultCameraCompress() {
        compressFile = new File(dirPath, "compress_" + System.currentTimeMillis() + ".jpg");
        Uri output = getUri(compressFile);
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(getUri(photoFile), "image/*");
        // URI grant flags cover the intent's data and its ClipData, so putting the output URI here
        // lets the crop app write to it.
        intent.setClipData(ClipData.newRawUri(null, output));//输出文件也授予写权限
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        // With return-data false, the cropped image goes to EXTRA_OUTPUT instead of coming back
        // inside the result intent.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        activity.startActivityForResult(intent, 18);
    }

    //裁剪压缩后的图片
    public File startActivityForCompressResult() {
        return compressFile;
    }

    private Uri getUri(File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(activity, AUTHORITY, file);
        }
        return Uri.fromFile(file);
    }
}
