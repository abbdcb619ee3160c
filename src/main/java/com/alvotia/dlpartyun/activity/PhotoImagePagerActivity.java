package com.alvotia.dlpartyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.aysnc.AsyncDownImage;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.io.File;
import java.util.ArrayList;

/**
 * The photo viewer: ImagePagerActivity plus the caption of each picture ("imageDec"), a button that
 * saves the shown picture through AsyncDownImage, and, when left, result 1 with the shown
 * "position" so the caller can open the album there next time.
 */
public class PhotoImagePagerActivity extends ImagePagerActivity {

    private ViewPager pager;
    private ArrayList<String> images;
    private ArrayList<String> imageDecs;
    private TextView decText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        images = getIntent().getStringArrayListExtra("imageBig");
        imageDecs = getIntent().getStringArrayListExtra("imageDec");
        decText = (TextView) findViewById(R.id.textview_image_dec);
        pager = (ViewPager) findViewById(R.id.pager);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDec(position);
            }
        });
        showDec(pager.getCurrentItem());

        View saveButton = findViewById(R.id.btn_save_image);
        saveButton.setVisibility(View.VISIBLE);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePicture(images.get(pager.getCurrentItem()));
            }
        });
    }

    private void showDec(int position) {
        if (imageDecs != null && position < imageDecs.size() && imageDecs.get(position) != null
                && imageDecs.get(position).length() > 0) {
            decText.setText(imageDecs.get(position));
            decText.setVisibility(View.VISIBLE);
        } else {
            decText.setVisibility(View.GONE);
        }
    }

    /** Downloads the picture into the app's image folder on the SD card, named as in its URL. */
    private void savePicture(String url) {
        File dir = new File(Environment.getExternalStorageDirectory() + Constants.IMAGE_SAVE_PATH);
        dir.mkdirs();
        AsyncDownImage downImage = new AsyncDownImage(this);
        downImage.setFilePath(new File(dir, url.substring(url.lastIndexOf("/") + 1)));
        downImage.execute(url);
    }

    @Override
    public void finish() {
        if (pager != null) {
            setResult(1, new Intent().putExtra("position", pager.getCurrentItem()));
        }
        super.finish();
    }
}
