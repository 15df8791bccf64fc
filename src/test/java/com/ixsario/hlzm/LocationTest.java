/*
 * Tests that the bridge's startLocation answers the calling page once by calling getLocation
 * there. The call carries longitude, latitude, city and 1, or empty strings and 0 when there is no
 * fix or no city. The device is faked: Robolectric's LocationManager holds a last known network
 * fix. A shadow Geocoder returns one address for the city set in the static field.
 */
package com.ixsario.hlzm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.ixsario.hlzm.ui.LocationActivity;
import com.ixsario.hlzm.ui.MainActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The device: Robolectric's LocationManager, and a Geocoder that knows one city. */
@Config(shadows = LocationTest.OneCityGeocoder.class)
public class LocationTest extends AppTest {
    /**
     * Shared between the tests and the shadow; null makes the geocoder return no address.
     */
    static String city;

    @Implements(Geocoder.class)
    public static class OneCityGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.CHINA);
            address.setLocality(city);
            // The address is built even when city is null but only returned when a city is set.
            return city == null ? Collections.emptyList() : Collections.singletonList(address);
        }
    }

    private void deviceAt(double latitude, double longitude, String cityName) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The provider is switched on as well as given a last known location.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
        city = cityName;
    }

    private static void located(MainActivity main, String expected) throws Exception {
        // Blanking first lets waitFor spot the answer as the first javascript: URL loaded
        // afterwards.
        webView(main).loadUrl("about:blank");
        bridge(main).startLocation();
        // The answer comes back from background work, so the main looper is run until it appears.
        waitFor(() -> loaded(main).startsWith("javascript:"));
        assertEquals(expected, loaded(main));
    }

    @Test
    public void mainPageGetsOneFixWithItsCity() throws Exception {
        grantAll();
        deviceAt(30.67, 104.06, "成都");
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        // Longitude comes first in the call, 104.06 before 30.67.
        located(main, "javascript:getLocation('104.06','30.67','成都',1)");
    }

    @Test
    public void noFixOrNoCityAnswersEmpty() throws Exception {
        grantAll();
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        // The first call has no fix at all, and the second has a fix whose geocoder finds no city;
        // both get the empty answer.
        located(main, "javascript:getLocation('','','',0)");
        deviceAt(30.67, 104.06, null);
        located(main, "javascript:getLocation('','','',0)");
    }

    @Test
    public void locationPageLoadsAfterPermissionAnswerAndAnswersWhileMainIsPaused() throws Exception {
        MainActivity main = launch(MainActivity.class, new Intent(app, MainActivity.class));
        // Main is paused before the location page opens, to check that the answer reaches only the
        // page that asked.
        controllerOf(main).pause();
        LocationActivity location = page(LocationActivity.class, HTML + "location.html");
        // Permissions are not granted yet, so the page waits for the answer before loading.
        assertNull(loaded(location));
        String[] asked = shadowOf(location).getLastRequestedPermission().requestedPermissions;
        grantAll();
        location.onRequestPermissionsResult(0, asked, new int[asked.length]);
        assertEquals(HTML + "location.html", loaded(location));

        deviceAt(39.9, 116.4, "北京");
        bridge(location).startLocation();
        waitFor(() -> loaded(location).startsWith("javascript:"));
        assertEquals("javascript:getLocation('116.4','39.9','北京',1)", loaded(location));
        // Extra idling gives any late answer time to reach main. Main stays null because it never
        // loaded anything: its permission request was left unanswered.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(loaded(main));
    }
}
