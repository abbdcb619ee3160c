package com.alvotia.dlpartyun.widget.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;

/**
 * Loads a picture from a file scaled down for upload and display.
 */
public class Bimp {

    /** Longest side, in pixels, of a scaled picture. */
    private static final int MAX_SIZE = 1000;

    /**
     * Decodes the picture at the path, halving it until both sides are at most MAX_SIZE.
     *
     * @throws IOException when the file is no picture
     */
    public static Bitmap revitionImageSize(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        while (options.outWidth / sample > MAX_SIZE || options.outHeight / sample > MAX_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("not a picture: " + path);
        }
        return bitmap;
    }
}
