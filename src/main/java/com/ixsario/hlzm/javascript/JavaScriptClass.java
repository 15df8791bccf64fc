/*
 * Bridge object whose @JavascriptInterface methods the page's script calls; the base activities
 * register one instance per activity under the name WebViewIxsario. Each call either acts at once
 * on the owning Activity (finishing it, dialling, opening a browser or map, sharing, starting
 * WeChat authorization) or posts its argument to the default EventBus under a tag. Subscribers
 * such as the base activities' closeActivity and execJS then handle it. Methods that take a JSON
 * string parse it themselves and swallow any failure, so a malformed call from the page does
 * nothing.
 */
package com.ixsario.hlzm.javascript;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.ixsario.hlzm.command.MyApplication;
import com.ixsario.hlzm.utils.ShareUtils;
import com.ixsario.hlzm.utils.StringUtils;
import com.ixsario.hlzm.utils.Utils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class JavaScriptClass {

	/**
	 * Context for every call, and the activity that pageBack finishes.
	 */
	public Activity activity;
	/**
	 * Hold the latest share's image load and decoded result; each shareAction call overwrites
	 * them.
	 */
	private FutureTarget<Bitmap> futureTarget;
	private Bitmap bitmap;

	@JavascriptInterface
	public void setJpush(String string) {

	}
	@JavascriptInterface
	public void copyContent(String string) {

	}
	@JavascriptInterface
	public void openOtherApp(String packgeName) {

	}
	@JavascriptInterface
	public void scanQRCode() {

	}
	@JavascriptInterface
	public void identifyQRCode(String qcurl) {

	}

	public JavaScriptClass(Activity activity) {
		this.activity = activity;
    }

	@JavascriptInterface
	public void pageBack(boolean refresh) {
		// The flag is saved before finishing so the activity underneath can read it in its
		// onRestart and reload its page, as BindActivity does.
		StringUtils.saveIsRefreshUrl(activity,refresh);
		MyApplication.finishActivity(activity);
	}

	@JavascriptInterface
	public void uploadImage(String json) {
		EventBus.getDefault().post(json, "SUBSCRIBERCONFIG_UPLOAD_IMG");
	}

	@JavascriptInterface
	public void payAction(String json) {
		EventBus.getDefault().post(json, "SUBSCRIBERCONFIG_PAY");
	}

	@JavascriptInterface
	public void shareAction(String string) {
		// Expects JSON with type, imageurl, linkurl, title and content. Types 0 and 1 both load
		// the image and share, passing the type through to wechatShare; any other type does
		// nothing. Bad JSON, a missing key or a failed image load is caught below, and the share
		// is dropped without notice.
		try {
			JSONObject jsonObjectshare = new JSONObject(string);
			switch (jsonObjectshare.getInt("type")) {
				case 0:
					futureTarget = Glide.with(activity)
							.asBitmap()
							.load(jsonObjectshare.getString("imageurl"))
							.submit();
					// get() blocks the calling bridge thread until Glide has downloaded and
					// decoded the bitmap.
					bitmap = futureTarget.get();
					ShareUtils.wechatShare(0, activity,
							jsonObjectshare.getString("linkurl"),
							jsonObjectshare.getString("title"),
							jsonObjectshare.getString("content"), bitmap);
					break;
				case 1:
					futureTarget = Glide.with(activity)
							.asBitmap()
							.load(jsonObjectshare.getString("imageurl"))
							.submit();
					bitmap = futureTarget.get();
					ShareUtils.wechatShare(1, activity,
							jsonObjectshare.getString("linkurl"),
							jsonObjectshare.getString("title"),
							jsonObjectshare.getString("content"), bitmap);
					break;
				default:
					break;
			}
		} catch (Exception e) {

		}
	}

	@JavascriptInterface
	public void telePhone(String tel) {
		Utils.call(activity, tel);
	}

	@JavascriptInterface
	public void exitApp() {
		EventBus.getDefault().post(0, "SUBSCRIBERCONFIG_REFRESH_MAIN");
	}

	@JavascriptInterface
	public void setUserInfo(String string) {
		try {
			JSONObject jsonObjectUser = new JSONObject(string);
			// Only the "id" field is stored; any other fields in the object are ignored.
			StringUtils.saveUserID(activity, jsonObjectUser.getString("id"));
		} catch (Exception e) {

		}
	}

	@JavascriptInterface
	public void startLocation() {
		EventBus.getDefault().post(new Object(), "SUBSCRIBERCONFIG_LOCATION");
	}

	@JavascriptInterface
	public void jumpBrowser(String url) {
		Utils.openLiuLanQi(activity, url);
	}

	@JavascriptInterface
	public void mapNavigation(String string) {
		try {
			JSONObject jsonObjectMap = new JSONObject(string);
			Utils.openBaiDuMap(activity,
					jsonObjectMap.getString("latitude"),
					jsonObjectMap.getString("longitude"),
					jsonObjectMap.getString("address"));

		} catch (Exception e) {

		}
	}

	@JavascriptInterface
	public void saveImage(String url) {
		EventBus.getDefault().post(url, "SUBSCRIBERCONFIG_SAVE_IMAGE");
	}

	@JavascriptInterface
	public void loginAPP(int type) {
		// 0 sets the WeChat login flag and sends an auth request through the shared api; 1 posts
		// an event for a QQ login handler; 2 and 3 only show a toast; any other value is ignored.
		switch (type) {
			case 0:
				Utils.saveLoginWeiXin(activity,1);
				Toast.makeText(activity, "微信授权中，请稍后...", Toast.LENGTH_SHORT).show();
				SendAuth.Req req = new SendAuth.Req();
				req.scope = "snsapi_userinfo";
				req.state = "wechat_sdk_demo_test";
				MyApplication.api.sendReq(req);
				break;
			case 1:
				EventBus.getDefault().post(new Object(), "SUBSCRIBERCONFIG_QQ_LOGIN");
				break;
			case 2:
				Toast.makeText(activity, "微博登录", Toast.LENGTH_SHORT).show();
				break;
			case 3:
				Toast.makeText(activity, "支付宝登录", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
		}
	}

	@JavascriptInterface
	public void pageClose(String url) {
		// Every registered base activity receives this event and finishes itself if its strUrl
		// contains url, so an empty string closes all of them.
		EventBus.getDefault().post(url, "SUBSCRIBERCONFIG_CLOASE_BASEACTIVITY");
	}

	@JavascriptInterface
	public void execJS(String json) {
		EventBus.getDefault().post(json, "SUBSCRIBERCONFIG_EXECJS");
	}

	@JavascriptInterface
	public void getCache() {
		EventBus.getDefault().post(new Object(), "SUBSCRIBERCONFIG_GETCACHE");
	}

	@JavascriptInterface
	public void cleanCache() {
		EventBus.getDefault().post(new Object(), "SUBSCRIBERCONFIG_CLEARCACHE");
	}
}
