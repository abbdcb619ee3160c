/*
 * Plays a course's courseware videos in a resizable pane above a three-tab pager, and handles
 * collect, thumbs-up, vote and share actions for the chosen courseware. Playback runs in a bound
 * VideoService: onStart binds it, and whichever of onServiceConnected and onSurfaceCreated runs
 * second posts OPEN_FILE. After that, the service's listener callbacks become messages for
 * `handler` on the main thread. A courseware is chosen by a broadcast to myReceiver, which saves
 * progress for the previous one and reopens the player with the new URI, or shows the course photo
 * for documents. Watched time is kept as start-end second segments in a PlayEffectiveTime store;
 * their complement from GetRangNum is drawn as red lines behind the seek bar and subtracted from
 * the duration to give the effective time. A second handler, mHandler, runs the controller
 * overlay, while gestures change the volume and the accelerometer switches orientation.
 */
package com.alvotia.dlpartyun.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hyphenate.util.DensityUtil;
import com.umeng.analytics.MobclickAgent;
import com.wxcily.xunplayer.player.VideoService;
import com.wxcily.xunplayer.player.VideoView;
import com.wxcily.xunplayer.player.utils.NetworkUtil;
import com.wxcily.xunplayer.player.utils.StorageUtils;
import com.wxcily.xunplayer.player.utils.StringUtils;
import com.wxcily.xunplayer.player.utils.ToastFactory;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.base.BaseFragment;
import com.alvotia.dlpartyun.bean.PlayEffectiveTime;
import com.alvotia.dlpartyun.bean.WatchHistoryTime;
import com.alvotia.dlpartyun.fragment.coursedetail.CourseBriefFragment;
import com.alvotia.dlpartyun.fragment.coursedetail.SelectCourseNumFragment;
import com.alvotia.dlpartyun.fragment.coursedetail.TestCoursewareFragment;
import com.alvotia.dlpartyun.fragment.coursedetail.ThumbupFragment;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.widget.powerimageview.PowerImageView;
import com.alvotia.dlpartyun.widget.toast.MyToast;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.GetRangNum;
import com.alvotia.dlpartyun.widget.utils.Network;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.widget.CenterLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * The activity is its own surface callback, player listener, touch listener, gesture listener and
 * accelerometer listener, so `this` is what videoView.initialize, the GestureDetector and the
 * SensorManager registrations receive.
 */
public class CourseDetailActivity extends BaseActivity implements View.OnClickListener, VideoView.SurfaceCallback, VideoService.PlayerListener, View.OnTouchListener, GestureDetector.OnGestureListener ,SensorEventListener {
    /**
     * Sources handed to videoService.initialize. OPEN_FILE reads element 0 and treats an empty
     * string as nothing to play, showing the course photo instead. parseIntent seeds it from
     * "coursewareFreePath", and myReceiver replaces it with the chosen courseware URI, or with
     * {""} for document types.
     */
    private String[] video_path;
    private String video_name;
    private String courseType = "";
    /**
     * Length in seconds from the "video_time" extra, default 0. attachMediaController passes it to
     * setVideoTime; a 0 leaves video_time_know false, so MSG_SHOW reads the duration from the
     * player instead.
     */
    private int video_time;
    private TextView tv_video_name;
    private TextView time_text;
    private TextView download_speed;
    private TextView mediacontroller_time_current;
    private TextView mediacontroller_time_total;
    /**
     * Message codes for `handler`, posted from VideoService callbacks and network subscribers so
     * that view updates run on the handler's thread. Together with the public and final codes
     * below they must stay distinct within that one switch. The MSG_* codes further down belong to
     * mHandler and form a separate space.
     */
    private static final int OPEN_FILE = 0;
    private static final int OPEN_START = 1;
    private static final int OPEN_SUCCESS = 2;
    private static final int OPEN_FAILED = 3;
    private static final int HW_FAILED = 4;
    private static final int BUFFER_START = 5;
    private static final int BUFFER_PROGRESS = 6;
    private static final int BUFFER_COMPLETE = 7;
    private static final int SEEK_START = 8;
    private static final int SEEK_COMPLETE = 9;
    private static final int BUFFER_UPDATE = 10;
    /**
     * Values stored in GESTURE_FLAG, where 0 means no mode chosen yet. onTouch resets it to 0 on
     * ACTION_UP, and onScroll picks a mode on the first scroll of a gesture.
     */
    private static final int GESTURE_MODIFY_PROGRESS = 1;
    private static final int GESTURE_MODIFY_VOLUME = 2;
    private LinearLayout loadingLayout;
    private TextView loadingMessage;
    private PowerImageView powerimageview_view;
    private VideoView videoView;
    private ImageButton back_button;
    private ImageButton play_button;
    /**
     * Codes posted to `handler` by the collect-state query, the history save and the network
     * checks; each has its own case in handler's switch.
     */
    public static final int COLLECTION_SUCCESS = 20;
    public static final int REQUEST_COLLECT_STATE_SUCCESS = 200;
    public static final int REQUEST_COLLECT_STATE_FAILED = 201;
    public static final int IS_COLLECT_TRUE = 202;
    public static final int IS_COLLECT_FALSE = 203;
    public static final int REQUEST_SUCCESS = 211;
    public static final int NETWORK_ERROR = 2001;
    public static final int REQUEST_FAILED = 221;
    /**
     * Although these are instance fields, they are final with constant initialisers, so Java
     * accepts them as case labels in handler's switch alongside the static codes.
     */
    public final int IS_THUMBUP_TRUE = 220;
    public final int IS_THUMBUP_FALSE = 230;
    public final int THUMBUP_SUCCESS = 240;
    /**
     * Target duration from the "task_standard" extra. When it is non-empty, the first tab gets a
     * different title and a share result sets the task flags in Constants. REQUEST_SUCCESS also
     * parses it with Integer.valueOf, so it must be numeric.
     */
    String taskStandard = "";// 任务标准时长
    private SeekBar seekBar;
    /**
     * Together with surfaceCreated and serviceConnected, this forms the start-up handshake:
     * OPEN_FILE is posted by whichever of onSurfaceCreated and onServiceConnected runs second.
     * created also gates isInitialized and the stop work in onPause and onStop.
     */
    private boolean created = false;
    private boolean surfaceCreated = false;
    private boolean serviceConnected = false;
    ImageView shareBtn =null;
    private ImageButton play_quan_button;
    private boolean isInitController;
    private CenterLayout video_root;
    /**
     * Id of the courseware whose history save last returned status "100"; it is taken from the id
     * the request was built with. REQUEST_SUCCESS stores it in the local history instead of the
     * current courseWareId.
     */
    private String courseWareId = "";
    private String saveCourseWareId="";
    private String coursewareUri = "";
    private String coursewareName = "";
    private String userID = "";
    private String secrect = "";
    /**
     * "0" or "1" for not collected or collected. sendCollectReq sends the current value, and
     * showCollectSuccessView flips it on success, so the request carries the state from before the
     * click.
     */
    public String collectionType = "0";
    private ImageView btnCollect;
    private TextView course_name ;
    private String courseName = "";
    private String courseId = "";
    private String planId = "";
    /**
     * Launch extras read by parseIntent. They are reused as the arguments of the three fragments
     * and as the extras of the share activity, and myReceiver reads "historytime" from them once.
     */
    private Bundle bundle = null;
    /**
     * Free-courseware id and path from the extras; parseIntent makes them the initial courseware
     * id and video source.
     */
    private String coursewareFreeId = "";
    private String coursewareFreePath = "";
    private String coursePhoto;
    /**
     * Local watch-history store; REQUEST_SUCCESS inserts a row into it after the server accepts a
     * history save.
     */
    private WatchHistoryTime watchhistorytime = new WatchHistoryTime();
    private MyToast myToast;
    /**
     * Display metrics; initView replaces this object with the resources' metrics, which
     * onConfigurationChanged refreshes in place.
     */
    DisplayMetrics dm;
    ImageView returnImage;
    RelativeLayout videoLayout;
    /**
     * Alert dialog built once by initBuyDialog and then reused; its buttons send their clicks back
     * to onClick.
     */
    Dialog dialogBuy;
    View dialogBuyView;
    Button dialogBuyConfirm = null;
    Button dialogBuyCancel = null;
    String[] piecesStrArray;
    /**
     * Current width and height of the video area in pixels, which setVideoLayout passes to the
     * VideoView. Portrait uses the full width and two fifths of the screen height; landscape uses
     * the whole screen. Both are set in initView and onConfigurationChanged.
     */
    private int dangqianwith = 0;
    private int dangqianheight = 0;
    /**
     * Counts BUFFER_PROGRESS polls that found the buffer below 100. It is only ever incremented,
     * so the hint toast at the fourth poll appears at most once per activity instance.
     */
    private int loadLayoutOpearCount = 0;
    /**
     * From "iswifitixing". When true and the device is not on Wi-Fi, initWifi shows the alert
     * dialog during onCreate.
     */
    boolean isWifi =false;
    /**
     * Passed unchanged to videoService.initialize with every open of the video.
     */
    boolean offline =false;
    String curWifiIpAddress = "";
    String customId ="";
    /** 用户实际观看时长 */
    int playTimeByUser = 0;
    /** 用户实际有效观看时长 */
    int playEffectiveTime = 0;
    /**
     * Watched ranges joined with commas as "start-end" seconds, e.g. "0-100,300-400".
     * getNotWatchPieces and saveEffectiveTime rebuild it from the store, and both expect it to be
     * cleared first.
     */
    String userWacthedStrPieces = "";
    /**
     * Individual "start-end" watched ranges, collected before they are joined into
     * userWacthedStrPieces.
     */
    List<String> pieceLists = new ArrayList<String>();
    private PlayEffectiveTime ePlaytime = new PlayEffectiveTime();
    /**
     * seekBarWidth is the seek bar's width in pixels, and bites is the pixels per second of video.
     * For example, 1080 px over a 600 s video gives 1.8, so the unwatched range 100-200 is drawn
     * from x=180 to x=360.
     */
    float seekBarWidth = 0;
    float bites = 0;
    int screenHeight = 0;
    /**
     * Set by seek-bar drags, progress gestures, onPause and the share result. The next MSG_SHOW
     * that reads the duration clears it instead of refreshing the watched data.
     */
    boolean isSeekBarDrag = false;
    /**
     * Number of MSG_SHOW passes that read the duration from the player. At 0, initWatchedData is
     * used; later passes first close the open segment and then use initWatchedData2. SEEK_COMPLETE
     * refreshes watched data only when the count is above 0.
     */
    int myCount = 0;
    /**
     * Once initWatchedData2 sets this, no new effective-time segments are inserted and open ones
     * are no longer updated.
     */
    boolean isWatchFinished = false;
    /**
     * Paint reused by createViewBitmap for the red lines that mark unwatched ranges.
     */
    Paint mLinePaint = new Paint();
    /**
     * Hardware decoding flag from the "hwcoder" extra. HW_FAILED clears it and re-initialises the
     * VideoView, and later opens and bindings pass the new value.
     */
    private boolean Ishwcoder;
    public String thumbupType = "0";
    /**
     * From the "network" extra, default true. When true, startPlayer refuses to start without
     * connectivity, SEEK_START shows the loading layout, and onNetWorkError reacts.
     */
    private boolean network;
    private VideoService videoService;
    private AudioManager audiomanager;
    /**
     * Overlays shown during volume or progress gestures and hidden again on ACTION_UP.
     */
    private RelativeLayout gesture_volume_layout, gesture_progress_layout;
    private TextView geture_tv_volume_percentage, geture_tv_progress_time;
    private ImageView gesture_iv_player_volume, gesture_iv_progress, seek_no_iv;
    /**
     * Lets only the first onScroll of a gesture choose the gesture mode.
     */
    private boolean firstScroll;
    private int GESTURE_FLAG = 0;
    private float startDis;
    /**
     * Playback position in milliseconds to resume from. onPause and onStop capture it, and onStart
     * and the share result reopen the video there.
     */
    private long startpos;
    private PointF startPoint = new PointF();
    // Animation definition
    private Animation animSlideInBottom, animSlideOutBottom, animSlideInTop, animSlideOutTop;
    private ImageView thumbup_button;
    private ImageView vote_button;
    private ImageView gravity_switch;
    /**
     * True means the accelerometer listener is off; the gravity_switch click toggles it. It starts
     * false because OPEN_SUCCESS registers the listener.
     */
    private boolean isGravitySwitch = false;
    /**
     * Tab titles, which are also MyPagerAdapter's page titles and page count. initView swaps the
     * first title when taskStandard is set, before the adapter is created.
     */
    private String[] titles = new String[]{"目录","简介","赞"} ;
    /**
     * The pager and its cached fragments; MyPagerAdapter creates the fragments lazily.
     */
    ViewPager courseViewPager;
    SelectCourseNumFragment selectFragment;
    TestCoursewareFragment testFragment;
    CourseBriefFragment briefFrament;
    ThumbupFragment thumbupFragment;
    /**
     * Reused intent for the history-refresh broadcast sent after a successful history save.
     */
    Intent historyFinishVideo = new Intent();
    private TabLayout tabLayout;
    /**
     * From the selection broadcast; "1" shows the vote button in place of the collect button.
     */
    private String ifVote = "0";
    /**
     * Milliseconds captured by saveEffectiveTime. It is sent in seconds as playTime, and stored in
     * milliseconds in the local history on REQUEST_SUCCESS.
     */
    private long currentPosition;
    /**
     * The receivers and the sensor manager are set up before the possible early return, so
     * onDestroy, which unregisters them unconditionally, finds them in place. parseIntent runs
     * before initView because the view setup reads taskStandard and courseName. Playback is not
     * opened here: onStart binds VideoService, and the surface/service handshake posts OPEN_FILE.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction(
                "com.std.wky.COURSEWARE");
        registerReceiver(myReceiver, filter);
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.alvotia.unload");
        registerReceiver(unLoadReceiver, filter1);
        initGravitySensorManager();
        try {
            // When getAndroidOSVersion() is not 26 and the Vitamio library check returns false,
            // set-up stops before any layout is inflated. An exception thrown by the check is
            // swallowed, and set-up continues.
            if (getAndroidOSVersion() != 26 && !LibsChecker.checkVitamioLibs(this)) {
                return;
            }
        } catch (Exception e) {
        }
        StorageUtils.getOwnCacheDirectory(getApplicationContext(), "dlpartyun/Cache/VIDEO");
        // Makes the hardware volume keys act on the music stream, the same stream the vertical
        // volume gesture changes.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_course_detail);
        dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Kept for the stroke width of the unwatched-range lines, which is screenHeight / 256 in
        // integer arithmetic; e.g. 1920 gives 7 px.
        screenHeight = dm.heightPixels;
        parseIntent(getIntent());
        myToast = MyToast.getInstance();
        created = true;
        // No service is bound yet, so isInitialized() is false and initWifi can only build and
        // show the dialog.
        initWifi();
        initView();
        initVideoTopAndBot();
        initGestureView();
        // Sent as deviceIP with every watch-history save.
        curWifiIpAddress = Network.getLocalIpAddress(this);
    }

    /**
     * Only looks up the accelerometer. Registration happens in OPEN_SUCCESS and through the
     * gravity switch, and unregistration in onDestroy, the switch and myReceiver.
     */
    private void initGravitySensorManager() {
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    /**
     * Rebuilds watched-time state from the PlayEffectiveTime store. It clears the accumulators,
     * asks getNotWatchPieces for the unwatched ranges, and keeps them in notpiecesList for the
     * seek-bar overlay. playEffectiveTime becomes the duration in seconds minus the unwatched
     * total; e.g. a 600 s video with watched 0-100 and 300-400 has unwatched ranges summing to
     * 400, giving 200. Nothing happens without a user id.
     */
    private void initWatchedData() {
        if (!StringHelper.isNullOrEmpty(userID)) {
            // 看过的时长
            watchTotalTime = 0;
            pieceLists.clear();
            playEffectiveTime = 0;
            notpiecesList.clear();
            userWacthedStrPieces = "";
            playEffectiveLists = ePlaytime.getAllDatas(CourseDetailActivity.this, userID, courseWareId);
            String[] notWatchArray = getNotWatchPieces(playEffectiveLists);
            int totalNotWatch = 0;
            // An empty GetRangNum result splits into a one-element array holding "", so the
            // single-element branch also covers no ranges. In either branch, an empty entry ends
            // the method with playEffectiveTime still 0 and isWatchedAll unchanged.
            if (notWatchArray.length != 1) {
                for (int i = 0; i < notWatchArray.length; i++) {
                    if (notWatchArray[i].length() == 0) {
                        return;
                    }
                    notpiecesList.add(notWatchArray[i]);
                    int lineIndex = notWatchArray[i].indexOf("-");
                    String startValueNot = notWatchArray[i].substring(0, lineIndex);
                    String endValueNot = notWatchArray[i].substring(lineIndex + 1, notWatchArray[i].length());
                    int startValue = Integer.valueOf(startValueNot);
                    int endValue = Integer.valueOf(endValueNot);
                    // Math.abs stops a reversed range from lowering the total here, while the
                    // single-range branch below keeps the sign.
                    int minus = Math.abs(endValue - startValue);
                    totalNotWatch += minus;
                }
            } else {
                if (notWatchArray[0].length() == 0) {
                    return;
                }
                notpiecesList.add(notWatchArray[0]);
                int lineIndex = notWatchArray[0].indexOf("-");
                String startValueNot = notWatchArray[0].substring(0, lineIndex);
                String endValueNot = notWatchArray[0].substring(lineIndex + 1, notWatchArray[0].length());
                int startValue = Integer.valueOf(startValueNot);
                int endValue = Integer.valueOf(endValueNot);
                int minus = endValue - startValue;
                totalNotWatch += minus;
            }
            // The video counts as fully watched only when nothing remains unwatched and the
            // duration is positive. For example, a duration of 600 with 0 unwatched gives
            // watchTotalTime 600 and sets isWatchedAll.
            if (totalNotWatch >= 0) {
                playEffectiveTime = (int) (video_total_time / 1000 - totalNotWatch);
                watchTotalTime = playEffectiveTime;
                if (video_total_time / 1000 == watchTotalTime && watchTotalTime > 0) {
                    isWatchedAll = true;
                }
            } else if (totalNotWatch < 0) {
                playEffectiveTime = (int) (video_total_time / 1000);
                isWatchedAll = true;
            }
        }
    }

    /**
     * Same computation as initWatchedData, used by MSG_SHOW after its first pass. It also sets
     * isWatchFinished, which stops recording. In the negative-total case it leaves
     * playEffectiveTime at 0 instead of the full duration.
     */
    private void initWatchedData2() {
        if (!StringHelper.isNullOrEmpty(userID)) {
            // 看过的时长
            watchTotalTime = 0;
            pieceLists.clear();
            playEffectiveTime = 0;
            notpiecesList.clear();
            userWacthedStrPieces = "";
            playEffectiveLists = ePlaytime.getAllDatas(CourseDetailActivity.this, userID, courseWareId);
            String[] notWatchArray = getNotWatchPieces(playEffectiveLists);
            int totalNotWatch = 0;
            if (notWatchArray.length != 1) {
                for (int i = 0; i < notWatchArray.length; i++) {
                    if (notWatchArray[i].length() == 0) {
                        return;
                    }
                    notpiecesList.add(notWatchArray[i]);
                    int lineIndex = notWatchArray[i].indexOf("-");
                    String startValueNot = notWatchArray[i].substring(0, lineIndex);
                    String endValueNot = notWatchArray[i].substring(lineIndex + 1, notWatchArray[i].length());
                    int startValue = Integer.valueOf(startValueNot);
                    int endValue = Integer.valueOf(endValueNot);
                    int minus = Math.abs(endValue - startValue);
                    totalNotWatch += minus;
                }
            } else {
                if (notWatchArray[0].length() == 0) {
                    return;
                }
                notpiecesList.add(notWatchArray[0]);
                int lineIndex = notWatchArray[0].indexOf("-");
                String startValueNot = notWatchArray[0].substring(0, lineIndex);
                String endValueNot = notWatchArray[0].substring(lineIndex + 1, notWatchArray[0].length());
                int startValue = Integer.valueOf(startValueNot);
                int endValue = Integer.valueOf(endValueNot);
                int minus = endValue - startValue;
                totalNotWatch += minus;
            }
            if (totalNotWatch >= 0) {
                playEffectiveTime = (int) (video_total_time / 1000 - totalNotWatch);
                watchTotalTime = playEffectiveTime;
                if (video_total_time / 1000 == watchTotalTime && watchTotalTime > 0) {
                    isWatchFinished = true;
                    isWatchedAll = true;
                }
            } else if (totalNotWatch < 0) {
                isWatchFinished = true;
                isWatchedAll = true;
            }
        }
    }

    /**
     * Reads the stored segments into pieceLists and watchTotalTime and joins them into
     * userWacthedStrPieces. It then asks GetRangNum for the complementary ranges over the duration
     * in seconds and returns them split on commas. It appends to shared fields, so callers clear
     * them first.
     */
    private String[] getNotWatchPieces(List<PlayEffectiveTime> list) {
        for (int i = 0; i < list.size(); i++) {
            int startValue = Integer.valueOf(list.get(i).getBeginTime());
            // A segment without an end time counts as ending at 0, giving a range such as "120-0"
            // and a negative contribution to watchTotalTime.
            int endValue = Integer.valueOf(StringHelper.isNullOrEmpty(list.get(i).getEndTime()) ? "0" : list.get(i).getEndTime());
            pieceLists.add(startValue + "-" + endValue);// 看过的时间段

            int minus = endValue - startValue;
            watchTotalTime += minus;
        }
        // Puts commas between entries only, e.g. ["0-100","300-400"] becomes "0-100,300-400".
        for (int i = 0; i < pieceLists.size(); i++) {
            if (i < pieceLists.size() - 1) {
                userWacthedStrPieces += pieceLists.get(i) + ",";
            } else if (i == pieceLists.size() - 1) {
                userWacthedStrPieces += pieceLists.get(i);
            }
        }
        // 没看过的时间段
        String notWatch = "";
        // With no stored segments, the watched list becomes "0-0" before GetRangNum is called;
        // both branches then make the same call.
        if (userWacthedStrPieces.equals("")) {
            userWacthedStrPieces = "0-0";
            notWatch = GetRangNum.getNum(userWacthedStrPieces, String.valueOf(video_total_time / 1000));
        } else {
            notWatch = GetRangNum.getNum(userWacthedStrPieces, String.valueOf(video_total_time / 1000));
        }
        // 没看过的时间段分段
        String[] notWatchArray = notWatch.split(",");
        return notWatchArray;
    }

    /**
     * Shows the network alert when the Wi-Fi reminder extra is set and the device is not on Wi-Fi,
     * pausing playback first if a player is open.
     */
    private void initWifi() {
        if (isWifi && !Network.isWifi(this)) {
            initBuyDialog("当前不在wifi环境下\n快去设置您的网络吧！");
            if (isInitialized()) {
                doPauseResume();
            }
            dialogBuy.show();
        }
    }

    /**
     * Binds the controller views and their listeners. It runs from attachMediaController on every
     * OPEN_SUCCESS, and isInitController is what lets gestures, taps and BUFFER_UPDATE touch these
     * views.
     */
    private void initMediaControllerView() {
        back_button = (ImageButton) findViewById(R.id.back_button);
        play_button = (ImageButton) findViewById(R.id.play_button);
        tv_video_name = (TextView) findViewById(R.id.tv_video_name);
        time_text = (TextView) findViewById(R.id.time_text);
        download_speed = (TextView) findViewById(R.id.download_speed);
        mediacontroller_time_current = (TextView) findViewById(R.id.time_current);
        mediacontroller_time_total = (TextView) findViewById(R.id.time_total);
        seekBar = (SeekBar) findViewById(R.id.seekbar);
        play_button.setOnClickListener(onClickListener);
        back_button.setOnClickListener(onClickListener);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        isInitController = true;
        seek_no_iv = (ImageView) findViewById(R.id.seek_no_iv);
        // Layout changes can fire repeatedly, so bitx limits the overlay redraw to once per reset.
        // SEEK_COMPLETE, MSG_SHOW's watched-data refresh and orientation changes clear bitx to
        // request a new drawing at the current width.
        seekBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // 在此测量seekbar的长度
                seekBarWidth = v.getWidth();// seekBar长度
                if (!bitx) {
                    seek_no_iv.setImageBitmap(null);// 清空之前画的未看时段
                    // Float division, so a duration of 0 seconds gives Infinity instead of
                    // throwing an exception.
                    bites = (float) seekBarWidth / (float) (video_total_time / 1000);// 每秒对应的像素宽度
                    Bitmap bitmap = createViewBitmap(seek_no_iv, v.getWidth(), v.getHeight());
                    seek_no_iv.setImageBitmap(bitmap);
                    // Keeps the seek bar drawn above the overlay image that shares its area.
                    seekBar.bringToFront();
                    bitx = true;
                }
            }
        });
    }

    /**
     * 坐标处理
     * View => Bitmap[canvas]
     */
    public Bitmap createViewBitmap(View v, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        mLinePaint.setColor(Color.RED); //画笔颜色
        mLinePaint.setAntiAlias(true);// 抗锯齿
        mLinePaint.setStrokeWidth((screenHeight / 256));// 线宽
        for (int i = 0; i < notpiecesList.size(); i++) {
            String tem01 = notpiecesList.get(i);
            int indexLine = tem01.indexOf("-");
            String startValueNot = tem01.substring(0, indexLine);
            String endValueNot = tem01.substring(indexLine + 1, tem01.length());
            int startValue = Integer.valueOf(startValueNot);
            int endValue = Integer.valueOf(endValueNot);
            canvas.drawLine(startValue * bites, height / 2 + 5, endValue * bites, height / 2 + 5, mLinePaint);
        }
        v.draw(canvas);
        return bitmap;
    }

    /**
     * Wires the tabs, pager, buttons and video area. The portrait video box is the full width by
     * two fifths of the screen height, e.g. 1080x1920 gives 1080x768. The same size goes to the
     * CenterLayout, the outer layout, the surface holder and dangqianwith/dangqianheight.
     */
    private void initView() {
        dm = getResources().getDisplayMetrics();
        courseViewPager = (ViewPager) findViewById(R.id.viewpager_course_detail);
        tabLayout = (TabLayout)findViewById(R.id.tabLayout);
        if(!StringHelper.isNullOrEmpty(taskStandard)){
            titles = new String[]{"计划","简介","赞"} ;
        }
        for (int i = 0; i < titles.length; i++) {
            tabLayout.addTab(tabLayout.newTab().setText(titles[i]));
        }
        courseViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
        // A limit equal to the page count keeps all three fragments alive while the user switches
        // tabs.
        courseViewPager.setOffscreenPageLimit(titles.length);// 缓存页面数量
        tabLayout.setupWithViewPager(courseViewPager);
        returnImage = (ImageView) findViewById(R.id.imageview_course_detail_return);
        returnImage.setOnClickListener(this);
        shareBtn = (ImageView)findViewById(R.id.btn_share_else_platform);
        shareBtn.setOnClickListener(this);
        getWindow().setBackgroundDrawable(null);
        loadingLayout = (LinearLayout) findViewById(R.id.loading);
        loadingMessage = (TextView) findViewById(R.id.loading_message);
        powerimageview_view = (PowerImageView) findViewById(R.id.powerimageview_view);
        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setLongClickable(true);
        videoView.setOnTouchListener(this);
        // Passes the activity as both surface callback and player listener; Ishwcoder chooses
        // hardware or software rendering.
        videoView.initialize(this, this, Ishwcoder);
        play_quan_button = (ImageButton) findViewById(R.id.play_quan_button);
        play_quan_button.setOnClickListener(this);
        video_root = (CenterLayout) findViewById(R.id.video_root);
        int mSurfaceViewWidth = dm.widthPixels;
        int mSurfaceViewHeight = dm.heightPixels;
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.width = mSurfaceViewWidth;
        lp.height = mSurfaceViewHeight * 2 / 5;
        dangqianwith = mSurfaceViewWidth;
        dangqianheight = mSurfaceViewHeight * 2 / 5;
        videoLayout = (RelativeLayout) findViewById(R.id.layout_);
        video_root.setLayoutParams(lp);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dangqianwith, dangqianheight);
        videoLayout.setLayoutParams(params);
        SurfaceHolder holder = videoView.getHolder();
        holder.setFixedSize(lp.width, lp.height);
        play_quan_button.setImageResource(R.drawable.video_large);
        btnCollect =(ImageView) findViewById(R.id.collection_button);
        btnCollect.setOnClickListener(this);
        course_name = (TextView)findViewById(R.id.course_name);
        course_name.setText(courseName);
        gravity_switch = (ImageView)findViewById(R.id.gravity_switch);
        gravity_switch.setOnClickListener(this);
        gravity_switch.setVisibility(View.GONE);
        thumbup_button = (ImageView)findViewById(R.id.thumbup_button);
        thumbup_button.setOnClickListener(this);
        vote_button =(ImageView) findViewById(R.id.vote_button);
        vote_button.setOnClickListener(this);
        // When getAndroidOSVersion() returns 26, the built-in player is hidden and the course
        // photo stays visible; myReceiver then hands type "0" videos to an external viewer.
        if(getAndroidOSVersion() == 26){
            powerimageview_view.setVisibility(View.VISIBLE);
            setVideoLoadingLayoutVisibility(View.GONE);
            video_root.setVisibility(View.GONE);
        }
    }

    /** 获取收藏状态 */
    public String getCollectionType() {
        // Read by showCollectSuccessView and showCollectFiled to word the result toast.
        return collectionType;
    }

    /**
     * Sets the not-collected state and broadcasts a refresh of the collection list;
     * setButtonStateTrue does the same for the collected state.
     */
    public void setButtonStateFalse() {
        btnCollect.setSelected(false);
        collectionType = "0";
        Intent refreshMyCollec = new Intent();
        refreshMyCollec.setAction("com.std.mycollection.refresh");
        sendBroadcast(refreshMyCollec);
    }

    public void setButtonStateTrue() {
        btnCollect.setSelected(true);
        collectionType = "1";
        Intent refreshMyCollec = new Intent();
        refreshMyCollec.setAction("com.std.mycollection.refresh");
        sendBroadcast(refreshMyCollec);
    }

    /**
     * Routes clicks from the activity-level buttons and the alert dialog. Collect, share, vote and
     * thumbs-up first require a logged-in user, otherwise opening LoginActivity with flag 4. They
     * then require a selected courseware.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.collection_button:// 收藏
                if(StringHelper.isNullOrEmpty(userID)){
                    showToast("请先登录~");
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", 4);
                    openActivity(LoginActivity.class, bundle);
                    return;
                }
                if (!StringHelper.isNullOrEmpty(courseWareId)) {
                    sendCollectReq(courseWareId);
                } else {
                    showToast("请选择播放课件");
                }
                break;
            case R.id.imageview_course_detail_return:// 课程详情
                BackDown();
                break;
            case R.id.play_button:// 播放暂停
                show();
                doPauseResume();
                break;
            // Leaving fullscreen sets isGravityh, which blocks the sensor's landscape branches
            // until the portrait branch clears it.
            case R.id.play_quan_button:// 大小全屏切换
                if (!isQuan) {
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    play_quan_button.setImageResource(R.drawable.video_small);
                    isQuan = true;
                } else {
                    if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    play_quan_button.setImageResource(R.drawable.video_large);
                    isQuan = false;
                    isGravityh = true;
                }
                break;
            // isGravitySwitch true means the listener is off. This branch turns it back on and
            // re-seeds isGravity or isGravityh from the requested orientation.
            case R.id.gravity_switch:// 重力感应开关
                if (isGravitySwitch) {
                    sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                    gravity_switch.setBackgroundResource(R.drawable.kai);
                    isGravitySwitch = false;
                    if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                        isGravity = true;
                    } else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                        isGravityh = false;
                    }
                } else {
                    sensorManager.unregisterListener(this, sensor);
                    gravity_switch.setBackgroundResource(R.drawable.guan);
                    isGravitySwitch = true;
                }
                break;
            case R.id.btn_share_else_platform:// 分享别的平台
                if(StringHelper.isNullOrEmpty(userID)){
                    showToast("请先登录~");
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", 4);
                    openActivity(LoginActivity.class, bundle);
                    return;
                }
                if(StringHelper.isNullOrEmpty(courseWareId)){
                    showToast("亲，您还没有选择课件哦~");
                }else{
                    // Only course types "0" and "1" can be shared. The courseware id is added to
                    // the launch bundle, and the share screen returns through onActivityResult
                    // with request code 1.
                    if ("0".equals(courseType) || "1".equals(courseType)) {
                        Intent intent = new Intent(this, ShareVideoActivity.class);
                        bundle.putString("courseWareId", courseWareId);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
                    } else {
                        showToast("抱歉~文档类型的课件暂不支持分享~");
                    }
                }
                break;
            case R.id.vote_button: //投票
                if(StringHelper.isNullOrEmpty(userID)){
                    showToast("请先登录~");
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", 4);
                    openActivity(LoginActivity.class, bundle);
                    return;
                }
                if(!StringHelper.isNullOrEmpty(courseWareId)){
                    sendVoteReq(courseWareId);
                }else{
                    showToast("请选择播放课件");
                }
                break;
            case R.id.thumbup_button: // 点赞
                if(StringHelper.isNullOrEmpty(userID)){
                    showToast("请先登录~");
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", 4);
                    openActivity(LoginActivity.class, bundle);
                    return;
                }
                if(!StringHelper.isNullOrEmpty(courseWareId)){
                    sendThumbupReq(courseWareId);
                }else{
                    showToast("请选择播放课件");
                }
                break;
            case R.id.btn_dialog_cancel:
                dialogBuy.dismiss();
                break;
            // Closes the dialog, then opens the system wireless settings screen through an
            // explicit component name.
            case R.id.btn_dialog_confirm:
                dialogBuy.dismiss();
                Intent mIntent = new Intent();
                ComponentName comp = new ComponentName("com.android.settings",
                        "com.android.settings.WirelessSettings");
                mIntent.setComponent(comp);
                mIntent.setAction("android.intent.action.VIEW");
                startActivity(mIntent);
                break;
            default:
                break;
        }
    }

    /**
     * A share that returns result code 2 for request 1 reopens the video at startpos. It marks the
     * state as paused so SEEK_COMPLETE refreshes watched data, and clears isPlay so buffering may
     * resume playback. When a task target is set, it flags the subtask as done and the task list
     * for refresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && resultCode == 2) {
            if (isInitialized()) {
                videoService.initialize(CourseDetailActivity.this, video_path, startpos, Ishwcoder, offline, video_name);
                isCurPause = true;
                isSeekBarDrag = true;
                isPlay = false;
                if(!StringHelper.isNullOrEmpty(taskStandard)) {
                    // 分享课件完成继续任务提醒
                    Constants.isFinishSubtask = true;
                    Constants.isRefreshTask = true;
                }
            }
        }
    }

    /**
     * Shows the controller after returning from the background and clears isPlay so
     * onBufferComplete may resume playback.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (isInitialized()) {
            show();
            isPlay = false;
        }
    }
    /**
     * When the service is bound and a player is open, this reopens the video at startpos and shows
     * the controller, since onPause stopped it. Otherwise, except when getAndroidOSVersion()
     * returns 26, it binds VideoService with the hardware-decoding flag.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (isInitialized() && serviceConnected) {
            videoService.initialize(CourseDetailActivity.this, video_path, startpos, Ishwcoder, offline, video_name);
            show();
            isPlay = false;
        }
        if (getAndroidOSVersion() != 26 && !serviceConnected) {
            Intent serviceIntent = new Intent(this, VideoService.class);
            serviceIntent.putExtra("isHWCoder", Ishwcoder);
            bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }
    /**
     * Shows the controller if a player is open but paused, and starts analytics page tracking.
     * Clearing isPlay lets playback resume after buffering.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isInitialized() && !isPlaying()) {
            show();
        }
        isPlay = false;
        MobclickAgent.onPageStart("视频播放");
        MobclickAgent.onResume(this);
    }
    /**
     * Stops playback and remembers the position in startpos. isCurPause makes the next seek
     * completion refresh watched data, and isPlay stops onBufferComplete from restarting playback
     * while the activity is in the background.
     */
    @Override
    public void onPause() {
        super.onPause();
        isCurPause = true;
        isSeekBarDrag = true;
        if (created) {
            if (isInitialized() && videoService != null && videoService.isPlaying()) {
                stopPlayer();
                startpos = videoService.getCurrentPosition();
            }
            isPlay = true;
            MobclickAgent.onPageEnd("视频播放");
            MobclickAgent.onPause(this);
        }
    }
    /**
     * Repeats onPause's stop, which acts only if playback was restarted between the two callbacks.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (created) {
            if (isInitialized() && videoService != null && videoService.isPlaying()) {
                stopPlayer();
                startpos = videoService.getCurrentPosition();
            }
        }
    }
    /**
     * Marks Constants.videoIsCanceled, unbinds and releases the player, and cancels pending
     * controller and buffer-poll messages. It also undoes the receiver and sensor registrations.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        myToast = null;
        Constants.videoIsCanceled = true;
        if (serviceConnected) {
            unbindService(serviceConnection);
        }
        if (isInitialized()) {
            release();
        }
        mediacontrollerRelease();
        handler.removeMessages(BUFFER_PROGRESS);
        unregisterReceiver(myReceiver);
        unregisterReceiver(unLoadReceiver);
        sensorManager.unregisterListener(this, sensor);
    }
    /**
     * Releases the player and its context on the service; onDestroy calls this only while
     * isInitialized() holds.
     */
    private void release() {
        if (videoService != null) {
            videoService.release();
            videoService.releaseContext();
        }
    }
    /**
     * Sends the current collectionType for the courseware. Status "100" flips the local state
     * through showCollectSuccessView. Any other outcome, including an error or no network, shows a
     * failure toast worded by the unchanged state.
     */
    public void sendCollectReq(final String courseWareid) {
        courseWareId = courseWareid;
        if (isConnNet(this)) {
            RetrofitManager.getInstance().getPublicApiService().sendCollectReq(initCollectParams(userID, courseWareId, collectionType, "android"))
                    .compose(TransformUtils.defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            showCollectFiled();
                        }

                        @Override
                        public void onNext(JSONObject result) {
                            if (result != null) {
                                String code = result.optString("status");
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    // The button is selected first, and showCollectSuccessView
                                    // then sets the final selected state from collectionType.
                                    btnCollect.setSelected(true);
                                    showCollectSuccessView();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    showCollectFiled();
                                } else {
                                    showCollectFiled();
                                }
                            } else {
                                showCollectFiled();
                            }
                        }
                    });
        } else {
            showCollectFiled();
        }
    }
    /**
     * Words the failure by the state before the request: "0" means the attempt was to collect,
     * otherwise to uncollect.
     */
    private void showCollectFiled() {
        if (getCollectionType().equals("0")) {
            showToast("收藏失败");
        } else {
            showToast("取消收藏失败");
        }
    }

    /**
     * On success the state flips: "0" becomes collected and "1" becomes not collected, each with a
     * toast and a refresh broadcast.
     */
    private void showCollectSuccessView() {
        if (getCollectionType().equals("0")) {
            showToast("收藏成功");
            setButtonStateTrue();
        } else {
            showToast("取消收藏成功");
            setButtonStateFalse();
        }
    }

    /** 收藏请求参数 */
    private String initCollectParams(String userId, String coursewareId, String collectionType, String mobileType) {
        // Builds the JSON request body as a string; a JSONException is printed, and whatever was
        // built so far is returned.
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("coursewareId", coursewareId);
            object.put("collectionType", collectionType);
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
    /**
     * Reads the launch extras into fields before any view exists. A free courseware path becomes
     * the only video source; otherwise the source is {""}, and OPEN_FILE shows the course photo
     * until myReceiver supplies a URI. A free courseware id becomes courseWareId and is written
     * back as "coursewareId" into the bundle, which the fragments receive, and into the intent.
     */
    private void parseIntent(Intent i) {
        video_time = i.getIntExtra("video_time", 0);
        Ishwcoder = i.getBooleanExtra("hwcoder", false);
        network = i.getBooleanExtra("network", true);
        video_name = "百元哥";
        startpos = 0;
        bundle = i.getExtras();
        if (bundle != null) {
            userID = bundle.getString("userId");
            secrect = bundle.getString("secrect");
            customId = bundle.getString("customerId");
            taskStandard = bundle.getString("task_standard");
            courseName = bundle.getString("courseName");
            coursewareFreeId = bundle.getString("coursewareFreeId");
            coursewareFreePath = bundle.getString("coursewareFreePath");
            courseId = bundle.getString("courseId");
            planId = bundle.getString("planId");
            coursePhoto = bundle.getString("coursePhoto");
            isWifi = bundle.getBoolean("iswifitixing");
            offline = bundle.getBoolean("offline");
        }
        if (StringHelper.isNullOrEmpty(coursewareFreePath)) {
            video_path = new String[] { "" };
        } else {
            video_name = "免费课件";
            video_path = new String[] { coursewareFreePath };
        }
        if (!StringHelper.isNullOrEmpty(coursewareFreeId)) {
            courseWareId = coursewareFreeId;
            bundle.putString("coursewareId", courseWareId);
            i.putExtra("coursewareId", courseWareId);
        }
    }
    /**
     * One half of the start-up handshake: OPEN_FILE is sent now only if the service is already
     * connected; otherwise onServiceConnected sends it.
     */
    @Override
    public void onSurfaceCreated(SurfaceHolder holder) {
        surfaceCreated = true;
        if (serviceConnected) {
            handler.sendEmptyMessage(OPEN_FILE);
        }
    }
    /**
     * Re-applies the current box size and the player's aspect ratio whenever the surface changes.
     */
    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (videoService != null) {
            setVideoLayout();
        }
    }
    /**
     * Stops a playing video when its surface is destroyed, since it no longer has a display to
     * render to.
     */
    @Override
    public void onSurfaceDestroyed(SurfaceHolder holder) {
        if (videoService != null && videoService.isInitialized()) {
            if (videoService.isPlaying()) {
                videoService.stop();
            }
        }
    }
    /**
     * Asks the server whether the current courseware is collected and thumbed up. Results come
     * back as messages to `handler`, which set both buttons and type strings. Request errors are
     * dropped without a message; without a network, NETWORK_ERROR is posted.
     */
    public void sendCourseIsCollection() {
        if (!StringHelper.isNullOrEmpty(userID)){
            if (isConnNet(this)) {
                RetrofitManager.getInstance().getPublicApiService().sendCourseIsCollection(initIsCollectParams(userID, courseWareId, "android"))
                        .compose(TransformUtils.defaultSchedulers())
                        .subscribe(new Subscriber<JSONObject>() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(JSONObject result) {
                                if (result != null) {
                                    String code = result.optString("status");
                                    if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                        JSONObject resultObject = result.optJSONObject("result");
                                        boolean isCollected = resultObject.optBoolean("isCollection");
                                        boolean isThumbuped = resultObject.optBoolean("isThumbup");
                                        if (isCollected) {
                                            handler.sendEmptyMessage(IS_COLLECT_TRUE);
                                        } else {
                                            handler.sendEmptyMessage(IS_COLLECT_FALSE);
                                        }
                                        if (isThumbuped) {
                                            handler.sendEmptyMessage(IS_THUMBUP_TRUE);
                                        } else {
                                            handler.sendEmptyMessage(IS_THUMBUP_FALSE);
                                        }
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                        handler.sendEmptyMessage(REQUEST_COLLECT_STATE_FAILED);
                                    } else {
                                        handler.sendEmptyMessage(REQUEST_COLLECT_STATE_FAILED);
                                    }
                                } else {
                                    handler.sendEmptyMessage(REQUEST_COLLECT_STATE_FAILED);
                                }
                            }
                        });
            } else {
                handler.sendEmptyMessage(NETWORK_ERROR);
            }
        }
    }
    /**
     * JSON body for the collect/thumbs-up state query, built the same way as the other request
     * bodies.
     */
    public String initIsCollectParams(String userId, String coursewareId, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("coursewareId", coursewareId);
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
    /**
     * Finishes the activity with a left slide, showing a long toast first when a message is given.
     */
    private void Exit(String message) {
        if (message != null) {
            ToastFactory.getLongToast(this, message).show();
        }
        finish();
        overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
    }
    /**
     * True only after onCreate completed set-up, the service is bound and the service reports an
     * opened player. The playback getters, stopPlayer and startPlayer all check it.
     */
    private boolean isInitialized() {
        return created && videoService != null && videoService.isInitialized();
    }
    /**
     * Applied on OPEN_SUCCESS: a 3 MB buffer, the service's quality setting 16, no deinterlacing
     * and full volume on both channels, followed by the current layout.
     */
    private void loadPlayerConfig() {
        if (isInitialized()) {
            videoService.setBuffer(3 * 1024 * 1024); // 3M
            videoService.setVideoQuality(16);
            videoService.setDeinterlace(false);
            videoService.setVolume(1.0f, 1.0f);
            if (videoView != null && isInitialized()) {
                setVideoLayout();
            }
        }
    }
    /**
     * Requires a non-null videoService; each caller checks for it before calling.
     */
    private void setVideoLayout() {
        videoView.setVideoLayout(dangqianwith, dangqianheight, videoService.getVideoAspectRatio());
    }
    /**
     * The other half of the start-up handshake. A disconnect clears videoService, so isInitialized
     * turns false.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            videoService = ((VideoService.LocalBinder) service).getService();
            serviceConnected = true;
            if (surfaceCreated) {
                handler.sendEmptyMessage(OPEN_FILE);
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            serviceConnected = false;
            videoService = null;
        }
    };
    /**
     * Main-thread dispatcher. Player callbacks such as onOpenSuccess and onBufferStart, and the
     * network subscribers, post codes here so that view changes happen on the thread that created
     * the handler.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Attaches the listener and surface, then opens video_path at startpos if the
                // service has no open player and a path exists. Otherwise, including when a player
                // is already open, the course photo replaces the video area.
                case OPEN_FILE:
                    videoService.setPlayerListener(CourseDetailActivity.this);
                    if (videoView != null) {
                        videoService.setDisplay(videoView.getHolder());
                    }
                    if (!videoService.isInitialized() && !StringHelper.isNullOrEmpty(video_path[0])) {
                        videoService.initialize(CourseDetailActivity.this, video_path, startpos, Ishwcoder, offline, video_name);
                    } else {
                        powerimageview_view.setVisibility(View.VISIBLE);
                        Constants.setDefaultImageurl(CourseDetailActivity.this, powerimageview_view, coursePhoto);
                        returnImage.setVisibility(View.VISIBLE);
                        returnImage.bringToFront();
                        setVideoLoadingLayoutVisibility(View.GONE);
                        video_root.setVisibility(View.GONE);
                    }
                    break;
                // Course types "1" and "2" are handled as documents, so the course photo is shown
                // instead of the loading layout.
                case OPEN_START:
                    if (!"1".equals(courseType) && !"2".equals(courseType)) {
                        setVideoLoadingLayoutMessage(getResources().getString(R.string.player_loading));
                        setVideoLoadingLayoutVisibility(View.VISIBLE);
                        powerimageview_view.setVisibility(View.GONE);
                        video_root.setVisibility(View.VISIBLE);
                    } else {
                        powerimageview_view.setVisibility(View.VISIBLE);
                        setVideoLoadingLayoutVisibility(View.GONE);
                        video_root.setVisibility(View.GONE);
                    }
                    break;
                // Starts playback, binds and shows the controller, registers the accelerometer
                // listener and shows its switch. It then fetches the collect/thumbs-up state when
                // both a user and a courseware are known.
                case OPEN_SUCCESS:
                    loadPlayerConfig();
                    setVideoLoadingLayoutVisibility(View.GONE);
                    powerimageview_view.setVisibility(View.GONE);
                    video_root.setVisibility(View.VISIBLE);
                    videoService.start();
                    attachMediaController();
                    sensorManager.registerListener(CourseDetailActivity.this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
                    gravity_switch.setVisibility(View.VISIBLE);
                    // 判断当前课件是否被收藏
                    if (!StringHelper.isNullOrEmpty(userID) && !StringHelper.isNullOrEmpty(courseWareId)) {
                        sendCourseIsCollection();
                    }
                    break;
                case OPEN_FAILED:
                    powerimageview_view.setVisibility(View.VISIBLE);
                    setVideoLoadingLayoutVisibility(View.GONE);
                    video_root.setVisibility(View.GONE);
                    break;
                // Hardware rendering failed, so decoding falls back to software and the VideoView
                // is re-initialised with the cleared flag.
                case HW_FAILED:
                    if (videoService != null) {
                        Ishwcoder = false;
                        videoView.initialize(CourseDetailActivity.this, CourseDetailActivity.this, Ishwcoder);
                    }
                    break;
                // Shows the loading layout and starts a 1-second poll of the buffer fill level.
                case BUFFER_START:
                    setVideoLoadingLayoutVisibility(View.VISIBLE);
                    handler.sendEmptyMessageDelayed(BUFFER_PROGRESS, 1000);
                    updatePausePlay();
                    break;
                // Each poll below 100 % updates the percentage text, keeps the player stopped and
                // re-posts itself. For example, the fourth poll, about 4 s into buffering, shows
                // the hint toast.
                case BUFFER_PROGRESS:
                    if (videoService.getBufferProgress() >= 100) {
                        setVideoLoadingLayoutVisibility(View.GONE);
                    } else {
                        loadLayoutOpearCount++;
                        if (loadLayoutOpearCount == 4 && myToast != null) {
                            myToast.showToast(CourseDetailActivity.this, "亲，暂停会让它缓冲下吧~", R.drawable.sad);
                        }
                        loadingMessage.setText("已加载 " + (int) videoService.getBufferProgress() + "%");
                        handler.sendEmptyMessageDelayed(BUFFER_PROGRESS, 1000);
                        stopPlayer();
                    }
                    break;
                // percent was stored by onBufferUpdate just before this message was posted.
                case BUFFER_UPDATE:
                    if (isInitController) {
                        seekBar.setSecondaryProgress(percent);
                    }
                    break;
                // Ends the poll loop that BUFFER_START began.
                case BUFFER_COMPLETE:
                    setVideoLoadingLayoutVisibility(View.GONE);
                    handler.removeMessages(BUFFER_PROGRESS);
                    updatePausePlay();
                    break;
                // Network playback covers the seek with the loading layout; local playback starts
                // at once.
                case SEEK_START:
                    if (network) {
                        setVideoLoadingLayoutMessage(getResources().getString(R.string.player_loading));
                        setVideoLoadingLayoutVisibility(View.VISIBLE);
                    } else {
                        startPlayer();
                    }
                    break;
                // If the player was paused or dragged and MSG_SHOW has run at least once, watched
                // data is refreshed. The overlay is then flagged for redraw and playback resumes.
                // Unless recording has ended, a new effective-time segment is inserted, starting
                // at the landing second, with the duration in seconds.
                case SEEK_COMPLETE:
                    if (isCurPause) {
                        if (myCount > 0) {
                            initWatchedData();
                        }
                        isCurPause = false;
                    }
                    bitx = false;
                    setVideoLoadingLayoutVisibility(View.GONE);
                    startPlayer();
                    if (!isWatchedAll && !isWatchFinished) {
                        ePlaytime.insertPlayEffectiveTime(CourseDetailActivity.this, userID, courseWareId, getCurrentPosition() / 1000 + "", getDuration() / 1000 + "");
                    }
                    break;
                // These cases mirror sendCourseIsCollection's outcomes and keep each button's
                // selected state and type string in step.
                case REQUEST_COLLECT_STATE_FAILED:
                    showToast("获取课件收藏/点赞状态异常~");
                    break;
                case IS_COLLECT_TRUE:
                    btnCollect.setSelected(true);
                    collectionType = "1";
                    break;
                case IS_COLLECT_FALSE:
                    btnCollect.setSelected(false);
                    collectionType = "0";
                    break;
                case IS_THUMBUP_TRUE:
                    thumbup_button.setSelected(true);
                    thumbupType = "1";
                    break;
                case IS_THUMBUP_FALSE:
                    thumbup_button.setSelected(false);
                    thumbupType = "0";
                    break;
                // Posted by saveWatchHistory on success. When a task target is set, it broadcasts
                // the subtask-finish action. It then stores the history row locally with the saved
                // courseware id, the position in milliseconds, the server's viewDate and the
                // current time, and broadcasts a history refresh.
                case REQUEST_SUCCESS:
                    if (!StringHelper.isNullOrEmpty(taskStandard)) {
                        // Integer.valueOf throws NumberFormatException for a non-numeric
                        // taskStandard.
                        if (Integer.valueOf(taskStandard) <= playEffectiveTime) { // 有效观看时长达到任务标准时长
                            taskFinishSubtask.setAction("com.std.subtask.finish");
                            taskFinishSubtask.putExtra("isFinishSubtask", true);
                            sendBroadcast(taskFinishSubtask);
                        }
                        taskFinishSubtask.setAction("com.std.subtask.finish");
                        taskFinishSubtask.putExtra("isFinishSubtask", true);
                        sendBroadcast(taskFinishSubtask);
                    }
                    watchhistorytime.insertArea(CourseDetailActivity.this, userID, courseId, saveCourseWareId, currentPosition + "", time, (StringUtils.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss")));
                    Log.e("time", watchhistorytime.isEmptyWithAreaDatabase(CourseDetailActivity.this) + userID + courseId + saveCourseWareId + " coursewareUri = " + coursewareUri + " " + currentPosition + time);
                    historyFinishVideo.setAction("com.std.history.finish");
                    sendBroadcast(historyFinishVideo);
                    break;
                case REQUEST_FAILED:
                    break;
                case NETWORK_ERROR:
                    showToast("网络错误，请您稍后再试");
                    break;
                case COLLECTION_SUCCESS:
                    btnCollect.setSelected(true);
                    break;
                case THUMBUP_SUCCESS:
                    thumbup_button.setSelected(true);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * isCurPause is set by a pause or share return and consumed by SEEK_COMPLETE; percent holds
     * the last buffer percentage from onBufferUpdate.
     */
    boolean isCurPause = false;
    int percent = 0;
    /**
     * Shows the download rate only while playing, e.g. 256 becomes "256 KB/s".
     */
    @Override
    public void onDownloadRateChanged(int kbPerSec) {
        if (isInitialized() && videoService.isPlaying()) {
            setDownLoadSpeed(String.format("%d KB/s", kbPerSec));
        }
    }



    /**
     * watchTotalTime sums stored segment lengths in seconds, then holds the effective time.
     * playEffectiveLists is the last read from the store, and notpiecesList holds the unwatched
     * "start-end" ranges drawn on the seek bar. isWatchedAll stops recording once the whole video
     * counts as watched.
     */
    int watchTotalTime = 0;// 看过的总时长
    List<PlayEffectiveTime> playEffectiveLists = new ArrayList<PlayEffectiveTime>();
    List<String> notpiecesList = new ArrayList<String>();
    boolean isWatchedAll = false;

    /**
     * Hides the loading layout through the handler, and resumes playback unless the player is
     * already playing or isPlay says the activity was paused.
     */
    @Override
    public void onBufferComplete() {
        handler.sendEmptyMessage(BUFFER_COMPLETE);
        if (videoService != null) {
            if (!videoService.isPlaying() && !isPlay) {
                startPlayer();
            }
        }
    }

    /**
     * Stores the percentage for BUFFER_UPDATE, which applies it as the seek bar's secondary
     * progress.
     */
    @Override
    public void onBufferUpdate(int p) {
        percent = p;
        handler.sendEmptyMessage(BUFFER_UPDATE);

    }
    /**
     * Stops playback while the buffer refills; BUFFER_PROGRESS keeps it stopped until the fill
     * level reaches 100.
     */
    @Override
    public void onBufferStart() {
        handler.sendEmptyMessage(BUFFER_START);
        stopPlayer();
    }
    @Override
    public void onHWRenderFailed() {
        handler.sendEmptyMessage(HW_FAILED);
    }
    @Override
    public void onVideoSizeChanged(int width, int height) {
        if (videoService != null) {
            setVideoLayout();
        }
    }
    @Override
    public void onOpenStart() {
        handler.sendEmptyMessage(OPEN_START);
    }
    @Override
    public void onOpenSuccess() {
        handler.sendEmptyMessage(OPEN_SUCCESS);
    }
    @Override
    public void onOpenFailed() {
        handler.sendEmptyMessage(OPEN_FAILED);
    }
    /**
     * Stops through the service only when a player is open.
     */
    private void stopPlayer() {
        if (isInitialized()) {
            videoService.stop();
        }
    }
    /**
     * For network playback, a missing connection shows a long toast instead of starting.
     */
    private void startPlayer() {
        if (isInitialized()) {
            if (network) {
                if (NetworkUtil.isAvailable(CourseDetailActivity.this)) {
                    videoService.start();
                } else {
                    ToastFactory.getLongToast(CourseDetailActivity.this, getString(R.string.player_network_eror)).show();
                }
            } else {
                videoService.start();
            }
        }
    }
    /**
     * Closes the open effective-time segment at the full duration in seconds, unless recording has
     * ended.
     */
    @Override
    public void onPlaybackComplete() {
        if (!isWatchedAll && !isWatchFinished) {
            ePlaytime.updataPlayEffectiveTime(CourseDetailActivity.this, userID, courseWareId, getDuration() / 1000 + "");
        }
    }
    /**
     * Only network playback reacts: a toast, a stop if playing, and the controller shown so the
     * user can retry.
     */
    @Override
    public void onNetWorkError() {
        if (network) {
            ToastFactory.getLongToast(this, getString(R.string.player_network_eror)).show();
            if (isInitialized() && videoService.isPlaying()) {
                stopPlayer();
            }
            show();
        }
    }
    @Override
    public void onSeekComplete() {
        handler.sendEmptyMessage(SEEK_COMPLETE);
    }
    private void setVideoLoadingLayoutVisibility(int visibility) {
        loadingLayout.setVisibility(visibility);
    }
    private void setVideoLoadingLayoutMessage(String message) {
        loadingMessage.setText(message);
    }
    private void attachMediaController() {
        initMediaControllerView();
        updatePausePlay();
        setVideoName(video_name);
        setVideoTime(video_time);
        show();
    }

    /**
     * ACTION_UP ends a gesture, so the mode and both overlays are reset before the detector sees
     * the event.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // reset the process modify flag
        if (event.getAction() == MotionEvent.ACTION_UP) {
            GESTURE_FLAG = 0;
            gesture_volume_layout.setVisibility(View.INVISIBLE);
            gesture_progress_layout.setVisibility(View.INVISIBLE);
        }
        return gestureDetector.onTouchEvent(event);

    }
    // 视频底部
    private final int MSG_SHOW = 11;
    private final int MSG_HIDE = 22;
    private final int MSG_UPDATE_PLAY_TIME = 33;
    private final int MSG_UPDATE_SEEK_BAR = 44;
    private final int MSG_TIME_TICK = 55;
    RelativeLayout videoTopView = null;
    RelativeLayout videoBottomView = null;
    boolean isHide = false; // true 为隐藏
    /**
     * Click handler for the controller's play and back buttons. When a player is open, stopped and
     * at its end, play reopens the source from position 0 instead of resuming.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.play_button:// 播放暂停
                    // 播放已到末尾时重新从头播放
                    if (isInitialized() && getCurrentPosition() == getDuration() && !isPlaying()) {
                        videoService.initialize(CourseDetailActivity.this, video_path, 0, Ishwcoder, offline, video_name);
                    } else {
                        show();
                        doPauseResume();
                    }
                    break;
                case R.id.back_button:// 返回
                    BackDown();
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Lets setDownLoadSpeed make the view visible just once.
     */
    private boolean download_speed_show=false;
    /**
     * Both bars start hidden; MSG_SHOW slides them in.
     */
    private void initVideoTopAndBot() {
        videoBottomView = (RelativeLayout) findViewById(R.id.videoview_bottomlayout);
        videoTopView = (RelativeLayout) findViewById(R.id.videoview_toplayout);
        videoBottomView.setVisibility(View.GONE);// 下面消失
        videoTopView.setVisibility(View.GONE);
        /* 初始化动画 */
        initAnim();
    }

    /**
     * Only animSlideOutBottom has a listener. MSG_HIDE starts it on the top bar, and its end hides
     * both bars.
     */
    private void initAnim() {
        animSlideOutBottom = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
        animSlideOutTop = AnimationUtils.loadAnimation(this, R.anim.slide_out_top);
        animSlideInBottom = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        animSlideInTop = AnimationUtils.loadAnimation(this, R.anim.slide_in_top);

        // 设置动画监听
        animSlideOutBottom.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                videoBottomView.setVisibility(View.GONE);// 下面消失
                videoTopView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Resizes the video area when the orientation changes. Landscape fills the screen; portrait
     * returns to the full width by two fifths of the height, e.g. 1080x1920 gives 1080x768. bitx
     * is cleared so the overlay is redrawn at the new seek-bar width, and the title's limit
     * changes between 30 and 8 ems. The fullscreen window flag is set in both cases.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            bitx = false;
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int mSurfaceViewWidth = dm.widthPixels;
            int mSurfaceViewHeight = dm.heightPixels;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.width = mSurfaceViewWidth;
            lp.height = mSurfaceViewHeight;
            dangqianwith = mSurfaceViewWidth;
            dangqianheight = mSurfaceViewHeight;
            video_root.setLayoutParams(lp);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mSurfaceViewWidth, mSurfaceViewHeight);
            videoLayout.setLayoutParams(params);
            SurfaceHolder holder = videoView.getHolder();
            holder.setFixedSize(lp.width, lp.height);
            tv_video_name.setMaxEms(30);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            bitx = false;
            tv_video_name.setMaxEms(8);
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            int mSurfaceViewWidth = dm.widthPixels;
            int mSurfaceViewHeight = dm.heightPixels;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            lp.width = mSurfaceViewWidth;
            lp.height = mSurfaceViewHeight * 2 / 5;
            dangqianwith = mSurfaceViewWidth;
            dangqianheight = mSurfaceViewHeight * 2 / 5;
            video_root.setLayoutParams(lp);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mSurfaceViewWidth, mSurfaceViewHeight * 2 / 5);
            videoLayout.setLayoutParams(params);
            SurfaceHolder holder = videoView.getHolder();
            holder.setFixedSize(lp.width, lp.height);
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Swaps the play button icon to match the player state.
     */
    public void updatePausePlay() {
        if (isPlaying()) {
            play_button.setImageResource(R.drawable.player_mediacontroller_pause);
        } else {
            play_button.setImageResource(R.drawable.player_mediacontroller_play);
        }
    }

    /**
     * This and the two getters below return false or 0 when no player is open.
     */
    public boolean isPlaying() {
        return isInitialized() ? videoService.isPlaying() : false;
    }

    public long getDuration() {
        return isInitialized() ? videoService.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return isInitialized() ? videoService.getCurrentPosition() : 0;
    }

    /**
     * SEEK_START is posted only with an open player, but videoService.seekTo is called regardless,
     * so videoService must be non-null. The seek completes through onSeekComplete and
     * SEEK_COMPLETE.
     */
    public void seekTo(long pos) {
        if (isInitialized()) {
            handler.sendEmptyMessage(SEEK_START);
        }
        videoService.seekTo(pos);
    }

    public void stop() {
        if (isInitialized()) {
            stopPlayer();
        }
    }

    public void start() {
        if (isInitialized()) {
            startPlayer();
        }
    }

    /**
     * Every caller's controller display goes through mHandler's MSG_SHOW.
     */
    public void show() {
        mHandler.sendEmptyMessage(MSG_SHOW);
    }

    public void setVideoName(String name) {
        tv_video_name.setText(name);
    }

    // video_total_time
    private boolean video_time_know = false;
    /**
     * Duration in milliseconds, used for seek-bar scaling, overlay drawing and watched-time sums.
     * It comes from video_time or, when that is 0, is re-read from the player on each show.
     */
    private long video_total_time = 0;

    /**
     * A value of 0 leaves the duration unknown; otherwise, e.g., 90 becomes 90000 ms and the total
     * is displayed.
     */
    public void setVideoTime(int seconds) {
        if (seconds != 0) {
            video_time_know = true;
            video_total_time = seconds * 1000L;
            mediacontroller_time_total.setText(StringUtils.generateMinutesTime(video_total_time));
        }
    }

    public void setDownLoadSpeed(String name) {
        download_speed.setText(name);
        // 为了只调用一次View.VISIBLE
        if (!download_speed_show) {
            download_speed.setVisibility(View.VISIBLE);
            download_speed_show = true;
        }
    }


    /**
     * Drives the controller overlay. MSG_SHOW slides the bars in and starts three 1-second loops
     * for the clock, position text and seek bar, and MSG_HIDE stops them. A show cancels a pending
     * hide and schedules a new one 4000 ms later.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW:
                    // While the length is unknown, each show re-reads it from the player and
                    // refreshes the watched-time state. From the second pass on, it first closes
                    // the open segment at the current second. A pending drag or pause flag skips
                    // one refresh and is cleared.
                    if (!video_time_know) {
                        video_total_time = getDuration();
                        mediacontroller_time_total.setText(StringUtils.generateMinutesTime(video_total_time));
                        // 当seekbar没有拖动
                        if (!isSeekBarDrag) {
                            if (!isWatchedAll && !isWatchFinished) {
                                if (myCount > 0) {
                                    ePlaytime.updataPlayEffectiveTime(CourseDetailActivity.this, userID, courseWareId, getCurrentPosition() / 1000 + "");
                                }
                                if (myCount == 0) {
                                    initWatchedData();
                                } else {
                                    initWatchedData2();
                                }
                                bitx = false;
                            }
                        } else {
                            isSeekBarDrag = false;
                        }
                        myCount++;
                    }
                    // Runs the slide-in only when the bars are hidden, so repeated shows do not
                    // restart it.
                    if (!isshow) {
                        videoBottomView.startAnimation(animSlideInTop);// 上面出现
                        videoTopView.startAnimation(animSlideInBottom);
                    }
                    isshow = true;
                    updatePausePlay();
                    // cancel previous remove handler
                    mHandler.removeMessages(MSG_HIDE);
                    // 启动时间显示
                    mHandler.sendEmptyMessage(MSG_TIME_TICK);
                    // 启动播放时间更新
                    mHandler.sendEmptyMessage(MSG_UPDATE_PLAY_TIME);
                    // 启动进度条更新
                    mHandler.sendEmptyMessage(MSG_UPDATE_SEEK_BAR);
                    // hide controller after sometime
                    mHandler.sendEmptyMessageDelayed(MSG_HIDE, 4000);
                    videoBottomView.setVisibility(View.VISIBLE);// 底部出现
                    videoTopView.setVisibility(View.VISIBLE);
                    break;
                case MSG_HIDE:
                    isshow = false;
                    isDraging = false;
                    // 关闭时间显示
                    mHandler.removeMessages(MSG_TIME_TICK);
                    // 关闭播放时间更新
                    mHandler.removeMessages(MSG_UPDATE_PLAY_TIME);
                    // 关闭进度条更新
                    mHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
                    videoBottomView.startAnimation(animSlideOutTop);
                    videoTopView.startAnimation(animSlideOutBottom);
                    break;
                // Skipped while dragging, so the drag preview time stays visible.
                case MSG_UPDATE_PLAY_TIME:
                    if (!isDraging) {
                        long currentPosition = getCurrentPosition();
                        mediacontroller_time_current.setText(StringUtils.generateTime(currentPosition));
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_PLAY_TIME, 1000);
                    break;
                // Scales the position to the bar's range; e.g. max 1000 and 150000 ms of 600000 ms
                // give 250. The catch absorbs the ArithmeticException thrown while
                // video_total_time is still 0.
                case MSG_UPDATE_SEEK_BAR:
                    if (!isDraging) {
                        try {
                            long position = getCurrentPosition();
                            long pos = seekBar.getMax() * position / video_total_time;
                            seekBar.setProgress((int) pos);
                        } catch (Exception e) {
                        }
                    }
                    mHandler.sendEmptyMessageDelayed(MSG_UPDATE_SEEK_BAR, 1000);
                    break;
                case MSG_TIME_TICK:
                    time_text.setText(StringUtils.currentTimeString());
                    mHandler.sendEmptyMessageDelayed(MSG_TIME_TICK, 1000);
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Removes all five mHandler codes, so no overlay loop keeps running after onDestroy.
     */
    public void mediacontrollerRelease() {
        mHandler.removeMessages(MSG_SHOW);
        mHandler.removeMessages(MSG_HIDE);
        mHandler.removeMessages(MSG_UPDATE_PLAY_TIME);
        mHandler.removeMessages(MSG_UPDATE_SEEK_BAR);
        mHandler.removeMessages(MSG_TIME_TICK);
    }

    private boolean isshow = false;
    private boolean isDraging = false;
    /**
     * Starting a drag pauses playback and closes the open segment at the current second. Moving
     * previews the target time, and releasing seeks there, after which SEEK_COMPLETE opens a new
     * segment.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        // Target position in milliseconds from the last drag update, sought on release.
        long newposition = 0;

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekTo(newposition);
            isDraging = false;
            isSeekBarDrag = true;
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isDraging = true;
            isSeekBarDrag = true;
            stop();
            // 拖动开始时记录一次有效观看时间
            if (!isWatchedAll && !isWatchFinished) {
                ePlaytime.updataPlayEffectiveTime(CourseDetailActivity.this, userID, courseWareId, getCurrentPosition() / 1000 + "");
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (isDraging) {
                show();
                // Scales progress to milliseconds; e.g. progress 250 of max 1000 on a 600000 ms
                // video gives 150000.
                newposition = video_total_time * progress / seekBar.getMax();
                mediacontroller_time_current.setText(StringUtils.generateTime(newposition));
            }
        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            System.out.println(video_total_time + " " + getCurrentPosition());
            handler.postDelayed(runnable, 1000);
        }
    };

    /**
     * Toggles between stop and start, then refreshes the icon.
     */
    private void doPauseResume() {
        if (isPlaying()) {
            stop();
        } else {
            start();
        }
        updatePausePlay();
    }

    /**
     * The first back leaves fullscreen; a later back saves watch progress and finishes the
     * activity.
     */
    private void BackDown() {
        if (isQuan) {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            play_quan_button.setImageResource(R.drawable.video_large);
            isQuan = false;
            isGravityh = true;
        } else {
            saveEffectiveTime(courseWareId);
            Exit(null);
        }
    }
    /**
     * Closes the open segment, recomputes playEffectiveTime from the stored segments and posts the
     * watch history. Documents, and the getAndroidOSVersion() == 26 case, skip the computation and
     * post directly. Otherwise nothing is posted unless a user is logged in and the position is
     * above 0.
     */
    private void saveEffectiveTime(String courseWareId) {
        userWacthedStrPieces = "";
        pieceLists.clear();
        playTimeByUser = 0;
        playEffectiveTime = 0;
        /** 当前位置 */
        currentPosition = getCurrentPosition();
        if ("1".equals(courseType) || "2".equals(courseType) || getAndroidOSVersion() == 26) {
            saveWatchHistory(courseWareId);
        } else {
            if (currentPosition > 0 && !StringHelper.isNullOrEmpty(userID)) {
                ePlaytime.updataPlayEffectiveTime(CourseDetailActivity.this, userID, courseWareId, getCurrentPosition() / 1000 + "");
                List<PlayEffectiveTime> list = ePlaytime.getAllDatas(CourseDetailActivity.this, userID, courseWareId);
                for (int i = 0; i < list.size(); i++) {
                    pieceLists.add(list.get(i).getBeginTime() + "-" + list.get(i).getEndTime());
                    int startValue = Integer.valueOf(list.get(i).getBeginTime());
                    int endValue = Integer.valueOf(list.get(i).getEndTime());
                    int minus = endValue - startValue;
                    playTimeByUser += minus;
                }
                for (int i = 0; i < pieceLists.size(); i++) {
                    if (i < pieceLists.size() - 1) {
                        userWacthedStrPieces += pieceLists.get(i) + ",";
                    } else if (i == pieceLists.size() - 1) {
                        userWacthedStrPieces += pieceLists.get(i);
                    }
                }
                // 没看过的时间段
                if (userWacthedStrPieces.equals("")) {
                    showToast("保存观看历史失败");
                    handler.sendEmptyMessage(REQUEST_FAILED);
                } else {
                    // Unlike initWatchedData, empty entries are skipped here instead of ending the
                    // sum. For example, a 600 s video with unwatched "100-300,400-600" gives 600 -
                    // 400 = 200 s.
                    String notWatch = GetRangNum.getNum(userWacthedStrPieces, String.valueOf(video_total_time / 1000));
                    // 没看过的时间段分段
                    String[] notWatchArray = notWatch.split(",");
                    int totalNotWatch = 0;
                    for (int i = 0; i < notWatchArray.length; i++) {
                        if (notWatchArray[i].length() == 0) {
                            continue;
                        }
                        int lineIndex = notWatchArray[i].indexOf("-");
                        String startValueNot = notWatchArray[i].substring(0, lineIndex);
                        String endValueNot = notWatchArray[i].substring(lineIndex + 1, notWatchArray[i].length());
                        int startValue = Integer.valueOf(startValueNot);
                        int endValue = Integer.valueOf(endValueNot);
                        int minus = endValue - startValue;
                        totalNotWatch += minus;
                    }
                    playEffectiveTime = (int) (video_total_time / 1000 - totalNotWatch);
                }
                saveWatchHistory(courseWareId);
            }
        }
    }

    /**
     * Handles back once per press (repeat count 0) through BackDown, so fullscreen is left before
     * the activity closes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            BackDown();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds the alert dialog once; later calls reuse it and keep the first message, since the
     * text is set only when the view is inflated. Neither the back key nor an outside touch
     * cancels it, and its width is set to the display width.
     */
    private void initBuyDialog(String str) {
        LayoutInflater inflater = LayoutInflater.from(this);
        if (dialogBuyView == null) {
            dialogBuyView = inflater.inflate(R.layout.dialog_public_alert, null, false);
            dialogBuyConfirm = (Button) dialogBuyView.findViewById(R.id.btn_dialog_confirm);
            dialogBuyConfirm.setOnClickListener(this);
            dialogBuyConfirm.setVisibility(View.GONE);
            dialogBuyCancel = (Button) dialogBuyView.findViewById(R.id.btn_dialog_cancel);
            dialogBuyCancel.setOnClickListener(this);
            TextView dialog_price = (TextView)dialogBuyView.findViewById(R.id.dialog_dec);
            dialog_price.setText(str);
            dialogBuy = new Dialog(this, R.style.dialog);
            dialogBuy.setContentView(dialogBuyView);
            dialogBuy.setCancelable(false);
            // 点击Dialog外部区域不关闭Dialog
            dialogBuy.setCanceledOnTouchOutside(false);
            // == 获取Window对象, 这样才能设置Dialog的宽高
            WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();
            // == 获取Dialog窗口的属性设置,用于下面的设置
            WindowManager.LayoutParams p = dialogBuy.getWindow().getAttributes();
            // 设置窗体宽度
            p.width = d.getWidth();
            // == 设置好之后在在设置回去
            dialogBuy.getWindow().setAttributes(p);
        }
    }

    /**
     * Posts the history for the given courseware with currentPosition in seconds. On status "100"
     * it keeps the server's viewDate and the courseware id for REQUEST_SUCCESS. Request errors are
     * dropped without a message.
     */
    public void saveWatchHistory(final String courseWareId) {
        if (!StringHelper.isNullOrEmpty(userID)) {
            if (isConnNet(this)) {
                RetrofitManager.getInstance().getPublicApiService()
                        .saveWatchHistoryReq(initWatchHistoryParams(userID, courseId, courseWareId, getDeviceId_2(), curWifiIpAddress, currentPosition / 1000 + "", playEffectiveTime + "", customId, "android"))
                        .compose(TransformUtils.defaultSchedulers())
                        .subscribe(new Subscriber<JSONObject>() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(JSONObject result) {
                                if (result != null) {
                                    String code = result.optString("status");
                                    if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                        time = result.optString("viewDate");
                                        saveCourseWareId = courseWareId;
                                        handler.sendEmptyMessage(REQUEST_SUCCESS);
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                        handler.sendEmptyMessage(REQUEST_FAILED);
                                    } else {
                                        handler.sendEmptyMessage(REQUEST_FAILED);
                                    }
                                } else {
                                    handler.sendEmptyMessage(REQUEST_FAILED);
                                }
                            }
                        });
            } else {
                handler.sendEmptyMessage(NETWORK_ERROR);
            }
        }
    }

    /**
     * JSON body for the history save; planId comes from the field, not from a parameter.
     */
    public String initWatchHistoryParams(String userId, String courseId, String coursewareId
            , String deviceId, String deviceIP, String playTime, String effectiveTime
            , String customerId, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("courseId", courseId);
            object.put("coursewareId", coursewareId);
            object.put("deviceId", deviceId);
            object.put("deviceIP", deviceIP);
            object.put("playTime", playTime);
            object.put("customerId", customerId);
            object.put("planId", planId);
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * Caches the gesture overlays and the music stream's maximum and current volume for onScroll.
     */
    private void initGestureView() {
        gesture_volume_layout = (RelativeLayout) findViewById(R.id.gesture_volume_layout);
        gesture_progress_layout = (RelativeLayout) findViewById(R.id.gesture_progress_layout);
        geture_tv_progress_time = (TextView) findViewById(R.id.geture_tv_progress_time);
        geture_tv_volume_percentage = (TextView) findViewById(R.id.geture_tv_volume_percentage);
        gesture_iv_progress = (ImageView) findViewById(R.id.gesture_iv_progress);
        gesture_iv_player_volume = (ImageView) findViewById(R.id.gesture_iv_player_volume);

        gestureDetector = new GestureDetector(this, this);
        gestureDetector.setIsLongpressEnabled(true);

        audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        maxVolume =audiomanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    private GestureDetector gestureDetector;
    private int maxVolume, currentVolume;
    private static final float STEP_VOLUME = 2f;// 协调音量滑动时的步长，避免每次滑动都改变，导致改变过快
    private static final float STEP_PROGRESS = 2f;// 协调方向滑动时的步长，避免每次滑动都改变，导致改变过快
    /**
     * Overwritten from the player at every progress-gesture step before use.
     */
    private long palyerCurrentPosition = 200000;
    private long playerDuration = 4500000;
    /**
     * Last accelerometer readings, in m/s².
     */
    private float x;
    private float y;
    private float z;
    /**
     * isGravity lets the sensor return to portrait; isGravityh, when true, keeps the sensor from
     * switching to landscape.
     */
    private boolean isGravity = true; // 横竖屏旋转的开关
    private Sensor sensor;
    boolean isGravityh = false; // false代表竖屏
    private SensorManager sensorManager;

    /**
     * Marks a new gesture so that the first onScroll picks its mode.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        firstScroll = true;
        if (!isWatchedAll) {

        }
        return false;
    }
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
    @Override
    public void onLongPress(MotionEvent e) {
    }
    /**
     * The first scroll of a gesture picks the mode: mostly vertical selects volume, mostly
     * horizontal hides both overlays. In progress mode, each horizontal step of at least 2 dp
     * moves the target 3 s and seeks. In volume mode, each vertical step of at least 2 dp changes
     * the volume by one.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

        if (firstScroll && isInitController) {
            if (Math.abs(distanceX) >= Math.abs(distanceY)) {
                    gesture_volume_layout.setVisibility(View.INVISIBLE);
                    gesture_progress_layout.setVisibility(View.INVISIBLE);
            } else {
                gesture_volume_layout.setVisibility(View.VISIBLE);
                gesture_progress_layout.setVisibility(View.INVISIBLE);
                GESTURE_FLAG = GESTURE_MODIFY_VOLUME;
            }
        }
        if (GESTURE_FLAG == GESTURE_MODIFY_PROGRESS) {
            isSeekBarDrag = true;
            playerDuration = getDuration();
            palyerCurrentPosition = getCurrentPosition();
            stop();
            if (Math.abs(distanceX) > Math.abs(distanceY)) {
                if (distanceX >= DensityUtil.dip2px(this, STEP_PROGRESS)) {// 快退
                    gesture_iv_progress.setImageResource(R.drawable.souhu_player_backward);
                    // Rewind clamps at 3 s; e.g. 2500 ms becomes 3000.
                    if (palyerCurrentPosition > 3000) {
                        palyerCurrentPosition -= 3000;
                    } else {
                        palyerCurrentPosition = 3000;
                    }
                } else if (distanceX <= -DensityUtil.dip2px(this, STEP_PROGRESS)) {// 快进
                    gesture_iv_progress.setImageResource(R.drawable.souhu_player_forward);
                    // Fast-forward stops 10 s before the end; e.g. on a 600000 ms video, a
                    // position of 586000 jumps to 590000 instead of 589000.
                    if (palyerCurrentPosition < (playerDuration - 16000)) {
                        palyerCurrentPosition += 3000;
                    } else {
                        palyerCurrentPosition = playerDuration - 10000;
                    }
                }
            }
            geture_tv_progress_time.setText(converLongTimeToStr(palyerCurrentPosition) + "/" + converLongTimeToStr(playerDuration));
            seekTo(palyerCurrentPosition);
        } else if (GESTURE_FLAG == GESTURE_MODIFY_VOLUME) {
            currentVolume = audiomanager.getStreamVolume(AudioManager.STREAM_MUSIC); // 获取当前值
            // distanceY is the previous y minus the current y, so a finger moving up is positive
            // and raises the volume.
            if (Math.abs(distanceY) > Math.abs(distanceX)) {// 纵向滑动改变音量
                if (distanceY >= DensityUtil.dip2px(this, STEP_VOLUME)) {// 音量调大
                    if (currentVolume < maxVolume) {
                        currentVolume++;
                    }
                    gesture_iv_player_volume.setImageResource(R.drawable.souhu_player_volume);
                } else if (distanceY <= -DensityUtil.dip2px(this, STEP_VOLUME)) {// 音量调小
                    if (currentVolume > 0) {
                        currentVolume--;
                        if (currentVolume == 0) {// 静音，设定静音独有的图片
                            gesture_iv_player_volume.setImageResource(R.drawable.souhu_player_silence);
                        }
                    }
                }
                // For example, 9 of 15 gives 60 %. The flag 0 applies the volume without showing
                // the system volume UI.
                int percentage = (currentVolume * 100) / maxVolume;
                geture_tv_volume_percentage.setText(percentage + "%");
                audiomanager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
            }
        }
        firstScroll = false;// 第一次scroll执行完成，修改标识
        return false;
    }
    @Override
    public void onShowPress(MotionEvent e) {
    }
    /**
     * A tap while the bars are shown postpones the hide by 4000 ms; otherwise it shows the
     * controller once the controller views exist.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        if (isshow) {
            mHandler.removeMessages(MSG_HIDE);
            // delay hide
            mHandler.sendEmptyMessageDelayed(MSG_HIDE, 4000);
        } else {
            if (isInitController) {
                show();
            }
        }
        return false;
    }

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss from one hour up; e.g. 65000 gives "01:05" and
     * 3723000 gives "01:02:03".
     */
    private String converLongTimeToStr(long time) {
        int ss = 1000;
        int mi = ss * 60;
        int hh = mi * 60;
        long hour = (time) / hh;
        long minute = (time - hour * hh) / mi;
        long second = (time - hour * hh - minute * mi) / ss;
        String strHour = hour < 10 ? "0" + hour : "" + hour;
        String strMinute = minute < 10 ? "0" + minute : "" + minute;
        String strSecond = second < 10 ? "0" + second : "" + second;
        return hour > 0 ? strHour + ":" + strMinute + ":" + strSecond : strMinute + ":" + strSecond;
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    /**
     * Gravity of about 9.8 m/s² on the x axis selects landscape or reverse landscape, and on the y
     * axis returns to portrait, each within 8 to 10 m/s². isGravityh gates the landscape branches
     * and isGravity the portrait branch.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor == null) {
            return;
        }
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            x = event.values[0];
            y = event.values[1];
            z = event.values[2];
            if (x >= 8 && x <= 10 && !isGravityh) {
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
                isQuan = true;
                isGravity = true;
                play_quan_button.setImageResource(R.drawable.video_small);
            } else if (x >= -10 && x <= -8 && !isGravityh) {
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                }
                isQuan = true;
                isGravity = true;
                play_quan_button.setImageResource(R.drawable.video_small);
            } else if (y >= 8 && y <= 10 && isGravity) {
                if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                isQuan = false;
                isGravity = false;
                isGravityh = false;
                play_quan_button.setImageResource(R.drawable.video_large);
            }
        }
    }
    /**
     * time holds the last viewDate returned by a history save; taskFinishSubtask is the reused
     * intent for the subtask-finish broadcast.
     */
    private String time = "";
    Intent taskFinishSubtask = new Intent();
    /**
     * Receives the courseware selection broadcast. It saves progress for the previous courseware
     * when a different one is chosen, takes the new id, type, URI and name, and switches between
     * the vote and collect buttons. It then opens the video at its history position, or shows the
     * course photo for documents. Without a bound service, except in the getAndroidOSVersion() ==
     * 26 case, it only shows a toast.
     */
    private BroadcastReceiver myReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(getAndroidOSVersion() != 26) {
                if (videoService == null) {
                    showToast("内存不足~请重新点击课件播放");
                    return;
                }
            }
            if (intent != null) {
                newcourseWareId = intent.getStringExtra("coursewareId");
                if (!StringHelper.isNullOrEmpty(courseWareId) && !courseWareId.equals(newcourseWareId)) {
                    saveEffectiveTime(courseWareId);
                }
                courseType = intent.getStringExtra("courseType");
                courseWareId = intent.getStringExtra("coursewareId");
                coursewareUri = intent.getStringExtra("coursewareUri");
                coursewareName = intent.getStringExtra("coursewareName");
                ifVote = intent.getStringExtra("ifVote");
                video_name = coursewareName;
                if (!StringHelper.isNullOrEmpty(ifVote) && "1".equals(ifVote)) {
                    vote_button.setVisibility(View.VISIBLE);
                    btnCollect.setVisibility(View.GONE);
                } else {
                    vote_button.setVisibility(View.GONE);
                    btnCollect.setVisibility(View.VISIBLE);
                }
                video_path = new String[]{coursewareUri};
                String histryTime = "";
                // The launch extras' "historytime" is read for the first selection only; later
                // selections use the broadcast's own value.
                if (!ishis) {
                    histryTime = bundle.getString("historytime");
                    ishis = true;
                }
                if (StringHelper.isNullOrEmpty(histryTime)) {
					histryTime = intent.getStringExtra("historytime");
                }
                if(getAndroidOSVersion() != 26){
                    if ("1".equals(courseType) || "2".equals(courseType)) { // 文档
                        video_path = new String[]{""};
                        // Documents reset the player with an empty source, turn off orientation
                        // sensing and show the course photo with the return button in front.
                        videoService.initialize(CourseDetailActivity.this, video_path, 0, Ishwcoder, offline, video_name);
                        sensorManager.unregisterListener(CourseDetailActivity.this, sensor);
                        gravity_switch.setVisibility(View.GONE);
                        Constants.setDefaultImageurl(CourseDetailActivity.this, powerimageview_view, coursePhoto);
                        returnImage.setVisibility(View.VISIBLE);
                        returnImage.bringToFront();
                    } else {
                        // 用自己的播放器
                        powerimageview_view.setImageResource(R.drawable.video_default);
                        returnImage.setVisibility(View.GONE);
                        if (StringHelper.isNullOrEmpty(histryTime)) {// 没有历史记录则从0开始
                            videoService.initialize(CourseDetailActivity.this, video_path, 0, Ishwcoder, offline, video_name);
                        } else {
                            // The history value is parsed as a long start position; a non-numeric
                            // value throws NumberFormatException.
                            videoService.initialize(CourseDetailActivity.this, video_path, Long.parseLong(histryTime), Ishwcoder, offline, video_name);
                        }
                    }
                }else{
					powerimageview_view.setVisibility(View.VISIBLE);
                    setVideoLoadingLayoutVisibility(View.GONE);
                    video_root.setVisibility(View.GONE);
                    sensorManager.unregisterListener(CourseDetailActivity.this, sensor);
                    gravity_switch.setVisibility(View.GONE);
                    Constants.setDefaultImageurl(CourseDetailActivity.this, powerimageview_view, coursePhoto);
                    returnImage.setVisibility(View.VISIBLE);
                    returnImage.bringToFront();
                    // Type "0" videos are handed to an external viewer as video/mp4.
                    if("0".equals(courseType)){
                        Intent it = new Intent(Intent.ACTION_VIEW);
                        Uri uri = Uri.parse(coursewareUri);
                        it.setDataAndType(uri,"video/mp4");
                        startActivity(it);
                    }
				}
                // Refreshes the collect and thumbs-up buttons for the new courseware.
                sendCourseIsCollection();
            }
        }
    };
    /**
     * bitx true means the unwatched overlay matches the current layout. isQuan tracks fullscreen,
     * and newcourseWareId is the id from the latest selection broadcast.
     */
    boolean bitx = false;
    boolean isQuan = false;
    String newcourseWareId = "";

    /**
     * Creates each tab's fragment lazily and keeps it in a field, giving all three the launch
     * bundle as arguments. FragmentPagerAdapter calls getItem only when the fragment manager has
     * no instance for that page yet.
     */
    public class MyPagerAdapter extends FragmentPagerAdapter{
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    if(selectFragment == null){
                        selectFragment = new SelectCourseNumFragment();
                        selectFragment.setArguments(bundle);
                    }
                    fragment =selectFragment;
                    break;
                case 1:
                    if(briefFrament == null){
                        briefFrament = new CourseBriefFragment();
                        briefFrament.setArguments(bundle);
                    }
                    fragment =briefFrament;
                    break;
                case 2:
                    if(thumbupFragment == null){
                        thumbupFragment = new ThumbupFragment();
                        thumbupFragment.setArguments(bundle);
                    }
                    fragment =thumbupFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            return obj;
        }

    }

    /**
     * isPlay true means the activity was paused, so buffering must not restart playback; ishis
     * marks that the launch "historytime" has been read.
     */
    boolean isPlay = false;
    private boolean ishis = false;
    /**
     * Any non-null intent for this action closes the activity.
     */
    private BroadcastReceiver unLoadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                Exit(null);
            }
        }
    };
    /**
     * Thumbs-up state as "0" or "1", kept the same way as the collect state.
     */
    public String getThumbupType() {
        return thumbupType;
    }

    public void setThumbupStateTrue() {
        thumbup_button.setSelected(true);
        thumbupType = "1";
    }

    public void setThumbupStateFalse() {
        thumbup_button.setSelected(false);
        thumbupType = "0";
    }
    /**
     * Sends the current thumbupType. Status "100" flips the state through showThumbSuccessView;
     * other statuses, a null result or no network show a failure toast worded by the unchanged
     * state. Request errors are dropped without a message.
     */
    public void sendThumbupReq(final String courseWareid) {
        courseWareId = courseWareid;
        if (isConnNet(this)) {
            RetrofitManager.getInstance().getPublicApiService().sendCoursewareThumbupReq(initThumbParams(userID, courseWareId, thumbupType, "android"))
                    .compose(TransformUtils.defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(JSONObject result) {
                            if (result != null) {
                                String code = result.optString("status");
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    thumbup_button.setSelected(true);
                                    showThumbSuccessView();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    showThumbFiled();
                                } else {
                                    showThumbFiled();
                                }
                            } else {
                                showThumbFiled();
                            }
                        }
                    });
        } else {
            showThumbFiled();
        }
    }

    private void showThumbFiled() {
        if (getThumbupType().equals("0")) {
            showToast("点赞失败");
        } else {
            showToast("取消点赞失败");
        }
    }

    /**
     * The state flips before sendBroadcast, so the broadcast carries the new thumbupType.
     */
    private void showThumbSuccessView() {
        if (getThumbupType().equals("0")) {
            showToast("点赞成功");
            setThumbupStateTrue();
            sendBroadcast(courseWareId);
        } else {
            showToast("取消点赞成功");
            setThumbupStateFalse();
            sendBroadcast(courseWareId);
        }
    }

    /**
     * This overload takes a String, so it does not clash with Context.sendBroadcast(Intent). It
     * announces the thumbs-up change with the courseware id and the current type.
     */
    private void sendBroadcast(String coursewareID) {
        Intent intent = new Intent("com.std.wky.THUMBUP");
        intent.putExtra("coursewareId", coursewareID);
        intent.putExtra("thumbupType", getThumbupType());
        sendBroadcast(intent);
    }

    /**
     * 点赞请求参数
     */
    private String initThumbParams(String userId, String coursewareId, String thumbupType, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("coursewareId", coursewareId);
            object.put("thumbupType", thumbupType);
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
    /**
     * Each known status code gets its own toast, and "100" also broadcasts the vote for the
     * courseware. Unknown statuses, a null result and no network show the generic failure toast.
     */
    public void sendVoteReq(final String courseWareid){
        courseWareId =courseWareid;
        if(isConnNet(this)){
            RetrofitManager.getInstance().getPublicApiService().sendVoteReq(initVoteParams(userID, courseWareId, "android"))
                    .compose(TransformUtils.defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(JSONObject result) {
                            if (result != null) {
                                String code = result.optString("status");
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
									showToast("投票成功");
                                    sendVoteBroadcast(courseWareId);
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    showToast("投票失败");
                                }else if (!StringHelper.isNullOrEmpty(code) && code.equals("300")) {
                                    showToast("您投票时间间隔太短噢~不足两小时呐");
                                }else if (!StringHelper.isNullOrEmpty(code) && code.equals("400")) {
                                    showToast("一个课件每天只能投5次票呀");
                                }else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
									showToast("投票失败");
                                } else {
									showToast("投票失败");
                                }
                            } else {
								showToast("投票失败");
                            }
                        }
                    });
        }else{
			showToast("投票失败");
        }
    }
    /**
     * Announces a successful vote with the courseware id so other screens can update.
     */
    private void sendVoteBroadcast(String coursewareID) {
        Intent intent = new Intent("com.std.wky.VOTE");
        intent.putExtra("coursewareId", coursewareID);
        sendBroadcast(intent);
    }

    /**
     * JSON body for the vote, including the app's versionIdentifiers string resource.
     */
    private String initVoteParams(String userId,String coursewareId,String mobileType){
        JSONObject object =new JSONObject();
        try {
            object.put("userId",userId);
            object.put("coursewareId",coursewareId);
            object.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
            object.put("mobileType",mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
