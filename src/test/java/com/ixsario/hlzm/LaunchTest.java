/*
 * Tests the first screens. The guide pages show only on first launch, and the main page waits for
 * the permission answer before loading and switches tabs on bus events. Leaving needs two back
 * presses in a row.
 */
package com.ixsario.hlzm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.ixsario.hlzm.ui.MainActivity;
import com.ixsario.hlzm.ui.WelcomeActivity;
import com.ixsario.hlzm.utils.StringUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;

public class LaunchTest extends AppTest {

    @Test
    public void guideShowsFourPagesThenOpensMainAndIsSkippedNextTime() {
        WelcomeActivity welcome = launch(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        // The guide adapter is expected to hold four images.
        assertEquals(4, ((ViewPager) welcome.findViewById(R.id.myViewPager)).getAdapter().getCount());
        welcome.findViewById(R.id.action).performClick();
        // Tapping the action button stores "isFirst" as true, so the second launch skips the
        // guide, starts MainActivity and finishes itself.
        assertTrue(StringUtils.getBooleanSharePreferences(app, "isFirst"));
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        WelcomeActivity again = launch(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void mainLoadsIndexAfterPermissionsAndSwitchesTabsByBus() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        // Nothing loads before the permission request is answered. An all-zero result array means
        // every permission was granted, and then index.html loads.
        assertEquals(null, loaded(main));
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        main.onRequestPermissionsResult(0, asked, new int[asked.length]);
        assertEquals(HTML + "index.html", loaded(main));

        // The bus event's integer picks a tab: 2 loads the cart page with the footer query and 3
        // loads mine.html.
        EventBus.getDefault().post(2, "SUBSCRIBERCONFIG_REFRESH_MAIN");
        assertEquals(HTML + "myCart.html?footer", loaded(main));
        webView(main).loadUrl("about:blank");
        // After blanking, tab 4 loads myCart.html?footer again, so it lands on the cart page too.
        EventBus.getDefault().post(4, "SUBSCRIBERCONFIG_REFRESH_MAIN");
        assertEquals(HTML + "myCart.html?footer", loaded(main));
        EventBus.getDefault().post(3, "SUBSCRIBERCONFIG_REFRESH_MAIN");
        assertEquals(HTML + "mine.html", loaded(main));
    }

    @Test
    public void backOnTabToastsThenExitsWithinOneAndHalfSeconds() throws Exception {
        grantAll();
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再点击一次退出", ShadowToast.getTextOfLatestToast());
        // 1.6 s is longer than the 1.5 s window, so the next press counts as a first press and
        // toasts again instead of exiting.
        Thread.sleep(1600);
        ShadowToast.reset();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再点击一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // A second press inside the window finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
