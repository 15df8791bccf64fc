/*
 * Shares a web page to WeChat, either to a chat or to the timeline, with a title, a description
 * and a thumbnail made from the given bitmap. It sends through the api registered in
 * MyApplication.onCreate.
 */
package com.ixsario.hlzm.utils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.ixsario.hlzm.command.MyApplication;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

/**
 * 类描述：微信分享网页
 */
public class ShareUtils {

    private static final int THUMB_SIZE = 120;

    /**
     * @param flag 0 分享给微信好友，1 分享到朋友圈
     */
    public static void wechatShare(int flag, Activity activity, String url, String title, String content, Bitmap bitmap) {
        //分享的回调不是授权登录，WXEntryActivity收到后直接关闭
        Utils.saveLoginWeiXin(activity, 0);
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = content;
        // The thumbnail is always 120 by 120, so a non-square bitmap is stretched to fit.
        msg.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A time-based transaction id tells this request apart from others when the SDK reports
        // back.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        // Any flag other than 0 goes to the timeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        MyApplication.api.sendReq(req);
    }
}
