// Stand-in for Baidu's LocationClient (no Baidu device SDK, no Baidu server). start() delivers one
// honest local fix to the registered listener on the main thread: the Android LocationManager's
// last known location from any provider if there is one (and permission allows), else 0,0 (no fix,
// which the geocoder stand-in cannot name).
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationClient {

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BDLocationListener listener;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void registerLocationListener(BDLocationListener listener) {
        this.listener = listener;
    }

    public void start() {
        started = true;
        final BDLocation location = lastKnownLocation();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (started && listener != null) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    private BDLocation lastKnownLocation() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            try {
                for (String provider : manager.getProviders(true)) {
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null) {
                        return new BDLocation(last.getLatitude(), last.getLongitude());
                    }
                }
            } catch (SecurityException noPermission) {
                // no location permission: fall through to 0,0
            }
        }
        return new BDLocation(0, 0);
    }
}
