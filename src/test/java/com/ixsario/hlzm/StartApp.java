/*
 * Follows the app's own chain of screens instead of naming them. The launcher class comes from the
 * package manager's launch intent, and the main screen from the intent that the guide's button
 * started. Each screen is built with Robolectric's setup before it is used.
 */
package com.ixsario.hlzm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command of the README (mvn -q test -Dtest=StartApp): launches the app as the home
 * screen would under Robolectric, taps the guide's button, grants the permission prompt and prints
 * what the main screen loaded.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ixsario.hlzm");
        // The class named in the launch intent is loaded by reflection and narrowed to Activity so
        // it can be built.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity welcome = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("launched " + launcher.getSimpleName());
        welcome.findViewById(R.id.action).performClick();

        Intent next = shadowOf(welcome).getNextStartedActivity();
        Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                .setup().get();
        // Robolectric shows no permission dialog, so the requested permissions are granted on the
        // shadow application and the result is replayed to the activity with every entry set to
        // PERMISSION_GRANTED.
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        int[] granted = new int[asked.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        main.onRequestPermissionsResult(0, asked, granted);

        WebView webView = main.findViewById(R.id.wv_base);
        // Prints the last URL the WebView was told to load.
        System.out.println(main.getClass().getSimpleName() + " loaded " + shadowOf(webView).getLastLoadedUrl());
    }
}
