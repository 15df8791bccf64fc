/*
 * Checks where a tapped or requested URL leads. On MainActivity a tab page loads in the same
 * WebView, a goods page opens SimpleActivity with the URL in the strUrl extra, a tel: link opens
 * the dialer, and a foreign site is handed to ACTION_VIEW while the tab stays loaded. The second
 * test sends a table of page URLs through Utils.startActivity and checks the class and extra of
 * each started activity.
 */
package com.ixsario.hlzm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ixsario.hlzm.ui.MainActivity;
import com.ixsario.hlzm.ui.SimpleActivity;
import com.ixsario.hlzm.utils.Utils;

import org.junit.Test;

public class NavigationTest extends AppTest {

    @Test
    public void mainKeepsTabsOpensSitePagesDialsAndSendsOtherSitesToBrowser() throws Exception {
        // Permissions are granted before launch; StartApp shows MainActivity asking for them as
        // soon as it is set up.
        grantAll();
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        tap(main, HTML + "mine.html");
        assertEquals(HTML + "mine.html", loaded(main));
        // getNextStartedActivity takes intents off the shadow's queue, so null means the tab tap
        // started nothing, and each later call sees only the intent of its own tap.
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        tap(main, HTML + "goods.html?id=7");
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SimpleActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(HTML + "goods.html?id=7", opened.getStringExtra("strUrl"));

        tap(main, "tel:10086");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        tap(main, "https://other.example/a.html");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://other.example/a.html", browser.getDataString());
        assertEquals(HTML + "mine.html", loaded(main));
    }

    @Test
    public void startActivityPicksActivityByUrlFirstMatchWins() {
        Activity from = page(SimpleActivity.class, HTML + "a.html");
        // Several rows could match more than one rule, e.g. pay.html?bind=0 holds both pay and
        // bind yet expects BindActivity, so the order of the checks in Utils.startActivity decides
        // and must keep giving these results.
        String[][] table = {
                {"Login.html?from=bind", "LoginActivity"},
                {"bindPhone.html", "BindActivity"},
                {"pay.html?bind=0", "BindActivity"},
                {"orderPay.html", "PayActivity"},
                {"RECHARGE.html", "PayActivity"},
                {"personalInfo.html?pay", "PayActivity"},
                {"personalinfo.html", "UploadImgActivity"},
                {"uploadCert.html?location", "UploadImgActivity"},
                {"myLocation.html", "LocationActivity"},
                {"goods.html", "SimpleActivity"},
        };
        for (String[] row : table) {
            Utils.startActivity(from, HTML + row[0]);
            Intent intent = shadowOf(from).getNextStartedActivity();
            // row[0] is the assertion message, so a failure names its row.
            assertEquals(row[0], "com.ixsario.hlzm.ui." + row[1], intent.getComponent().getClassName());
            assertEquals(HTML + row[0], intent.getStringExtra("strUrl"));
        }
    }
}
