// Stand-in for xunplayer's StorageUtils: a cache folder at the given path under external storage,
// or the app's cache folder when external storage cannot be used.
package com.wxcily.xunplayer.player.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class StorageUtils {

    public static File getOwnCacheDirectory(Context context, String cacheDir) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File dir = new File(Environment.getExternalStorageDirectory(), cacheDir);
            if (dir.isDirectory() || dir.mkdirs()) {
                return dir;
            }
        }
        return context.getCacheDir();
    }
}
