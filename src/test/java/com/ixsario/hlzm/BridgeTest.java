/*
 * Tests the JavaScript bridge calls a page can make: going back, closing other pages, running a
 * function in another page, returning to the home tab, storing the user id, dialing, opening the
 * browser and starting map directions. Each test opens pages as the app does. It then reads the
 * effects from the last loaded URL, the started intents, toasts or preferences.
 */
package com.ixsario.hlzm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Context;

import com.ixsario.hlzm.ui.LocationActivity;
import com.ixsario.hlzm.ui.MainActivity;
import com.ixsario.hlzm.ui.SimpleActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

public class BridgeTest extends AppTest {

    @Test
    public void pageBackClosesThePageAndThePageBelowReloadsOnce() {
        SimpleActivity below = page(SimpleActivity.class, HTML + "list.html");
        SimpleActivity top = page(SimpleActivity.class, HTML + "detail.html");
        // pageBack(true) is expected to close this page and make the page below reload when it is
        // shown again.
        bridge(top).pageBack(true);
        assertTrue(top.isFinishing());
        // Blanking the page first makes a reload visible, because loaded must change back to
        // list.html.
        webView(below).loadUrl("about:blank");
        comeBackTo(below);
        assertEquals(HTML + "list.html", loaded(below));
        // The second return still shows about:blank, so the reload happens only on the first
        // return.
        webView(below).loadUrl("about:blank");
        comeBackTo(below);
        assertEquals("about:blank", loaded(below));
    }

    @Test
    public void pageCloseFinishesThePagesWhoseUrlHoldsIt() throws Exception {
        // LocationActivity asks for permissions, so they are granted before it opens.
        grantAll();
        LocationActivity location = page(LocationActivity.class, HTML + "location.html");
        SimpleActivity other = page(SimpleActivity.class, HTML + "detail.html");
        // Pages are matched by a substring of their URL: location.html is closed, while
        // detail.html, which made the call, stays open.
        bridge(other).pageClose("location.html");
        assertTrue(location.isFinishing());
        assertFalse(other.isFinishing());
    }

    @Test
    public void execJsCallsTheNamedFunctionOnlyOnTheMatchingPage() {
        SimpleActivity caller = page(SimpleActivity.class, HTML + "a.html");
        SimpleActivity target = page(SimpleActivity.class, HTML + "b.html");
        // The params string holds an apostrophe and double quotes, and the expected call passes it
        // as a double-quoted string with the inner quotes escaped.
        bridge(caller).execJS("{\"url\":\"b.html\",\"funcname\":\"app.refresh\",\"params\":\"it's \\\"x\\\"\"}");
        assertEquals("javascript:app.refresh(\"it's \\\"x\\\"\")", loaded(target));
        // The calling page is untouched; only the page whose URL holds "b.html" runs the function.
        assertEquals(HTML + "a.html", loaded(caller));

        // A function name that is not a plain dotted name, such as "alert(1);x", is expected not
        // to run, so the target's last URL stays the earlier call.
        bridge(caller).execJS("{\"url\":\"b.html\",\"funcname\":\"alert(1);x\",\"params\":\"\"}");
        assertEquals("javascript:app.refresh(\"it's \\\"x\\\"\")", loaded(target));
    }

    @Test
    public void exitAppTakesMainHomeAndSetUserInfoStoresTheId() throws Exception {
        grantAll();
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        // Main is moved to tab 3 first, so exitApp's return to index.html is a visible change.
        EventBus.getDefault().post(3, "SUBSCRIBERCONFIG_REFRESH_MAIN");
        SimpleActivity page = page(SimpleActivity.class, HTML + "a.html");
        bridge(page).exitApp();
        assertEquals(HTML + "index.html", loaded(main));

        bridge(page).setUserInfo("{\"id\":\"42\",\"name\":\"x\"}");
        // Only the JSON's "id" field is expected in the "hlzm" preferences, under "userID".
        assertEquals("42", app.getSharedPreferences("hlzm", Context.MODE_PRIVATE).getString("userID", null));
    }

    @Test
    public void phoneBrowserAndMapStartTheirApps() {
        SimpleActivity page = page(SimpleActivity.class, HTML + "shop.html");
        bridge(page).telePhone("10086");
        Intent dial = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        bridge(page).jumpBrowser("https://other.example/");
        assertEquals("https://other.example/", shadowOf(page).getNextStartedActivity().getDataString());

        String map = "{\"latitude\":\"30.67\",\"longitude\":\"104.06\",\"address\":\"天府广场\"}";
        bridge(page).mapNavigation(map);
        // With no app for the baidumap scheme, nothing is started and the install toast appears.
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        assertEquals("请先安装百度地图", ShadowToast.getTextOfLatestToast());

        ComponentName mapApp = new ComponentName("com.baidu.BaiduMap", "com.baidu.BaiduMap.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("baidumap");
        // An activity with a VIEW filter for the baidumap scheme makes the intent resolve, so the
        // second call starts directions with latitude before longitude.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(mapApp);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(mapApp, filter);
        bridge(page).mapNavigation(map);
        String started = shadowOf(page).getNextStartedActivity().getDataString();
        assertTrue(started, started.startsWith("baidumap://map/direction?destination=latlng:30.67,104.06|name:"));
    }
}
