package com.alvotia.dlpartyun.widget.utils;

import android.content.Context;

import com.baidu.location.LocationClient;

/**
 * Makes the Baidu location client of a screen.
 */
public class LocationUtils {

    public static LocationClient initLocation(Context context) {
        return new LocationClient(context.getApplicationContext());
    }
}
