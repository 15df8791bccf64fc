/*
 * Stand-in for the Baidu location SDK (com.baidu.location), which no registry serves here; the
 * device's own location service does the work. start() takes the newest last known fix of the
 * enabled providers (GPS only when the option opens it) and, when the option asks for the address,
 * its city from Geocoder; both off the main thread. The listeners get it on the main thread, or
 * null when the device has no fix. Coordinates are the device's, not converted to bd09ll.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private final Context context;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final BDLocation location = locate();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        for (BDAbstractLocationListener listener : listeners) {
                            if (started) {
                                listener.onReceiveLocation(location);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Only clears the flag: a locate already running still finishes, but its result is dropped at
     * delivery rather than the location service being stopped.
     */
    public void stop() {
        started = false;
    }

    private BDLocation locate() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : manager.getProviders(true)) {
                if (option.openGps || !LocationManager.GPS_PROVIDER.equals(provider)) {
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null && (best == null || last.getTime() > best.getTime())) {
                        best = last;
                    }
                }
            }
        } catch (SecurityException e) {
            // Without location permission the listeners get null as well, where the SDK hands them
            // a BDLocation that carries an error location type.
            return null;
        }
        if (best == null) {
            return null;
        }
        String city = null;
        if (option.isNeedAddress) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(best.getLatitude(), best.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    city = addresses.get(0).getLocality();
                }
            } catch (IOException e) {
                // no address: the fix is reported without a city
            }
        }
        return new BDLocation(best.getLatitude(), best.getLongitude(), city);
    }
}
