// Stand-in for Baidu's SDKInitializer. The Baidu map/location stand-ins need no setup.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    public static void initialize(Context context) {
    }
}
