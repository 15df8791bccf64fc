/*
 * Sends POST requests through xUtils and hands each outcome to one HttpUtilCallback. Each outcome
 * is tagged with the caller's flagCode, so a single callback can tell several requests apart.
 * uploadImgAction builds a multipart request around a file and then takes the same xutilsPost
 * path. Success goes to successCallback, while errors and cancellation both go to errorCallback.
 */
package com.ixsario.hlzm.http;

import android.content.Context;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;

/**
 * 类描述：网络请求(xUtils)，结果在主线程回调
 */
public class HttpClientPost {

    /**
     * 图片上传地址，可用系统属性 hlzm.upload.url 指向其它服务器
     */
    public static String getUploadUrl() {
        // The property is read on every call, so changing it takes effect for the next upload.
        return System.getProperty("hlzm.upload.url", "http://shop.example/Mobile/upload");
    }

    private HttpUtilCallback callback;

    public HttpClientPost(Context context, HttpUtilCallback callback) {
        this.callback = callback;
    }

    public void xutilsPost(final int flagCode, RequestParams params) {
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.successCallback(flagCode, result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // String.valueOf turns a null message into the text "null" instead of passing null
                // on.
                callback.errorCallback(flagCode, String.valueOf(ex.getMessage()));
            }

            @Override
            public void onCancelled(CancelledException cex) {
                // A cancelled request reaches the caller as an error with the text "cancelled".
                callback.errorCallback(flagCode, "cancelled");
            }

            @Override
            public void onFinished() {
            }
        });
    }

    //上传图片(multipart，字段名file)
    public void uploadImgAction(int flagCode, File file) {
        RequestParams params = new RequestParams(getUploadUrl());
        params.setMultipart(true);
        params.addBodyParameter("file", file);
        xutilsPost(flagCode, params);
    }

    public interface HttpUtilCallback {
        void successCallback(int flagCode, String str);

        void errorCallback(int flagCode, String str);
    }
}
