/*
 * Base class for Robolectric tests that drive the app's activities. launch and page start
 * activities with the same "strUrl" extra the app uses, and every launch is kept so controllerOf
 * can find it and destroyLaunched can tear it down. The helpers read the WebView behind
 * R.id.wv_base, the last URL it loaded, the bridge registered as "WebViewIxsario" and the
 * WebViewClient used for tapped links. waitFor keeps idling the main looper so replies from
 * background threads can arrive.
 */
package com.ixsario.hlzm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.ixsario.hlzm.javascript.JavaScriptClass;
import com.ixsario.hlzm.weight.X5WebView;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Launches the app's activities as the app does and reads what their pages were given. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String HTML = "http://shop.example/Mobile/html/";
    protected final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> launched = new ArrayList<>();

    /** The bus outlives a test: activities left registered would answer the next test's events. */
    @After
    public void destroyLaunched() {
        for (ActivityController<?> controller : launched) {
            controller.destroy();
        }
    }

    protected <T extends Activity> T launch(Class<T> cls, Intent intent) {
        // setup runs create, start, post-create and resume and makes the activity visible, as a
        // real launch would.
        ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
        launched.add(controller);
        return controller.get();
    }

    protected ActivityController<?> controllerOf(Activity activity) {
        for (ActivityController<?> controller : launched) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        // Only activities started through launch or page can be driven by comeBackTo.
        throw new IllegalArgumentException("not launched here");
    }

    /** The user leaves the activity and comes back to it. */
    protected void comeBackTo(Activity activity) {
        // Goes through restart, not a fresh create, so the same instance sees onRestart and
        // onResume.
        controllerOf(activity).pause().stop().restart().start().resume();
    }

    protected <T extends Activity> T page(Class<T> cls, String url) {
        return launch(cls, new Intent(app, cls).putExtra("strUrl", url));
    }

    protected void grantAll() throws Exception {
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    protected static WebView webView(Activity activity) {
        View view = activity.findViewById(R.id.wv_base);
        // An X5WebView is unwrapped through getView to reach the android.webkit.WebView that
        // Robolectric shadows.
        return (WebView) (view instanceof X5WebView ? ((X5WebView) view).getView() : view);
    }

    protected static String loaded(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    protected static JavaScriptClass bridge(Activity activity) {
        return (JavaScriptClass) shadowOf(webView(activity)).getJavascriptInterface("WebViewIxsario");
    }

    /** A link tapped in the page. */
    protected static void tap(Activity activity, String url) {
        shadowOf(webView(activity)).getWebViewClient().shouldOverrideUrlLoading(webView(activity), url);
    }

    /** Runs the main thread until background work has answered on it. */
    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Allows at most 500 rounds with 20 ms sleeps, about ten seconds, before the test fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        if (!done.getAsBoolean()) {
            fail("timed out");
        }
    }
}
