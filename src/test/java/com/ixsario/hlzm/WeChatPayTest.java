/*
 * Tests WeChat login, share and pay, and Alipay pay, without a WeChat app or any network. Before
 * each test MyApplication.api is replaced by a proxy that records every sendReq in sent, reports
 * supportedApi as the WeChat API level and forwards every other call to the real object. WeChat's
 * replies go through MMessageActV2.send, which starts the entry activity that the test then
 * launches. The login test also replaces the HTTP manager so that it can answer WeChat's server
 * calls itself. Alipay answers come from PayTask, whose static paid flag setPaidForTest sets and
 * the @After clears.
 */
package com.ixsario.hlzm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.alipay.sdk.app.PayTask;
import com.ixsario.hlzm.command.MyApplication;
import com.ixsario.hlzm.ui.BindActivity;
import com.ixsario.hlzm.ui.LoginActivity;
import com.ixsario.hlzm.ui.PayActivity;
import com.ixsario.hlzm.ui.SimpleActivity;
import com.ixsario.hlzm.utils.Utils;
import com.ixsario.hlzm.wxapi.WXEntryActivity;
import com.ixsario.hlzm.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.xutils.HttpManager;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** The WeChat app is stood in for by a proxy of the real SDK object that records what is sent. */
public class WeChatPayTest extends AppTest {
    /**
     * Holds requests in the order they were sent; tests read them by index, e.g. sent.get(type) in
     * the share loop.
     */
    private final List<BaseReq> sent = new ArrayList<>();
    /**
     * PAY_SUPPORTED_SDK_INT by default, so pay counts as supported; 0 acts as an old or missing
     * WeChat.
     */
    private int supportedApi = Build.PAY_SUPPORTED_SDK_INT;

    @Before
    public void installWeChat() {
        IWXAPI real = MyApplication.api;
        MyApplication.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) {
                        // sendReq returns the result of add, always true for an ArrayList, so the
                        // app sees the send as accepted.
                        return sent.add((BaseReq) args[0]);
                    }
                    if (method.getName().equals("getWXAppSupportAPI")) {
                        return supportedApi;
                    }
                    try {
                        return method.invoke(real, args);
                    } catch (InvocationTargetException e) {
                        // Unwraps the real SDK's exception; thrown as it is, the checked
                        // InvocationTargetException would reach callers wrapped in an
                        // UndeclaredThrowableException.
                        throw e.getCause();
                    }
                });
    }

    @After
    public void unpaid() {
        // paid is static in PayTask, so without this reset it would carry into the next test.
        PayTask.setPaidForTest(false);
    }

    /** A reply from WeChat, delivered the way WeChat starts the app's entry activity. */
    private <T extends Activity> T replyFromWeChat(Class<T> entry, BaseResp resp) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = new Bundle();
        // resp writes its fields into the bundle that travels with the intent.
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        // send was given the application, so the started intent is taken from the app's shadow
        // rather than an activity's; the token extra is then added, as intents coming from WeChat
        // carry it.
        Intent intent = shadowOf(app).getNextStartedActivity();
        intent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        return launch(entry, intent);
    }

    private static String jsArgument(String call, String prefix) throws Exception {
        assertTrue(call, call.startsWith(prefix) && call.endsWith(")"));
        // E.g. with prefix javascript:loginCallback(0,' the call
        // javascript:loginCallback(0,'{...}') gives {...}' and the login check then drops the
        // trailing quote.
        return call.substring(prefix.length(), call.length() - 1);
    }

    /** WeChat's server: the requests are recorded and answered by the test through xUtils' own callback. */
    @SuppressWarnings("unchecked")
    private static void answer(Object[] request, String json) {
        ((Callback.CommonCallback<String>) request[1]).onSuccess(json);
    }

    @Test
    public void loginThroughWeChatCallsBackLoginAndBindPages() throws Exception {
        loginThroughWeChat("{\"openid\":\"OPEN\",\"nickname\":\"小明\",\"headimgurl\":\"avatar.png\",\"unionid\":\"UNION\"}", "UNION");
        // an app not bound to an open-platform account gets no unionid
        loginThroughWeChat("{\"openid\":\"OPEN\",\"nickname\":\"小明\",\"headimgurl\":\"avatar.png\"}", "");
    }

    private void loginThroughWeChat(String userInfo, String unionid) throws Exception {
        LoginActivity login = page(LoginActivity.class, HTML + "login.html");
        BindActivity bind = page(BindActivity.class, HTML + "bindPhone.html");
        bridge(login).loginAPP(0);
        // loginAPP(0) stores 1 as the WeChat login flag; the share test shows a share setting it
        // back to 0.
        assertEquals(1, Utils.getLoginWeiXin(app));
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(sent.size() - 1)).scope);

        HttpManager http = x.http();
        List<Object[]> requests = new ArrayList<>();
        // Every HTTP call is recorded and answered with null, so nothing reaches the network; the
        // finally restores the saved manager even when an assertion fails.
        x.Ext.setHttpManager((HttpManager) Proxy.newProxyInstance(HttpManager.class.getClassLoader(),
                new Class<?>[]{HttpManager.class}, (proxy, method, args) -> {
                    requests.add(args);
                    return null;
                }));
        try {
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = BaseResp.ErrCode.ERR_OK;
            resp.code = "CODE";
            WXEntryActivity entry = replyFromWeChat(WXEntryActivity.class, resp);
            // The first request exchanges the auth code; the token and openid of its answer feed
            // the second request, for the user's info.
            assertTrue(((RequestParams) requests.get(0)[0]).getUri().contains("&code=CODE&"));
            answer(requests.get(0), "{\"access_token\":\"TOKEN\",\"openid\":\"OPEN\"}");
            assertTrue(((RequestParams) requests.get(1)[0]).getUri().endsWith("access_token=TOKEN&openid=OPEN"));
            answer(requests.get(1), userInfo);
            assertTrue(entry.isFinishing());
        } finally {
            x.Ext.setHttpManager(http);
        }

        JSONObject fromLogin = new JSONObject(jsArgument(loaded(login), "javascript:loginCallback(0,'").replaceAll("'$", ""));
        // The bind page gets the user as a quoted JavaScript string, which JSONTokener unquotes
        // before parsing; the login page gets it inside single quotes.
        JSONObject fromBind = new JSONObject((String) new JSONTokener(jsArgument(loaded(bind), "javascript:loginCallback(0,")).nextValue());
        for (JSONObject user : new JSONObject[]{fromLogin, fromBind}) {
            assertEquals("OPEN", user.getString("openid"));
            assertEquals("小明", user.getString("nickname"));
            // headimgurl arrives as avatar and unionid as union_id, which is empty when WeChat
            // sends none.
            assertEquals("avatar.png", user.getString("avatar"));
            assertEquals(unionid, user.getString("union_id"));
        }
    }

    @Test
    public void cancelledLoginEndsWithoutCallbackAndOtherLoginsToast() {
        LoginActivity login = page(LoginActivity.class, HTML + "login.html");
        bridge(login).loginAPP(0);
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        assertTrue(replyFromWeChat(WXEntryActivity.class, resp).isFinishing());
        // A cancelled login only closes the entry: the login page keeps its URL and gets no
        // callback.
        assertEquals(HTML + "login.html", loaded(login));

        bridge(login).loginAPP(2);
        // Types 2 and 3 only toast their names.
        assertEquals("微博登录", ShadowToast.getTextOfLatestToast());
        bridge(login).loginAPP(3);
        assertEquals("支付宝登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsWebpageToChatOrMomentsAndItsReplyOnlyClosesEntry() throws Exception {
        SimpleActivity page = page(SimpleActivity.class, HTML + "goods.html");
        File image = new File(app.getFilesDir(), "thumb.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Utils.saveLoginWeiXin(app, 1);
        for (int type = 0; type < 2; type++) {
            String json = "{\"type\":" + type + ",\"imageurl\":\"" + Uri.fromFile(image) + "\",\"linkurl\":\"" + HTML
                    + "goods.html\",\"title\":\"好物\",\"content\":\"快来看\"}";
            // shareAction is called off the test thread, and the loop waits for it to return
            // before reading sent.
            Thread bridgeThread = new Thread(() -> bridge(page).shareAction(json));
            bridgeThread.start();
            waitFor(() -> !bridgeThread.isAlive());
            SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(type);
            // Type 0 sends to a chat (session), and type 1 sends to Moments (timeline).
            assertEquals(type == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline, req.scene);
            assertEquals(HTML + "goods.html", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
            assertEquals("好物", req.message.title);
            assertEquals("快来看", req.message.description);
            assertNotNull(req.message.thumbData);
        }
        // Sharing resets the WeChat login flag that was set to 1 above.
        assertEquals(0, Utils.getLoginWeiXin(app));

        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        assertTrue(replyFromWeChat(WXEntryActivity.class, resp).isFinishing());
    }

    @Test
    public void alipayPaidCallsPaySuccessAndUnpaidToasts() throws Exception {
        PayActivity pay = page(PayActivity.class, HTML + "orderPay.html");
        // PayTask now answers 9000 (paid); the callback arrives later, hence waitFor.
        PayTask.setPaidForTest(true);
        bridge(pay).payAction("{\"type\":1,\"content\":\"order=1&sign=x\"}");
        waitFor(() -> "javascript:paySuccess()".equals(loaded(pay)));

        PayTask.setPaidForTest(false);
        // about:blank marks the page, so an unchanged URL after the unpaid answer proves that
        // paySuccess was not called.
        webView(pay).loadUrl("about:blank");
        bridge(pay).payAction("{\"type\":1,\"content\":\"order=2&sign=x\"}");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
        assertEquals("about:blank", loaded(pay));
    }

    @Test
    public void weChatPaySendsPayReqAndItsReplyCallsPaySuccessAndClosesPayPages() {
        SimpleActivity account = page(SimpleActivity.class, HTML + "my_count.html");
        PayActivity recharge = page(PayActivity.class, HTML + "recharge.html");
        // The order JSON is itself a string inside the outer JSON, hence the escaped quotes.
        String content = "{\\\"appid\\\":\\\"APP\\\",\\\"nonceStr\\\":\\\"NONCE\\\",\\\"partnerid\\\":\\\"PARTNER\\\","
                + "\\\"prepayid\\\":\\\"PREPAY\\\",\\\"timestamp\\\":\\\"1700000000\\\",\\\"sign\\\":\\\"SIGN\\\"}";
        bridge(recharge).payAction("{\"type\":0,\"content\":\"" + content + "\"}");
        PayReq req = (PayReq) sent.get(0);
        // Each order field lands in its own PayReq field, and packageValue is always Sign=WXPay.
        assertEquals("APP|NONCE|PARTNER|PREPAY|1700000000|SIGN|Sign=WXPay", String.join("|",
                req.appId, req.nonceStr, req.partnerId, req.prepayId, req.timeStamp, req.sign, req.packageValue));

        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        WXPayEntryActivity entry = replyFromWeChat(WXPayEntryActivity.class, resp);
        assertEquals("javascript:paySuccess()", loaded(recharge));
        // A paid reply closes the account page, the pay page and the entry together.
        assertTrue(account.isFinishing() && recharge.isFinishing() && entry.isFinishing());
        tap(entry, HTML + "other.html");
        // A link tapped in the closing entry starts nothing.
        assertNull(shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void weChatPayWithoutWeChatOrWithBadContentToasts() {
        PayActivity pay = page(PayActivity.class, HTML + "orderPay.html");
        supportedApi = 0;
        bridge(pay).payAction("{\"type\":0,\"content\":\"{\\\"appid\\\":\\\"A\\\",\\\"nonceStr\\\":\\\"N\\\","
                + "\\\"partnerid\\\":\\\"P\\\",\\\"prepayid\\\":\\\"PP\\\",\\\"timestamp\\\":\\\"1\\\",\\\"sign\\\":\\\"S\\\"}\"}");
        // With supportedApi at 0 the app toasts instead of sending anything to WeChat.
        assertEquals("您的微信版本过低或未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(sent.isEmpty());

        bridge(pay).payAction("{\"type\":0,\"content\":\"not json\"}");
        // Content that is not JSON ends in the pay-failed toast.
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }
}
