// Small replacement for the multi_image_selector picker (UI built in code, no resources). Extras:
// "show_camera" (first cell takes a photo), "max_select_count", "select_count_mode" (0 = single,
// 1 = multi), "default_list" (paths already chosen). Lists the device's images from MediaStore;
// ticked cells are dimmed. Confirm (or a single pick, or a photo) answers RESULT_OK with
// "select_result" (ArrayList<String> of paths).
package multi_image_selector;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import multi_image_selector.utils.FileUtils;

public class MultiImageSelectorActivity extends Activity {

    private final ArrayList<String> images = new ArrayList<String>();
    private final ArrayList<String> selected = new ArrayList<String>();
    private int maxCount;
    private boolean multiMode;
    private File cameraFile;
    private Button confirm;
    private BaseAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        maxCount = intent.getIntExtra("max_select_count", 9);
        multiMode = intent.getIntExtra("select_count_mode", 1) == 1;
        if (intent.getStringArrayListExtra("default_list") != null) {
            selected.addAll(intent.getStringArrayListExtra("default_list"));
        }
        if (intent.getBooleanExtra("show_camera", true)) {
            images.add(null); // the camera cell
        }
        try {
            // Every readable image goes into one flat list, newest first, in this stub, unlike the
            // library's picker, which also groups images into folders the user can switch between.
            Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (cursor != null && cursor.moveToNext()) {
                if (cursor.getString(0) != null && new File(cursor.getString(0)).exists()) {
                    images.add(cursor.getString(0));
                }
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch (SecurityException noPermission) {
            Toast.makeText(this, "没有读取图片的权限", Toast.LENGTH_SHORT).show();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        confirm = new Button(this);
        // The button stays enabled with nothing ticked, so confirm can answer an empty list; the
        // library's picker disables its submit button until an image is chosen.
        confirm.setVisibility(multiMode ? View.VISIBLE : View.GONE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer();
            }
        });
        root.addView(confirm);
        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        adapter = new ImageAdapter(getResources().getDisplayMetrics().widthPixels / 3);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                if (path == null) {
                    takePhoto();
                } else if (!multiMode) {
                    selected.clear();
                    selected.add(path);
                    answer();
                } else if (!selected.remove(path)) {
                    if (selected.size() < maxCount) {
                        selected.add(path);
                    } else {
                        Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + maxCount + "张图片", Toast.LENGTH_SHORT).show();
                    }
                }
                showSelection();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        showSelection();
    }

    private void showSelection() {
        adapter.notifyDataSetChanged();
        confirm.setText("完成(" + selected.size() + "/" + maxCount + ")");
    }

    private void takePhoto() {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (capture.resolveActivity(getPackageManager()) == null) {
            Toast.makeText(this, "没有可用的相机", Toast.LENGTH_SHORT).show();
            return;
        }
        cameraFile = FileUtils.createTmpFile(this);
        startActivityForResult(capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile)), 100);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && cameraFile != null) {
            if (resultCode == RESULT_OK && cameraFile.length() > 0) {
                if (!multiMode) {
                    selected.clear();
                }
                selected.add(cameraFile.getAbsolutePath());
                answer();
            } else {
                cameraFile.delete();
            }
        }
    }

    private void answer() {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("select_result", selected));
        finish();
    }

    private class ImageAdapter extends BaseAdapter {
        private final int cell;

        ImageAdapter(int cell) {
            this.cell = cell;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public Object getItem(int position) {
            return images.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            String path = images.get(position);
            if (path == null) {
                TextView camera = new TextView(MultiImageSelectorActivity.this);
                camera.setText("拍摄照片");
                camera.setGravity(Gravity.CENTER);
                camera.setBackgroundColor(0xFFDDDDDD);
                camera.setLayoutParams(new GridView.LayoutParams(cell, cell));
                return camera;
            }
            ImageView image = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(MultiImageSelectorActivity.this);
            image.setLayoutParams(new GridView.LayoutParams(cell, cell));
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // A ticked image is only dimmed in this stub, unlike the library's picker, which marks
            // it with a check indicator over a dark mask.
            image.setAlpha(selected.contains(path) ? 0.4f : 1f);
            Glide.with(MultiImageSelectorActivity.this).load(new File(path)).centerCrop().into(image);
            return image;
        }
    }
}
