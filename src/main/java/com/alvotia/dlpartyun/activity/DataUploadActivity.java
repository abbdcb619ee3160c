/*
 * Collects a field report for one activity and posts it as a single multipart upload: up to nine
 * camera photos, up to four short videos, voice clips, a text description, and the device's
 * current address. It also needs the chosen activity id. Captured media are tracked in
 * index-aligned lists: bmp/drr/thumbdrr for photos, videobmp/videoPathList/videoPhotoList for
 * videos, and voicePathList/voiceTimeList for voice. The three adapters render these lists, their
 * delete buttons shrink them, and senduploadActivityDataReqReq reads them. A photo goes from
 * doTakePhoto through the camera into mTmpFile, then to onActivityResult, then to a worker thread
 * that compresses it and writes a thumbnail, and finally back to the UI thread through handler. A
 * location fix is turned into the address text by a reverse-geocode callback, and onDestroy
 * deletes every captured file and thumbnail directory.
 */
package com.alvotia.dlpartyun.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.hyphenate.chatuidemo.ui.RecorderVideoActivity;
import com.hyphenate.easeui.widget.EaseVoiceRecorderView;
import com.hyphenate.util.PathUtil;
import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.base.PartyYunApplication;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.widget.utils.Bimp;
import com.alvotia.dlpartyun.widget.utils.FileUtils;
import com.alvotia.dlpartyun.widget.utils.LocationUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;
import com.alvotia.dlpartyun.widget.view.MyGridView;
import com.alvotia.dlpartyun.widget.view.MyListView;
import com.alvotia.dlpartyun.widget.voice.VoicePlayClickListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rx.Subscriber;

/**
 * @Description: 资料上传
 */
public class DataUploadActivity extends BaseActivity {

    /**
     * Message.what codes sent from the photo loader to handler: PHOTO_ALBUM carries the decoded
     * Bitmap in obj, PHOTO_ALBUMF_f carries nothing and reports a failed decode.
     */
    private final int PHOTO_ALBUM = 20, PHOTO_ALBUMF_f = 201;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises the map SDK with the application context before initLoation creates the
        // GeoCoder, so the SDK is ready before any geocoding component is built.
        SDKInitializer.initialize(PartyYunApplication.getInstance());// 初始化百度地图
        setContentView(R.layout.activity_homepage_data_upload);
        // userId and partyId come from the "settings" preferences and are only read here; both are
        // sent as plain text parts when uploading.
        userId = getStringSharePreferences("settings", "userid");
        partyId = getStringSharePreferences("settings", "partyId");
        Bundle bundle = getIntent().getExtras();
        // Extras are optional; when present they preselect the activity, otherwise the user must
        // pick one through view_activity before submit passes validation.
        if (bundle != null) {
            activityId = bundle.getString("activityId");
            activityTitle = bundle.getString("activityTitle");
        }
        initTopBar();
        initLoation();
        initView();
    }

    /**
     * 初始化地址
     */
    private void initLoation() {
        // The GeoCoder and its listener are set up before the location client starts, because
        // every location fix immediately calls reverseGeoCode on mSearch.
        mSearch = GeoCoder.newInstance();// 初始化坐标搜索模块
        mSearch.setOnGetGeoCodeResultListener(myOnGetGeoCodeResultListener);
        MyLocationListenner myListener = new MyLocationListenner();
        mLocClient = LocationUtils.initLocation(this);
        // LocationUtils.initLocation may return null; then no fix arrives, address stays "" and
        // submit keeps showing the get-address toast.
        if (mLocClient != null) {
            mLocClient.registerLocationListener(myListener);
            mLocClient.start();
        }
    }

    // 地址
    private TextView upload_location;

    /**
     * Photo grid; its last cell is an add tile while fewer than nine photos exist.
     */
    private MyGridView gridview_photos;

    private GridPhotoAdapter photoAdapter;// 图片集合适配器

    private GridVideoAdapter videoAdapter;// 视频集合适配器

    private GridVoiceAdapter voiceAdapter;// 语音集合适配器

    private MyGridView gridview_videos;// 视频集合

    private MyListView list_voice;// 音频集合

    /**
     * Press-and-hold recording button, shown or hidden by taps on im_voice_plus and hidden once
     * four clips are listed.
     */
    View btn_press_to_speak;

    /**
     * Recorder overlay that interprets touches on btn_press_to_speak and reports finished clips
     * through a callback.
     */
    EaseVoiceRecorderView voiceRecorderView;

    private EditText comment_content;// 描述内容

    private Button btn_submit;// 提交
    private View view_activity;// 活动选择

    private ImageView im_voice_plus;

    // 接受活动标题
    private TextView upload_activity;

    /**
     * 初始化控件
     */
    private void initView() {
        upload_location = (TextView) findViewById(R.id.upload_location);
        gridview_photos = (MyGridView) findViewById(R.id.gridview_photos);

        photoAdapter = new GridPhotoAdapter(this);
        gridview_photos.setAdapter(photoAdapter);

        gridview_photos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The cell at index bmp.size() is the add tile, so with two photos positions 0 and
                // 1 preview and position 2 opens the camera; external storage must be mounted for
                // the temp output file.
                if (position == bmp.size()) {
                    if (Environment.getExternalStorageState().equals(
                            Environment.MEDIA_MOUNTED))// 判断SD卡是否可用
                    {
                        doTakePhoto();
                    } else {
                        showToast("请检查是否安装了SD卡");
                    }
                } else {
                    ArrayList<String> imageSmalls = new ArrayList<>();
                    ArrayList<String> imageBigs = new ArrayList<>();
                    Intent intent = new Intent(DataUploadActivity.this, ImagePagerActivity.class);
                    for (String imagePath : drr) {
                        imageSmalls.add("file://" + imagePath);
                        imageBigs.add("file://" + imagePath);
                    }
                    intent.putStringArrayListExtra("imageSmall", imageSmalls);
                    intent.putStringArrayListExtra("imageBig", imageBigs);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            }
        });

        gridview_videos = (MyGridView) findViewById(R.id.gridview_videos);

        videoAdapter = new GridVideoAdapter(this);
        gridview_videos.setAdapter(videoAdapter);

        gridview_videos.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Same add-tile rule as photos: index videoPathList.size() launches the recorder,
                // whose result comes back under request code 100.
                if (position == videoPathList.size()) {
                    Intent intent = new Intent();
                    intent.setClass(DataUploadActivity.this, RecorderVideoActivity.class);
                    startActivityForResult(intent, 100);
                } else {
                    // Existing clips open in whatever external player handles video/mp4 for a file
                    // URI.
                    Intent it = new Intent(Intent.ACTION_VIEW);
                    Uri uri = Uri.fromFile(new File(videoPathList.get(position)));
                    it.setDataAndType(uri, "video/mp4");
                    startActivity(it);
                }
            }
        });

        list_voice = (MyListView) findViewById(R.id.list_voice);

        btn_press_to_speak = findViewById(R.id.btn_press_to_speak);
        voiceRecorderView = (EaseVoiceRecorderView) findViewById(R.id.voice_recorder);
        voiceRecorderView.bringToFront();
        im_voice_plus = (ImageView) findViewById(R.id.im_voice_plus);
        im_voice_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isPlus toggles the recorder entry: the first tap starts the rotation animation
                // and shows the press-to-speak button. The next tap clears the animation, which
                // setFillAfter would otherwise leave at its final frame, and hides the button.
                if (!isPlus) {
                    initTou();
                    isPlus = true;

                    btn_press_to_speak.setVisibility(View.VISIBLE);
                } else {
                    im_voice_plus.clearAnimation();
                    isPlus = false;
                    btn_press_to_speak.setVisibility(View.GONE);
                }
            }
        });

        voiceAdapter = new GridVoiceAdapter(this);
        list_voice.setAdapter(voiceAdapter);

        btn_press_to_speak.bringToFront();

        btn_press_to_speak.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // isPlaying and currentPlayListener are static, so any clip playing anywhere is
                // stopped before recording starts and playback never overlaps a new recording.
                if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayListener != null) {
                    // 如果正在播放语音，先停止播放
                    VoicePlayClickListener.currentPlayListener.stopPlayVoice();
                }

                // The touch result comes from the recorder view. On completion the path and length
                // are appended together, keeping voicePathList and voiceTimeList index-aligned for
                // GridVoiceAdapter.
                return voiceRecorderView.onPressToSpeakBtnTouch(v, event, new EaseVoiceRecorderView.EaseVoiceRecorderCallback() {

                    @Override
                    public void onVoiceRecordComplete(String voiceFilePath, int voiceTimeLength) {
                        voicePathList.add(voiceFilePath);
                        voiceTimeList.add(voiceTimeLength + "");
                        voiceAdapter.notifyDataSetChanged();
                    }
                });
            }
        });

        comment_content = (EditText) findViewById(R.id.comment_content);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank values are normalised to "" so every RequestBody.create call later gets a
                // non-null string.
                activityDec = comment_content.getText().toString().trim();
                // 非空判断
                if (StringHelper.isNullOrEmpty(activityDec))
                    activityDec = "";
                if (StringHelper.isNullOrEmpty(address))
                    address = "";
                if (StringHelper.isNullOrEmpty(longitude))
                    longitude = "";
                if (StringHelper.isNullOrEmpty(latitude))
                    latitude = "";
                if (StringHelper.isNullOrEmpty(partyId))
                    partyId = "";
                // 处理文本
                try {
                    // The description is URL-encoded as UTF-8 before sending; for example "a b"
                    // becomes "a+b". An empty string stays empty, so the later empty check still
                    // works.
                    activityDec = URLEncoder.encode(activityDec, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Checks run in order: address, activity, at least one thumbnail in thumbdrr, then
                // description. Only the first failing one is shown, and videos and voice are
                // optional.
                if (StringHelper.isNullOrEmpty(address))
                    showToast("请先获取地址");
                else if (StringHelper.isNullOrEmpty(activityId))
                    showToast("请选择一个活动");
                else if (thumbdrr.size() == 0)
                    showToast("拍点照片吧");
                else if (StringHelper.isNullOrEmpty(activityDec))
                    showToast("写点心得吧");
                else {
                    senduploadActivityDataReqReq();
                }
            }
        });

        view_activity = findViewById(R.id.view_activity);
        upload_activity = (TextView) findViewById(R.id.upload_activity);
        // Shows a prompt when no title arrived in the extras.
        upload_activity.setText(StringHelper.isNullOrEmpty(activityTitle) ? "请选择您正在参加的活动" : activityTitle);
        view_activity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The showAction extra tells OnlineReviewActivity it was opened for picking; the
                // pick returns under request code 200.
                Intent intent = new Intent(DataUploadActivity.this, OnlineReviewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("showAction", "DataUploadActivity");
                intent.putExtras(bundle);
                startActivityForResult(intent, 200);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * 选择活动返回
         */
        if (requestCode == 200 && data != null) {
            activityId = data.getStringExtra("activityId");
            activityTitle = data.getStringExtra("activityTitle");
            upload_activity.setText(activityTitle);
        }

        /**
         * 拍照返回，加载图片
         */
        if (requestCode == PHOTOHRAPH) {
            // Success is decided by whether the camera wrote into mTmpFile, not by resultCode. A
            // cancelled capture leaves the pre-created file empty, so nothing is added.
            if (mTmpFile.exists() && mTmpFile.length() > 0) {
                // filepath is the handoff field the runnable reads on its worker thread; the
                // loading dialog opened here is dismissed by handler when the runnable reports
                // back.
                filepath = mTmpFile.getAbsolutePath();
                drr.add(filepath);
                showLoadingDialog("正在加载本地图片请稍后...");
                new Thread(runnable).start();
            }
        }
        /**
         * 小视频返回
         */
        if (requestCode == 100 && data != null) {
            Uri uri = data.getParcelableExtra("uri");
            // Only the DATA column, the file path, is used; the duration value is read and
            // discarded.
            String[] projects = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION};
            Cursor cursor = getContentResolver().query(uri, projects, null, null, null);
            String filePath = null;
            if (cursor != null && cursor.moveToFirst()) {
                filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
            }
            if (cursor != null) {
                cursor.close();
            }

            // The thumbnail is written as a PNG named with the current time into the image
            // directory; kind 1 is MINI_KIND.
            File file = new File(PathUtil.getInstance().getImagePath(), "thvideo" + System.currentTimeMillis() + ".png");
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                Bitmap ThumbBitmap = ThumbnailUtils.createVideoThumbnail(filePath, 1);
                ThumbBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
                // All three video lists are appended only after the thumbnail is compressed and
                // the stream closed, so they keep equal length. On any exception the partial PNG
                // is deleted and nothing is added.
                videoPhotoList.add(file.getAbsolutePath());
                videobmp.add(ThumbBitmap);
                videoPathList.add(filePath);
            } catch (Exception e) {
                e.printStackTrace();
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception ignored) {
                    }
                }
                file.delete();
            }
            // The grid is refreshed whether or not a clip was added.
            videoAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 初始化顶部导航
     */
    private void initTopBar() {
        TextView titleTv = (TextView) findViewById(R.id.public_topTv);
        titleTv.setText("资料上传");
    }

    /**
     * Takes a View so it matches the signature a layout onClick attribute needs.
     */
    public void finishActivity(View v) {
        finishactivity();

    }

    /**
     * GridView图片适配器
     */
    public class GridPhotoAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public GridPhotoAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Counts the add tile while fewer than nine photos exist: three photos give four
            // cells, nine photos give nine cells and no add tile.
            if (bmp.size() < 9) {
                return bmp.size() + 1;
            } else {
                return bmp.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // sign fixes the position for the delete listener created below.
            final int sign = position;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.grid_item_post_photo, null);
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                holder.bt = (Button) convertView.findViewById(R.id.item_grida_bt);
                holder.bt.bringToFront();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position == bmp.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.icon_addpic_unfocused));
                holder.bt.setVisibility(View.GONE);
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.image.setImageBitmap(bmp.get(position));
                holder.bt.setVisibility(View.VISIBLE);
                holder.bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletion recycles the bitmap and removes the same index from bmp, drr
                        // and thumbdrr, relying on those lists being aligned. It deletes the
                        // original camera file, then rebuilds the grid; the thumbnail file itself
                        // is removed only in onDestroy.
                        bmp.get(sign).recycle();
                        bmp.remove(sign);
                        delFile(drr.get(sign));
                        drr.remove(sign);
                        thumbdrr.remove(sign);
                        gridviewInit();
                    }
                });
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
            public Button bt;
        }
    }

    /**
     * 刷新图片
     */
    public void gridviewInit() {
        // Replaces the adapter with a fresh instance and sets it on the grid, so every cell is
        // rebuilt and stale position-bound delete listeners are dropped.
        if (photoAdapter != null) {
            photoAdapter = null;
        }
        photoAdapter = new GridPhotoAdapter(this);
        gridview_photos.setAdapter(photoAdapter);
        photoAdapter.notifyDataSetChanged();
    }

    /**
     * @Description: 拍照
     */
    protected void doTakePhoto() {
        try {

            // The temp file is created before launching the camera because EXTRA_OUTPUT makes the
            // camera write the full image there; onActivityResult later checks its length.
            mTmpFile = multi_image_selector.utils.FileUtils.createTmpFile(this);

            Intent intent = new Intent();
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mTmpFile));
            startActivityForResult(intent, PHOTOHRAPH);
        } catch (ActivityNotFoundException ex) {
            showToast("没有发选择的照片");
        }


    }

    /**
     * 加载拍照得到的图片
     */

    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Runs on a worker thread started from onActivityResult and reads the filepath field
            // set just before start; results reach the UI thread only through handler.
            Bitmap bmap = getBimp(filepath);
            if (bmap != null) {
                handler.obtainMessage(PHOTO_ALBUM, bmap).sendToTarget();
            } else {
                handler.sendEmptyMessage(PHOTO_ALBUMF_f);
            }
        }
    };

    /**
     * Created during activity construction on the main thread, so handleMessage and posted
     * runnables run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case PHOTO_ALBUM:
                    // addThumbOnUi posted the thumbnail path to this same handler before this
                    // message was sent, so in FIFO order thumbdrr gains its entry before bmp does.
                    bmp.add((Bitmap) msg.obj);
                    dismissLoadingDialog();
                    photoAdapter.notifyDataSetChanged();
                    break;
                // Failure only dismisses the dialog and tells the user; bmp gets no entry.
                case PHOTO_ALBUMF_f:
                    dismissLoadingDialog();
                    showToast("图片加载失败");
                    photoAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };

    /**
     * 图片压缩
     */
    private Bitmap getBimp(String filename) {
        Bitmap bitmap = null;
        try {
            // An empty file yields null, which the runnable reports as a failure.
            if ((new File(filename)).length() == 0) {
            } else {
                bitmap = Bimp.revitionImageSize(filename);
                // The thumbnail name is the last path segment; for example "/sdcard/tmp/IMG_1.jpg"
                // gives "IMG_1.jpg". An existing file of that name in FileUtils' directory is
                // reused instead of being rewritten.
                String newfilename = filename.substring(filename.lastIndexOf("/") + 1, filename.length());
                if (FileUtils.isFileExist(newfilename)) {
                    addThumbOnUi(FileUtils.SDPATH + newfilename);
                } else {
                    FileUtils.saveBitmap(bitmap, newfilename);
                    addThumbOnUi(FileUtils.SDPATH + newfilename);
                }
            }
        } catch (Exception e) {
            // Exceptions are only printed; whatever bitmap was assigned before the failure is
            // still returned.
            e.printStackTrace();
        }
        return bitmap;
    }

    private void addThumbOnUi(final String path) {
        // getBimp runs off the UI thread, so thumbdrr is modified only through handler on the main
        // thread, the same thread that reads it in validation and upload.
        handler.post(new Runnable() {
            @Override
            public void run() {
                thumbdrr.add(path);
            }
        });
    }

    /**
     * 图片删除
     *
     * @param filepath
     */
    private void delFile(String filepath) {
        File f = new File(filepath);
        // The delete result is ignored; a missing file is skipped.
        if (f.exists()) {
            f.delete();
        }
    }

    // 关于地址
    // 百度定位客户端
    LocationClient mLocClient = null;
    // 经度，维度
    String longitude = "", latitude = "";
    //百度坐标搜索模块
    GeoCoder mSearch = null;
    //经度维度 对应的详细地址
    String address = "";

    /**
     * 监听函数，监听定位结果变化
     *
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(final BDLocation location) {
            // Each fix stores longitude and latitude as decimal strings, then asks for the
            // address; address itself is set later in the geocode callback.
            if (location != null) {
                longitude = location.getLongitude() + "";
                latitude = location.getLatitude() + "";
                // LatLng takes latitude first, then longitude.
                LatLng ptCenter = new LatLng(location.getLatitude(), location.getLongitude());
                mSearch.reverseGeoCode(new ReverseGeoCodeOption()
                        .location(ptCenter));

            }
        }
    }

    /**
     * Only reverse geocoding is used; the forward-geocode callback does nothing.
     */
    OnGetGeoCoderResultListener myOnGetGeoCodeResultListener = new OnGetGeoCoderResultListener() {

        @SuppressWarnings("deprecation")
        public void onGetGeoCodeResult(GeoCodeResult result) {
        }

        @SuppressWarnings("deprecation")
        public void onGetReverseGeoCodeResult(final ReverseGeoCodeResult result) {
            // On success the address is stored for upload and shown, and the location client is
            // stopped so no further fixes arrive.
            if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
                address = result.getAddress();
                upload_location.setText(result.getAddress());
                mLocClient.stop();
            } else {
                // On failure the label becomes a retry button that restarts location; address
                // keeps its previous value, initially "".
                upload_location.setText("获取当前地址失败");
                upload_location.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        upload_location.setText("正在获取地址中...");
                        mLocClient.start();
                    }
                });
                mLocClient.stop();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 停止定位
        if (mLocClient != null) {
            // Stops the location client and destroys the GeoCoder so neither delivers callbacks
            // after the activity is gone.
            mLocClient.stop();
        }
        if (mSearch != null) {
            mSearch.destroy();
        }
        // Drops pending loader messages and posted thumbnail runnables queued on handler.
        handler.removeCallbacksAndMessages(null);
        // Removes both thumbnail directories and every captured photo, video, video thumbnail and
        // voice file, whether or not the upload happened.
        FileUtils.deleteDir(FileUtils.SDPATH);
        FileUtils.deleteDir(FileUtils.defaultSDPATH);
        thumbdrr.clear();
        delFiles(drr);
        delFiles(videoPathList);
        delFiles(videoPhotoList);
        delFiles(voicePathList);
        if (VoicePlayClickListener.isPlaying && VoicePlayClickListener.currentPlayListener != null) {
            // 停止语音播放
            VoicePlayClickListener.currentPlayListener.stopPlayVoice();
        }
    }

    private void delFiles(List<String> list) {
        // Null or empty lists are skipped.
        if (list != null && list.size() > 0) {
            for (String f : list) {
                delFile(f);
            }
        }
    }

    /**
     * 拍照相关参数
     *
     */
    public List<Bitmap> bmp = new ArrayList<>();// 图片集合
    /**
     * Full-size camera photo paths, index-aligned with bmp and thumbdrr.
     */
    public ArrayList<String> drr = new ArrayList<>();// 本地路径
    /**
     * Compressed thumbnail paths; these, not the originals, are what gets uploaded as pictures.
     */
    public List<String> thumbdrr = new ArrayList<>();// 缩略图本地路径
    /**
     * Request code for the camera capture checked in onActivityResult.
     */
    int PHOTOHRAPH = 1001;// 拍照PICTURE
    private File mTmpFile;
    /**
     * Path of the most recent capture, handed to the loader runnable.
     */
    String filepath = "";

    /**
     * 视频相关参数
     *
     */
    public List<Bitmap> videobmp = new ArrayList<>();// 视频缩略图

    /**
     * Recorded video file paths; videoPhotoList holds the matching PNG thumbnail paths at the same
     * indexes.
     */
    private List<String> videoPathList = new ArrayList<>();
    private List<String> videoPhotoList = new ArrayList<>();

    /**
     * 视频展示Adapter
     */
    public class GridVideoAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public GridVideoAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Shows the add tile while fewer than four videos exist; with four, only the clips are
            // listed.
            if (videoPathList.size() < 4) {
                return videoPathList.size() + 1;
            } else {
                return videoPathList.size();
            }
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int sign = position;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.grid_item_post_photo, null);
                holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
                holder.bt = (Button) convertView.findViewById(R.id.item_grida_bt);
                holder.bt.bringToFront();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            if (position == videoPathList.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getResources(), R.drawable.icon_addpic_unfocused));
                holder.bt.setVisibility(View.GONE);
                if (position == 4) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                // Uses the thumbnail bitmap decoded in onActivityResult at the same index.
                holder.image.setImageBitmap(videobmp.get(sign));
                holder.bt.setVisibility(View.VISIBLE);
                holder.bt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the same index from all three video lists and deletes both the
                        // PNG and the video file before rebuilding the grid.
                        videobmp.get(sign).recycle();
                        videobmp.remove(sign);
                        delFile(videoPhotoList.get(sign));
                        delFile(videoPathList.get(sign));
                        videoPhotoList.remove(sign);
                        videoPathList.remove(sign);
                        gridvideoviewInit();
                    }
                });
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
            public Button bt;
        }
    }

    /**
     * 刷新视频
     */
    public void gridvideoviewInit() {
        if (videoAdapter != null) {
            videoAdapter = null;
        }
        // Rebuilds the video grid with a fresh adapter, like gridviewInit does for photos.
        videoAdapter = new GridVideoAdapter(this);
        gridview_videos.setAdapter(videoAdapter);
        videoAdapter.notifyDataSetChanged();
    }


    /**
     * 语音展示适配器
     */
    public class GridVoiceAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public GridVoiceAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // No add tile here; recording is started through btn_press_to_speak instead.
            return voicePathList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final int sign = position;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.listview_item_upload_voice, null);
                holder.bubble = convertView.findViewById(R.id.bubble);
                holder.iv_voice = (ImageView) convertView.findViewById(R.id.iv_voice);
                holder.tv_length = (TextView) convertView.findViewById(R.id.tv_length);
                holder.bt = (Button) convertView.findViewById(R.id.item_grida_bt);
                holder.bt.bringToFront();
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Visibility of the recorder entry is updated on every row bind: with four or more
            // clips the plus icon and record button are hidden. Below four the icon reappears
            // while the record button keeps its toggled state. No row is bound when the list is
            // empty.
            if (voicePathList.size() >= 4) {
                im_voice_plus.clearAnimation();
                im_voice_plus.setVisibility(View.GONE);
                btn_press_to_speak.setVisibility(View.GONE);
            } else {
                im_voice_plus.setVisibility(View.VISIBLE);
            }
            // A new play listener is built for each bind with this clip's path and this adapter.
            final VoicePlayClickListener voicePlayClickListener = new VoicePlayClickListener(holder.iv_voice, DataUploadActivity.this, voicePathList.get(sign), GridVoiceAdapter.this);
            // isPlaying is static, so while any clip plays every bound row shows the animated
            // icon.
            if (VoicePlayClickListener.isPlaying) {
                holder.iv_voice.setImageResource(R.anim.voice_from_icon);
                AnimationDrawable voiceAnimation = (AnimationDrawable) holder.iv_voice.getDrawable();
                voiceAnimation.start();
            } else {
                holder.iv_voice.setImageResource(R.drawable.ease_chatfrom_voice_playing);
            }

            holder.bubble.setOnClickListener(voicePlayClickListener);
            // Length is shown with a '' suffix; for example a recorded length of 5 displays as
            // 5''.
            holder.tv_length.setText(voiceTimeList.get(sign) + "''");
            holder.bt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops playback first if this row's clip is playing, then deletes the file
                    // and removes path and length at the same index.
                    if (voicePlayClickListener.isNeiPlaying) {
                        voicePlayClickListener.stopPlayVoice();
                    }
                    delFile(voicePathList.get(sign));
                    voicePathList.remove(sign);
                    voiceTimeList.remove(sign);
                    gridvoiceviewInit();
                }
            });

            return convertView;
        }

        public class ViewHolder {
            View bubble;
            ImageView iv_voice;
            TextView tv_length;

            public Button bt;
        }
    }

    /**
     * 刷新语音
     */
    public void gridvoiceviewInit() {
        if (voiceAdapter != null) {
            voiceAdapter = null;
        }
        // Rebuilds the voice list with a fresh adapter so position-bound listeners are recreated.
        voiceAdapter = new GridVoiceAdapter(this);
        list_voice.setAdapter(voiceAdapter);
        voiceAdapter.notifyDataSetChanged();
    }

    /**
     * Voice paths and lengths are appended together in the recorder callback and removed together
     * on delete, so they stay aligned.
     */
    private List<String> voicePathList = new ArrayList<>();
    private List<String> voiceTimeList = new ArrayList<>();

    /**
     * 动画插值器
     */
    LinearInterpolator lin = new LinearInterpolator();

    /**
     * 语音图标 通过动画技术完成 旋转
     */
    private void initTou() {
        Animation operatingAnim = AnimationUtils.loadAnimation(this,
                R.anim.voice_plus);
        // setFillAfter keeps the rotated frame after the animation ends, until the toggle calls
        // clearAnimation.
        operatingAnim.setFillAfter(true);
        operatingAnim.setInterpolator(lin);
        im_voice_plus.startAnimation(operatingAnim);
    }

    /**
     * 语音
     */
    private boolean isPlus = false;

    /**
     * 接口名称：uploadActivityDataReq 功能说明：提交活动参与评论
     */
    private String activityDec = "";
    String partyId = "";

    String activityId = "";
    String activityTitle = "";

    String userId = "";

    private void senduploadActivityDataReqReq() {
        // Without a network connection only a toast is shown and nothing is sent.
        if (isConnNet(this)) {
            Map<String, RequestBody> partPicMap = new HashMap<>();
            Map<String, RequestBody> partVideoMap = new HashMap<>();
            Map<String, RequestBody> partAudioMap = new HashMap<>();
            try {
                // Parts are keyed by index in their own maps, for example pic0, pic1, video0,
                // audio0. The pictures come from thumbdrr, the compressed copies.
                for (int i = 0; i < thumbdrr.size(); i++) {
                    RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), new File(thumbdrr.get(i)));
                    partPicMap.put("pic" + i, fileBody);
                }

                for (int i = 0; i < videoPathList.size(); i++) {
                    RequestBody fileBody = RequestBody.create(MediaType.parse("video/*"), new File(videoPathList.get(i)));
                    partVideoMap.put("video" + i, fileBody);
                }
                for (int i = 0; i < voicePathList.size(); i++) {
                    RequestBody fileBody = RequestBody.create(MediaType.parse("audio/*"), new File(voicePathList.get(i)));
                    partAudioMap.put("audio" + i, fileBody);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Text fields are sent as text/plain parts in the order the service method declares
            // them: version string resource, activityId, userId, address, longitude, latitude, the
            // encoded description, partyId and the fixed platform tag "android".
            RetrofitManager.getInstance().getPublicApiService()
                    .uploadActivityDataReq(
                            RequestBody.create(MediaType.parse("text/plain"), getResources().getString(R.string.versionIdentifiers)),
                            RequestBody.create(MediaType.parse("text/plain"), activityId),
                            RequestBody.create(MediaType.parse("text/plain"), userId),
                            RequestBody.create(MediaType.parse("text/plain"), address),
                            RequestBody.create(MediaType.parse("text/plain"), longitude),
                            RequestBody.create(MediaType.parse("text/plain"), latitude),
                            RequestBody.create(MediaType.parse("text/plain"), activityDec),  // 已编码的描述文本
                            RequestBody.create(MediaType.parse("text/plain"), partyId),
                            RequestBody.create(MediaType.parse("text/plain"), "android"), partPicMap, partVideoMap, partAudioMap)// 加入Map
                    .compose(TransformUtils.defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                            showLoadingDialog("正在上传中...");
                        }

                        @Override
                        public void onCompleted() {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissLoadingDialog();
                            showToast("网络连接异常");
                        }

                        @Override
                        public void onNext(JSONObject result) {
                            if (result != null) {
                                // Only status "100" counts as success and closes the screen.
                                // "200", "-100", any other value, a missing status or a null
                                // result all give the same failure toast.
                                String code = result.optString("status");
                                if (!StringHelper.isNullOrEmpty(code)
                                        && code.equals("100")) {
                                    showToast("上传成功");
                                    finishactivity();
                                } else if (!StringHelper.isNullOrEmpty(code)
                                        && code.equals("200")) {
                                    showToast("上传失败");
                                } else if (!StringHelper.isNullOrEmpty(code)
                                        && code.equals("-100")) {
                                    showToast("上传失败");
                                } else {
                                    showToast("上传失败");
                                }
                            } else {
                                showToast("上传失败");
                            }
                        }

                    });

        } else {
            showToast("请检查您的网络");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics page tracking is paired: started in onResume and ended in onPause under the
        // same page name.
        MobclickAgent.onPageStart("资料上传");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("资料上传");
        MobclickAgent.onPause(this);
    }
}
