package com.alvotia.dlpartyun.widget.utils;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Intents that hand a downloaded file to an app able to show it: ACTION_VIEW of the file Uri with
 * the MIME type of its kind.
 */
public class OpenFiles {

    public static Intent getImageFileIntent(File file) {
        return getFileIntent(file, "image/*");
    }

    public static Intent getApkFileIntent(File file) {
        return getFileIntent(file, "application/vnd.android.package-archive");
    }

    public static Intent getAudioFileIntent(File file) {
        return getFileIntent(file, "audio/*");
    }

    public static Intent getVideoFileIntent(File file) {
        return getFileIntent(file, "video/*");
    }

    private static Intent getFileIntent(File file, String type) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type);
        return intent;
    }
}
