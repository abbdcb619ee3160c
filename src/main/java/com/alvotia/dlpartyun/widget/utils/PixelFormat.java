/*
 * Scales dip by the display density, rounding to nearest: 3 dip at density 1.5 gives 5 px.
 */
package com.alvotia.dlpartyun.widget.utils;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels.
 */
public class PixelFormat {

    public static int formatDipToPx(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + 0.5f);
    }
}
