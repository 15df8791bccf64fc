/*
 * Loads a web page and collects images for it from the gallery or the camera, uploads them, and
 * returns the server paths to the page. A page event on SUBSCRIBERCONFIG_UPLOAD_IMG supplies type
 * and count and opens an action sheet. onItemClick checks permissions, and choicePhoto then starts
 * the picker (request 188) or TakePhotoUtils (requests 17 and 18). onActivityResult feeds a path
 * to loadImg, and successCallback chains the next upload until selectList is empty, then calls the
 * page's getImageURL with the joined paths. strImg, type, count and selectList are shared across
 * these calls.
 */
package com.ixsario.hlzm.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.webkit.WebView;

import com.ixsario.hlzm.R;
import com.ixsario.hlzm.http.HttpClientPost;
import com.ixsario.hlzm.utils.FileUtils;
import com.ixsario.hlzm.utils.StringUtils;
import com.ixsario.hlzm.utils.TakePhotoUtils;
import com.ixsario.hlzm.utils.Utils;
import com.ixsario.hlzm.weight.AlertView;
import com.ixsario.hlzm.weight.OnItemClickListener;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class UploadImgActivity extends BaseSystemActivity implements HttpClientPost.HttpUtilCallback, OnItemClickListener {
    private static final int REQUEST_CODE = 0;
    /**
     * All three are requested together whenever any one checked in onItemClick is missing.
     */
    static final String[] PERMISSIONS = new String[]{ //所有权限
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    AlertView alertView;
    int alertPosition;
    /**
     * Set in initChildView, so only personalInfo.html pages crop their picks.
     */
    private boolean isEnableCrop = false;
    private List<LocalMedia> selectList = new ArrayList<>();
    private HttpClientPost clientPost;
    /**
     * Comma-joined server file paths of the current batch, in upload order.
     */
    private String strImg;
    /**
     * type is passed back to getImageURL unchanged; count caps the gallery selection.
     */
    private int type;
    private int count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initChildView();
    }

    private void initChildView() {
        clientPost = new HttpClientPost(this, this);
        strUrl = getIntent().getStringExtra("strUrl");
        // takePhotoUtils is inherited and is created here, before any camera request, so that
        // requests 17 and 18 in onActivityResult can use it.
        takePhotoUtils = new TakePhotoUtils(this, FileUtils.getFilePath(getApplicationContext(), "/com.ixsario.xiaolugongchang/image/"));
        if (strUrl.toUpperCase().contains("/personalInfo.html".toUpperCase())) {
            isEnableCrop = true;
        } else {
            isEnableCrop = false;
        }
        myWebView.loadUrl(strUrl);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (StringUtils.getIsRefreshUrl(this)) {
            StringUtils.saveIsRefreshUrl(this, false);
            myWebView.loadUrl(strUrl);
        }
    }

    @Override
    protected void sdOverrideUrlLoading(WebView view, String url) {
        if (url.toUpperCase().equals(strUrl.toUpperCase())) {
            myWebView.loadUrl(url);
        } else {
            if (url.contains("http://shop.example/Mobile/html/mine.html")) {
                EventBus.getDefault().post(3, "SUBSCRIBERCONFIG_REFRESH_MAIN");
            }
            Utils.startActivity(this, url);
        }
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_UPLOAD_IMG")
    public void uploadImg(String str) {
        try {
            JSONObject object = new JSONObject(str);
            // Both keys are required: a missing key or bad JSON throws, the exception is
            // swallowed, and no action sheet appears.
            type = object.getInt("type");
            count = object.getInt("count");
            openAlertView();
        } catch (Exception e) {
        }

    }

    void openAlertView() {
        alertView = new AlertView(null, null, "取消",
                null,
                new String[]{"从相册中选择", "拍照"},
                this, AlertView.Style.ActionSheet, this);
        alertView.show();
    }

    void choicePhoto() {
        // alertPosition is stored by onItemClick before the permission check, so here it still
        // names the chosen item.
        switch (alertPosition) {
            case 0://从相册中选择
                openPicture(count);
                break;
            case 1://拍照
                takePhotoUtils.takePhoto();
                break;
        }
    }

    @Override
    public void onItemClick(Object o, int position) {
        // -1 is the cancel item
        if (position == -1) {
            return;
        }
        alertPosition = position;
        // Before API 23 permissions are granted at install, so the choice goes ahead directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);
            } else if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);

            } else if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(PERMISSIONS, REQUEST_CODE);

            } else {
                choicePhoto();
            }
        } else {
            choicePhoto();
        }
    }

    private void openPicture(int count) {
        // The result returns under request code 188; isCamera(false) keeps a camera tile out of
        // the gallery and leaves capture to the sheet's second item.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofAll())
                .theme(R.style.picture_default_style)
                .maxSelectNum(count)
                .hideBottomControls(true)
                .enableCrop(isEnableCrop)
                .freeStyleCropEnabled(true)
                .withAspectRatio(1, 1)
                .showCropFrame(true)
                .showCropGrid(true)
                .scaleEnabled(true)
                .isDragFrame(true)
                .isCamera(false)
                .minimumCompressSize(100)
                .forResult(188);
    }

    private void loadImg(String path) {
        try {
            showLoading();
            clientPost.uploadImgAction(0, new File(path));
        } catch (Exception e) {
        }
    }

    @Override
    public void successCallback(int flagCode, String str) {
        try {
            dismissLoading();
            // Each success appends the returned filePath, drops the item just sent from the end of
            // selectList and uploads the new last item. With picks A, B and C, uploads run C, B,
            // A, and strImg ends as pathC,pathB,pathA before getImageURL receives it along with
            // type. A state other than SUCCESS, or a parse error, stops the chain with a failure
            // toast.
            JSONObject object = new JSONObject(str);
            if (object.getString("state").equals("SUCCESS")) {
                strImg = StringUtils.isEmpty(strImg) ? object.getString("filePath") : strImg + "," + object.getString("filePath");

                if (selectList != null && selectList.size() > 0) {
                    selectList.remove(selectList.size() - 1);
                }

                if (selectList != null && selectList.size() > 0) {
                    loadImg(selectList.get(selectList.size() - 1).getPath());
                } else {
                    myWebView.loadUrl("javascript:getImageURL('" + strImg + "'," + type + ")");
                }
            } else {
                showToast("图片上传失败了");
            }
        } catch (Exception e) {
            showToast("图片上传失败了");
        }

    }

    @Override
    public void errorCallback(int flagCode, String str) {
        try {
            dismissLoading();
            showToast("图片上传失败了");
        } catch (Exception e) {
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Cleared on every successful result, so paths from an earlier batch are not sent
            // again.
            strImg = "";
            if (requestCode == 188) {
                // upload the selected images one by one, starting from the last
                selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList != null && selectList.size() > 0) {
                    loadImg(selectList.get(selectList.size() - 1).getPath());
                }
            } else if (requestCode == 17) {
                // Request 17 hands control to takePhotoUtils; request 18 yields the file that is
                // uploaded if it exists. selectList is not refilled here, so once the list is
                // empty, as after a finished gallery batch, successCallback calls getImageURL
                // after this single upload.
                takePhotoUtils.startActivityForResultCameraCompress();
            } else if (requestCode == 18) {
                File file = takePhotoUtils.startActivityForCompressResult();
                if (file.exists()) {
                    showLoading();
                    loadImg(file.getPath());

                }
            }
        }
    }


}
