// Stand-in for Hyphenate's PathUtil: the chat image folder, under the app's external files
// folder (or its internal files folder). DemoHelper.init sets it up.
package com.hyphenate.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class PathUtil {

    private static final PathUtil instance = new PathUtil();
    private File baseDir;

    public static PathUtil getInstance() {
        return instance;
    }

    public void initDirs(Context context) {
        File dir = context.getExternalFilesDir(null);
        baseDir = dir != null ? dir : context.getFilesDir();
    }

    public File getImagePath() {
        File base = baseDir != null ? baseDir : new File(Environment.getExternalStorageDirectory(), "dlpartyun");
        File dir = new File(base, "image");
        dir.mkdirs();
        return dir;
    }
}
