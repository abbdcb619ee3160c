// Small replacement for multi_image_selector's FileUtils: makes the temp JPEG file a camera
// capture is written to, in the external pictures folder or else the cache folder.
package multi_image_selector.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class FileUtils {

    public static File createTmpFile(Context context) {
        String name = "multi_image_" + System.currentTimeMillis();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir != null && (dir.isDirectory() || dir.mkdirs())) {
            try {
                return File.createTempFile(name, ".jpg", dir);
            } catch (IOException ignored) {
                // fall back to the cache folder
            }
        }
        try {
            return File.createTempFile(name, ".jpg", context.getCacheDir());
        } catch (IOException e) {
            return new File(context.getCacheDir(), name + ".jpg");
        }
    }
}
