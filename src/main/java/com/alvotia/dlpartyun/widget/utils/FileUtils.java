package com.alvotia.dlpartyun.widget.utils;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's temporary picture folders on the SD card: SDPATH holds the compressed thumbnails that
 * the post screens upload, defaultSDPATH other temporary pictures. Both are emptied when a post
 * screen closes.
 */
public class FileUtils {

    public static String SDPATH = Environment.getExternalStorageDirectory() + "/dlpartyun/Cache/PHOTO/";
    public static String defaultSDPATH = Environment.getExternalStorageDirectory() + "/dlpartyun/Cache/PHOTO_TEMP/";

    /** Writes the bitmap as a JPEG named fileName into SDPATH. */
    public static void saveBitmap(Bitmap bitmap, String fileName) {
        File dir = new File(SDPATH);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        FileOutputStream out = null;
        boolean saved = false;
        try {
            out = new FileOutputStream(file);
            saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
        } catch (Exception e) {
            saved = false;
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    saved = false;
                    e.printStackTrace();
                }
            }
            if (!saved) {
                file.delete();
            }
        }
    }

    /** Whether a file of this name is already in SDPATH. */
    public static boolean isFileExist(String fileName) {
        return new File(SDPATH + fileName).isFile();
    }

    /** Deletes the files of the folder and the folder itself. */
    public static void deleteDir(String path) {
        File dir = new File(path);
        if (!dir.exists() || !dir.isDirectory()) {
            return;
        }
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDir(file.getAbsolutePath());
                } else {
                    file.delete();
                }
            }
        }
        dir.delete();
    }
}
