/*
 * Lists the `.mp4` files under the app's cache video directory and lets the user play them or
 * delete some of them. `getAllFiles` walks the directory tree into `fileList`, and `getVedioList`
 * turns each file into an `Audio` row for `NativeVedioAdapter`. The top-right button toggles edit
 * mode, which marks every row as removable and shows the delete/select-all bar. Deleting first
 * removes the checked rows from the adapter and collects their paths in `videoNames`. The `run`
 * task then deletes matching files on a background thread and posts message 100 to `mHandler`,
 * which refreshes the UI. `fileList` and `videoNames` are shared between the UI thread and that
 * worker thread.
 */
package com.alvotia.dlpartyun.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.adapter.NativeVedioAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.Audio;
import com.alvotia.dlpartyun.widget.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NativeVideoListActivity extends BaseActivity implements View.OnClickListener {

    private ListView nativeList;
    private NativeVedioAdapter adapter;
    private TextView topRight;
    /**
     * Holds the rows shown in the list. Item clicks use list positions as indexes into it.
     */
    private List<Audio> allAudios = new ArrayList<>();
    /**
     * True while edit mode is on. It drives the text of the top-right button and the visibility of
     * the control bar.
     */
    boolean isDelete = false;
    Button deleteBtn = null;
    Button allSelectBtn = null;
    LinearLayout controlLayout;
    /**
     * Rebuilt on each scan and read later by the delete task to find the files matching the
     * selected paths.
     */
    private ArrayList<File> fileList;
    /**
     * Full paths of the rows removed in the current delete action, cleared at the start of each
     * one.
     */
    ArrayList<String> videoNames = new ArrayList<>();
    File videoFile;
    File[] videoFiles;
    private String vedioDirectory = Environment.getExternalStorageDirectory() + "/" + "dlpartyun" + "/" + "Cache"
            + "/" + "VIDEO" + "/";
    String videoFilePath = "";
    float totalCookie = 0;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_native_video_list);
        initTopBar();
        initReloadView();
        initView();
        initDatas();
    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        initDatas();
    }

    private void initDatas() {
        // Rescans the disk every time, so a reload reflects files added or removed outside this
        // screen.
        allAudios = getVedioList();
        if (allAudios.size() > 0){
            nativeList.setVisibility(View.VISIBLE);
            reloadLayout.setVisibility(View.GONE);
            adapter = new NativeVedioAdapter(NativeVideoListActivity.this, allAudios);
            nativeList.setAdapter(adapter);
            nativeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // When `getAndroidOSVersion` returns 27, the file is handed to an external
                    // viewer as a file Uri typed "video/mp4". Otherwise name, size and path go to
                    // `NativeVideoPlayActivity` in a bundle.
                    if (getAndroidOSVersion() == 27 ){
                        Intent it = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.fromFile(new File(allAudios.get(position).getItemUri()));
                        it.setDataAndType(uri, "video/mp4");
                        startActivity(it);
                    }else {
                        Bundle bundle = new Bundle();
                        bundle.putString("vedioName", allAudios.get(position).getItemName());
                        bundle.putString("vedioSize", allAudios.get(position).getItemSize());
                        bundle.putString("vedioUri", allAudios.get(position).getItemUri());
                        openActivity(NativeVideoPlayActivity.class, bundle);
                    }
                }
            });
        }else{
            nativeList.setVisibility(View.GONE);
            showNoData("暂无离线缓存视频~");
        }
        progressView.setVisibility(View.GONE);
    }
    private List<Audio> getVedioList() {
        fileList = new ArrayList<>();
        getAllFiles(new File(vedioDirectory));
        List<Audio> vedioList = new ArrayList<Audio>();
        for (int i = 0; i < fileList.size(); i++) {
            Audio vedio = new Audio();
            String itemname = fileList.get(i).toString().substring(fileList.get(i).toString().lastIndexOf("/") + 1,
                    fileList.get(i).toString().length());
            // Drops the first character of the file name and the extension. For example,
            // "Xlesson.mp4" becomes "lesson".
            itemname = itemname.substring(1, itemname.lastIndexOf("."));
            vedio.setItemName(itemname);
            // The size is stored as the byte count in decimal text, for example "1048576".
            vedio.setItemSize(fileList.get(i).length()+"");
            vedio.setItemUri(fileList.get(i).toString());
            vedio.setItemTime(StringUtils.formatDate(new Date(fileList.get(i).lastModified()), "yyyy-MM-dd HH:mm"));
            vedioList.add(vedio);
        }
        return vedioList;
    }
    /**
     * Creates the root directory if it is missing, then recurses into every subdirectory.
     * `listFiles` can return null, for example for an unreadable directory, and that case is
     * skipped.
     */
    private void getAllFiles(File root) {
        if (!root.exists()) {
            root.mkdirs();
        }
        File[] files = root.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    getAllFiles(f);
                } else {
                    if (f.getName().endsWith(".mp4") || f.getName().endsWith(".MP4")) {
                        if (!f.getName()
                                .substring(f.getName().lastIndexOf(".") + 1, f.getName().length())
                                .toLowerCase().equals("ssi")) {
                            fileList.add(f);
                        }
                    }
                }
            }
        }
    }
    private void showNoData(String exception) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(exception);
    }
    private void initView() {
        nativeList = (ListView) findViewById(R.id.native_viedo_list);
        controlLayout = (LinearLayout) findViewById(R.id.layout_);
        controlLayout.setVisibility(View.GONE);
        deleteBtn = (Button) findViewById(R.id.btnDelete);
        deleteBtn.setOnClickListener(this);
        allSelectBtn = (Button) findViewById(R.id.btn_select_all);
        allSelectBtn.setOnClickListener(this);
    }

    private void initTopBar() {
        TextView title = (TextView) findViewById(R.id.public_topTv);
        title.setText("我的离线");
        topRight = (TextView) findViewById(R.id.public_topTvRight);
        topRight.setVisibility(View.VISIBLE);
        topRight.setText("编辑");
        topRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing when the list is empty, so edit mode can only be entered with at
                // least one row.
                if (allAudios.size()>0 ) {
                    if (!isDelete) {
                        if (allAudios != null && allAudios.size() > 0) {
                            for (Audio audio : allAudios) {
                                audio.setCanRemove(true);
                            }
                        }

                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        isDelete = true;
                        topRight.setText("取消");
                        controlLayout.setVisibility(View.VISIBLE);
                    } else {

                        if (allAudios != null && allAudios.size() > 0) {
                            for (Audio audio : allAudios) {
                                audio.setCanRemove(false);
                            }
                        }
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        isDelete = false;
                        topRight.setText("编辑");
                        controlLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
    public void finishActivity(View view) {
        finishactivity();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDelete:
                videoNames.clear();
                // The check map is keyed by each row's position before any deletion, which is why
                // it is read with `i`, while the adapter is read with the shifted position.
                Map<Integer, Boolean> map = adapter.getCheckMap();
                int oldSize = adapter.getCount();
                for (int i = 0; i < oldSize; i++) {
                    // 已删除的条目会使后面条目的位置前移
                    int post = i - (oldSize - adapter.getCount());
                    if (map.get(i) != null && map.get(i)) {
                        Audio bean = (Audio) adapter.getItem(post);
                        if (bean.isCanRemove()) {
                            adapter.getCheckMap().remove(i);
                            adapter.remove(post);
                            videoNames.add(bean.getItemUri());
                        } else {
                            map.put(post, false);
                        }
                    }
                }

                // The file deletion runs only if at least one checked row was removed. Otherwise
                // the user is prompted to choose something.
                if (videoNames.size() > 0) {
                    DeleteCache();
                }else{
                    showToast("您还没有选择所要删除的内容~");
                }
                break;
            case R.id.btn_select_all:
                // The button's own text holds the select-all state. Each press flips every check,
                // then flips the label.
                if (allSelectBtn.getText().toString().trim().equals("全选")) {
                    adapter.configCheckMap(true);
                    adapter.notifyDataSetChanged();
                    allSelectBtn.setText("全不选");
                } else {
                    adapter.configCheckMap(false);
                    adapter.notifyDataSetChanged();
                    allSelectBtn.setText("全选");
                }
                break;
        }
    }
    /**
     * Shows the loading dialog first, then starts the worker only when external storage is mounted
     * and the video directory exists. A missing directory is only created.
     */
    private void DeleteCache() {
        showLoadingDialog("正在删除...请稍后");
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {// 存储卡是否可用
            videoFilePath = Environment.getExternalStorageDirectory() + "/"
                    + "dlpartyun" + "/" + "Cache" + "/" + "VIDEO";
            videoFile = new File(videoFilePath);
            if (videoFile.exists()) {// 文件是否存在
                new Thread(run).start();
            } else {
                videoFile.mkdirs();
            }
        } else {
            showToast("对不起，当前SD卡不可用");
        }
    }
    // 删除缓存
    Runnable run = new Runnable() {
        // Set to true at the end of the first pass, so the while loop body runs exactly once per
        // call.
        boolean isZero = false;
        @Override
        public void run() {
            isZero = false;
            while (!isZero) {
                // Every file found by the recursive scan, including those in subdirectories, is
                // checked here.
                videoFiles = fileList.toArray(new File[0]);
                // Each selected path is compared against every scanned file, so a path that
                // matches nothing deletes nothing.
                for (int i = 0; i < videoNames.size(); i++) {
                    String delName = videoNames.get(i);
                    for (int j = 0; j < videoFiles.length; j++) {
                        File f = videoFiles[j];
                        // This matches the full path exactly, so only the selected file is
                        // deleted.
                        if (f.getPath().equals(delName)) {
                            f.delete();
                        }
                    }
                }
                isZero = true;
            }
            // Hands control back to `mHandler` so that the dialog and views are updated off this
            // worker thread.
            mHandler.sendEmptyMessage(100);

        }

    };

    /**
     * Created while the activity is constructed, so messages are handled on that thread's looper.
     * Only `what` 100 is acted on.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                dismissLoadingDialog();
                showToast("删除成功");
                adapter.notifyDataSetChanged();
                // Rows that are still present keep edit mode on. An empty list shows the no-data
                // message and leaves edit mode.
                if (adapter.getCount() > 0){ // 如果当前还有缓存内容
                    reloadLayout.setVisibility(View.GONE);
                    controlLayout.setVisibility(View.VISIBLE);
                    topRight.setText("取消");
                }else{
                    showNoData("亲，你还木有离线视频哦~");
                    topRight.setText("编辑");
                    controlLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The page start here is paired with the page end in `onPause` under the same name.
        MobclickAgent.onPageStart( "离线缓存" );
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd( "离线缓存" );
        MobclickAgent.onPause(this);
    }
}
