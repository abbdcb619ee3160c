// Stand-in for the Hyphenate demo's RecorderVideoActivity. It records with the device's camera
// app (or, without one, lets the user pick a video) and answers the video's Uri as extra "uri"
// with RESULT_OK. Cancelling answers no data.
package com.hyphenate.chatuidemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

public class RecorderVideoActivity extends Activity {

    private static final int REQUEST_VIDEO = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
        if (intent.resolveActivity(getPackageManager()) == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        startActivityForResult(intent, REQUEST_VIDEO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Uri uri = data == null ? null : data.getData();
        if (requestCode == REQUEST_VIDEO && resultCode == RESULT_OK && uri != null) {
            setResult(RESULT_OK, new Intent().putExtra("uri", uri));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
