/*
 * Robolectric tests for the course detail screen and the screens it leads to: the audio player,
 * the offline list and player, the document viewer, and sharing. Before each test, a VideoService
 * built by Robolectric is registered as the answer to bindService, and ShadowMediaPlayer reports
 * every media source as 600,000 ms long. The screen's player is therefore the player field the
 * tests read. open() runs the activity lifecycle step by step, fires surfaceCreated before start,
 * and then waits 1.5 s of real time for the opening requests. Tests compare on-screen times and
 * counts with the local watch-history databases (WatchHistoryTime, PlayEffectiveTime) and with the
 * backend tables.
 */
package com.alvotia.dlpartyun.coursedetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvotia.dlpartyun.AppTest;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.CourseDetailActivity;
import com.alvotia.dlpartyun.activity.LoginActivity;
import com.alvotia.dlpartyun.activity.NativeVideoListActivity;
import com.alvotia.dlpartyun.activity.NativeVideoPlayActivity;
import com.alvotia.dlpartyun.activity.PlayAudioActivity;
import com.alvotia.dlpartyun.activity.ShareVideoActivity;
import com.alvotia.dlpartyun.bean.Audio;
import com.alvotia.dlpartyun.bean.PlayEffectiveTime;
import com.alvotia.dlpartyun.bean.WatchHistoryTime;
import com.wxcily.xunplayer.player.VideoService;
import com.wxcily.xunplayer.player.VideoView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** Course detail, playback, watch time, collect, thumb-up, vote, audio, documents, share. */
public class CourseDetailTest extends AppTest {

    /**
     * Replaced before every test. It is the same instance the activity reaches through binding, so
     * its isPlaying and getCurrentPosition reflect the screen's playback.
     */
    VideoService player;

    @Before
    public void player() {
        // Every served media file is a 10-minute clip to the stand-in player; binding reaches this service.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        // create() runs onCreate. The binder from onBind(null) is what any bindService call for
        // VideoService receives.
        player = Robolectric.buildService(VideoService.class).create().get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), VideoService.class), player.onBind(null));
    }

    /** The bundle the course screens (SearchActivity, CourseAdapter callers) pass. */
    static Intent course(String courseId, String freeId, String freePath) {
        // The user fields come from settings(), so an intent built after loginAs carries that
        // user, and one built before login carries empty strings, as the guest test relies on.
        return new Intent(app(), CourseDetailActivity.class).putExtra("courseId", courseId).putExtra("courseName", "党史概论")
                .putExtra("courseDescribe", "从建党到新时代的党史要点。").putExtra("courseTeacher", "刘老师")
                .putExtra("courseTime", "2024-03-01").putExtra("coursewareFreeId", freeId).putExtra("coursewareFreePath", freePath)
                .putExtra("coursePhoto", "").putExtra("iswifitixing", false).putExtra("offline", false)
                .putExtra("userId", settings().getString("userid", "")).putExtra("userName", settings().getString("username", ""))
                .putExtra("customerId", settings().getString("customerId", ""))
                .putExtra("customerName", settings().getString("customerName", "")).putExtra("secrect", settings().getString("secrect", ""));
    }

    Intent course101() {
        // Course c101 opened with courseware cw1 as the free one, with its media path on the
        // backend.
        return course("c101", "cw1", server.baseUrl() + "files/cw1.mp4");
    }

    /** Starts the screen as the platform does (its video surface exists before it starts) and waits for the list. */
    static CourseDetailActivity open(Intent intent) {
        // Only create() runs at first. Every registered surface callback then gets surfaceCreated,
        // so the VideoView has a surface before onStart, as it would in a real window.
        ActivityController<CourseDetailActivity> controller = Robolectric.buildActivity(CourseDetailActivity.class, intent).create();
        VideoView video = controller.get().findViewById(R.id.videoView);
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(video.getHolder());
        }
        CourseDetailActivity screen = controller.start().postCreate(null).resume().visible().get();
        idleUntil(() -> coursewares(screen).getAdapter() != null);
        // Opening sends several requests (state, likers, the courseware broadcast): let them all answer.
        long settled = System.currentTimeMillis() + 1500;
        idleUntil(() -> System.currentTimeMillis() > settled);
        return screen;
    }

    static ListView coursewares(Activity screen) {
        return screen.findViewById(R.id.listview_course_lists);
    }

    static View row(Activity screen, int position) {
        ListView list = coursewares(screen);
        // A null convertView makes the adapter build a fresh view from its current data on every
        // call.
        return list.getAdapter().getView(position, null, list);
    }

    static String rowText(Activity screen, int position, int id) {
        return ((TextView) row(screen, position).findViewById(id)).getText().toString();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    static void waitFor(Duration time) {
        // Advances the main looper's clock by the given time and runs the tasks due in that span,
        // such as the player's progress updates.
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Text of the latest toast, the app's picture toasts (MyToast) included. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // The app's picture toasts carry a custom view with toast_text. Any other toast falls back
        // to its plain text.
        if (toast != null && toast.getView() != null && toast.getView().findViewById(R.id.toast_text) != null) {
            return ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    static void idleUntilAnyToast(String text) {
        idleUntil(() -> text.equals(toast()));
    }

    // ---- jobs ----

    @Test
    public void openCourseShowsListSelectsGivenCoursewareAndBrief() {
        loginAs("13800000001", "123456");
        // A branch recommendation opens the course with its courseware as the free one (no free path).
        CourseDetailActivity screen = open(course("c101", "cw2", ""));
        assertEquals("目录（3）", text(screen, R.id.textview_total_number));
        TabLayout tabs = screen.findViewById(R.id.tabLayout);
        assertEquals("简介", tabs.getTabAt(1).getText().toString());
        assertEquals("第二讲 长征精神（音频）", rowText(screen, 1, R.id.title));
        // The selection is applied after the list loads, so the test waits for it.
        idleUntil(() -> row(screen, 1).findViewById(R.id.title).isSelected());
        assertFalse(row(screen, 0).findViewById(R.id.title).isSelected());
        assertEquals("长征精神解读。", text(screen, R.id.tv_describe));
        assertEquals("2024-03-08", text(screen, R.id.tv_releasetime));
        assertEquals("已被学习6次", rowText(screen, 1, R.id.totalLearningNum));
    }

    @Test
    public void playingMovesTimesLeavingSavesWatchTimeAndOfflineKeepsTheVideo() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginAs("13800000001", "123456");
        // With "offline" set, the watched video is also saved to the cache folder.
        CourseDetailActivity screen = open(course101().putExtra("offline", true));
        // The server's last position (120 s) is where playback starts.
        idleUntil(() -> player.isPlaying());
        waitFor(Duration.ofSeconds(2));
        String before = text(screen, R.id.time_current);
        waitFor(Duration.ofSeconds(2));
        assertEquals("10:00", text(screen, R.id.time_total));
        // Times are zero-padded "mm:ss", so comparing the strings orders them like numbers:
        // "02:03" sorts after "02:00".
        assertTrue(before.compareTo("02:00") >= 0 && text(screen, R.id.time_current).compareTo(before) > 0);
        // The bar uses 1000 steps for 600 s, so the 120 s start gives progress 120 / 600 * 1000 =
        // 200.
        assertTrue(((SeekBar) screen.findViewById(R.id.seekbar)).getProgress() >= 200);
        // The position is read before leaving, for comparison with what the back button saves.
        long position = player.getCurrentPosition();

        click(screen, R.id.back_button);
        assertTrue(screen.isFinishing());
        WatchHistoryTime local = new WatchHistoryTime();
        // Saving runs after finish, so the test waits on isEmptyWithAreaDatabase before reading
        // the stored values.
        idleUntil(() -> local.isEmptyWithAreaDatabase(app()));
        assertEquals(String.valueOf(position), local.getWatchtime(app(), "u1", "cw1"));
        JSONObject saved = rows(table("watchHistory"), "coursewareId", "cw1").get(0);
        // The server stores seconds and the local table stores milliseconds. A position of 124350
        // ms is saved as "124" on the server and as "124350" locally.
        assertEquals(String.valueOf(position / 1000), saved.getString("playTime"));
        assertEquals(String.valueOf(position), local.getAreaList(app(), saved.getString("watchTime")));
        // The watched piece is recorded locally: from the start position to where the user left.
        List<PlayEffectiveTime> pieces = new PlayEffectiveTime().getAllDatas(app(), "u1", "cw1");
        // The first watched piece starts at the 120 s resume point, and the last one ends at the
        // second the user left.
        assertEquals("120", pieces.get(0).getBeginTime());
        assertEquals(String.valueOf(position / 1000), pieces.get(pieces.size() - 1).getEndTime());

        // 离线视频 was on: 离线缓存 lists the courseware and plays it from the saved file
        File folder = new File(Environment.getExternalStorageDirectory(), "dlpartyun/Cache/VIDEO");
        // The cached video is written asynchronously; the test waits until the folder holds
        // exactly one .mp4 file.
        idleUntil(() -> folder.list((dir, name) -> name.endsWith(".mp4")).length == 1);
        ListView offline = start(NativeVideoListActivity.class).findViewById(R.id.native_viedo_list);
        assertEquals(1, offline.getAdapter().getCount());
        assertEquals("第一讲 建党伟业", ((TextView) offline.getAdapter().getView(0, null, offline).findViewById(R.id.native_vedio_name)).getText().toString());
        offline.performItemClick(null, 0, 0);
        Intent play = idleUntilStarted();
        assertTrue(play.getStringExtra("vedioUri").startsWith(folder.getPath()));
        // Files opened from now on report 30 s, so a duration of 30,000 ms proves the offline
        // player opened the cached file and is not still on the course video.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30_000, 0)); // media opened from now on
        ActivityController<NativeVideoPlayActivity> controller = Robolectric.buildActivity(NativeVideoPlayActivity.class, play).create();
        VideoView video = controller.get().findViewById(R.id.native_video_view);
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(video.getHolder());
        }
        controller.start().resume();
        idleUntil(() -> player.isPlaying() && player.getDuration() == 30_000);
    }

    @Test
    public void aFailedCoursewareListRequestStopsTheSpinnerAndSaysSo() {
        // With the backend stopped, the courseware request fails. start is used because open()
        // would wait for a list that never arrives.
        server.stop();
        CourseDetailActivity screen = start(course101());
        idleUntil(() -> "服务器正忙~请稍后重试！".equals(text(screen, R.id.small_error_tv)));
        assertEquals(View.GONE, screen.findViewById(R.id.small_progressbar).getVisibility());
    }

    @Test
    public void collectAndUncollectComesBackOnReopeningGuestGoesToLogin() {
        // No login was made, so collecting sends the guest to LoginActivity with flag 4 and shows
        // a toast.
        CourseDetailActivity guest = open(course101());
        click(guest, R.id.collection_button);
        assertEquals("请先登录~", ShadowToast.getTextOfLatestToast());
        Intent login = shadowOf(guest).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(4, login.getIntExtra("flag", 0));

        loginAs("13800000001", "123456");
        CourseDetailActivity screen = open(course101());
        click(screen, R.id.collection_button);
        idleUntilToast("收藏成功");
        assertTrue(screen.findViewById(R.id.collection_button).isSelected());

        // A reopened screen asks the backend for the collect state and shows it as selected.
        CourseDetailActivity again = open(course101());
        idleUntil(() -> again.findViewById(R.id.collection_button).isSelected());
        click(again, R.id.collection_button);
        idleUntilToast("取消收藏成功");
        assertFalse(again.findViewById(R.id.collection_button).isSelected());
    }

    @Test
    public void thumbUpListsTheUserAndCountsThenUnlike() {
        loginAs("13800000001", "123456");
        CourseDetailActivity screen = open(course101());
        ListView likers = screen.findViewById(R.id.listview_refresh);
        // The likers tab loads on open and again on the courseware broadcast; either answer may come last.
        idleUntil(() -> likers.getAdapter() != null && likers.getAdapter().getCount() >= 1);
        assertEquals("已被赞1次", rowText(screen, 0, R.id.summary));

        click(screen, R.id.thumbup_button);
        idleUntilToast("点赞成功");
        assertTrue(screen.findViewById(R.id.thumbup_button).isSelected());
        // The course row's count changes right away. The likers list refreshes later, with the new
        // liker first, marked as just now.
        assertEquals("已被赞2次", rowText(screen, 0, R.id.summary));
        idleUntil(() -> likers.getAdapter().getCount() == 2);
        View first = likers.getAdapter().getView(0, null, likers);
        assertEquals("张三", ((TextView) first.findViewById(R.id.course_thumbup_person_nickname)).getText().toString());
        assertEquals("刚刚赞过", ((TextView) first.findViewById(R.id.course_thumbup_date)).getText().toString());

        click(screen, R.id.thumbup_button);
        idleUntilToast("取消点赞成功");
        assertEquals("已被赞1次", rowText(screen, 0, R.id.summary));
        idleUntil(() -> likers.getAdapter().getCount() == 1);
    }

    @Test
    public void voteThenAgainTooSoon() {
        loginAs("13800000001", "123456");
        // cw4 in course c102 shows a vote button instead of the collect button.
        CourseDetailActivity screen = open(course("c102", "cw4", server.baseUrl() + "files/cw4.mp4"));
        idleUntil(() -> screen.findViewById(R.id.vote_button).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.collection_button).getVisibility());
        assertEquals("已获投票3张", rowText(screen, 0, R.id.vote));
        click(screen, R.id.vote_button);
        idleUntilToast("投票成功");
        assertEquals("已获投票4张", rowText(screen, 0, R.id.vote));
        // A second vote within two hours is refused, and the count stays at 4.
        click(screen, R.id.vote_button);
        idleUntilToast("您投票时间间隔太短噢~不足两小时呐");
        assertEquals("已获投票4张", rowText(screen, 0, R.id.vote));
    }

    @Test
    public void audioCoursewareOpensThePlayerWhichPlays() {
        loginAs("13800000001", "123456");
        CourseDetailActivity screen = open(course101());
        // Row 1 is the audio courseware. Its click starts PlayAudioActivity with the media in an
        // "audioList" extra.
        coursewares(screen).performItemClick(null, 1, 1);
        Intent audio = idleUntilStarted();
        assertEquals(PlayAudioActivity.class.getName(), audio.getComponent().getClassName());
        // The serializable extra is cast without a check, so a list of another type would fail
        // only on access.
        List<Audio> list = (List<Audio>) audio.getSerializableExtra("audioList");
        assertEquals(server.baseUrl() + "files/cw2.wav", list.get(0).getItemUri());
        PlayAudioActivity play = start(audio);
        assertEquals("第二讲 长征精神（音频）", text(play, R.id.public_topTv));
        idleUntil(() -> play.isPlaying());
        waitFor(Duration.ofSeconds(3));
        idleUntil(() -> "10:00".equals(text(play, R.id.tv_player_playering_duration)));
        // "00:03" or later after three seconds of looper time, using the same padded string
        // comparison as above.
        assertTrue(text(play, R.id.tv_player_playing_time).compareTo("00:03") >= 0);
    }

    @Test
    public void documentNeedsWpsThenIsDownloadedAndHandedToIt() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginAs("13800000001", "123456");
        CourseDetailActivity screen = open(course101());
        // Row 2 is a document. Without the viewer package installed, the click only shows a toast.
        coursewares(screen).performItemClick(null, 2, 2);
        idleUntilToast("请先安装WPS Office官方普通版~");

        // Registers an empty PackageInfo under the viewer's package name, which is enough for the
        // second click to download the file and start the viewer.
        PackageInfo wps = new PackageInfo();
        wps.packageName = "cn.wps.moffice_eng";
        shadowOf(app().getPackageManager()).installPackage(wps);
        coursewares(screen).performItemClick(null, 2, 2);
        Intent open = idleUntilStarted();
        assertEquals("cn.wps.moffice.documentmanager.PreStartActivity2", open.getComponent().getClassName());
        assertEquals("ReadOnly", open.getStringExtra("OpenMode"));
        // The download is kept as a dot-named file in the cache TEXT folder and is passed to the
        // viewer read-only.
        File cached = new File(Environment.getExternalStorageDirectory(), "dlpartyun/Cache/TEXT/.cw3.pdf");
        assertEquals(cached.getAbsolutePath(), open.getData().getPath());
        assertTrue(cached.length() > 0);
        assertEquals("打开成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareReportsTheShareAndPostsToTheStudyCircle() throws Exception {
        loginAs("13800000001", "123456");
        CourseDetailActivity screen = open(course101());
        // Sharing reads from the player, so the test waits for it to be initialized.
        idleUntil(() -> player.isInitialized());
        click(screen, R.id.btn_share_else_platform);
        Intent shareIntent = shadowOf(screen).getNextStartedActivity();
        assertEquals("cw1", shareIntent.getStringExtra("courseWareId"));

        ShareVideoActivity share = start(shareIntent);
        assertEquals("党史概论", text(share, R.id.textview_share_course_name));
        click(share, R.id.btn_share_else_platform);
        // Item 1 shares to another platform. The screen finishes with result code 2, and the
        // backend records the share for "u1".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        idleUntil(share::isFinishing);
        assertEquals("分享成功咯~", toast());
        assertEquals(2, shadowOf(share).getResultCode());
        idleUntil(() -> !rows(table("shares"), "coursewareId", "cw1").isEmpty());
        assertEquals("u1", rows(table("shares"), "coursewareId", "cw1").get(0).getString("userId"));

        ShareVideoActivity circle = start(shareIntent);
        click(circle, R.id.btn_share_else_platform);
        // Item 0 posts to the study circle as a link post, with the course name as the title and a
        // share URL built from the courseware id.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idleUntilAnyToast("分享成功");
        JSONObject post = rows(table("circles"), "linkTitle", "党史概论").get(0);
        assertEquals(server.baseUrl() + "content/course_shareCourse.action?ccID=cw1", post.getString("releaseUrl"));
        assertEquals("1", post.getString("sendType"));
    }

    @Test
    public void planModeListsThePlansCoursewares() {
        loginAs("13800000001", "123456");
        // The plan extras switch the list to the plan's coursewares, and "coursewareId" cw4
        // selects row 2.
        Intent plan = course("pl1", "", "").putExtra("task_standard", "60").putExtra("planId", "pl1").putExtra("coursewareId", "cw4");
        CourseDetailActivity screen = open(plan);
        assertEquals("计划（3）", text(screen, R.id.textview_total_number));
        assertEquals("计划", ((TabLayout) screen.findViewById(R.id.tabLayout)).getTabAt(0).getText().toString());
        assertEquals("专题一 新发展理念", rowText(screen, 2, R.id.title));
        idleUntil(() -> row(screen, 2).findViewById(R.id.title).isSelected());
    }

    // ---- rules ----

    @Test
    public void startPositionComesFromServerUnlessFinishedAndATapPrefersTheLaterLocalOne() throws Exception {
        loginAs("13800000001", "123456");
        WatchHistoryTime local = new WatchHistoryTime();
        // A local record of 150,000 ms for cw1, with a recorded time after the server entry's.
        local.insertArea(app(), "u1", "c101", "cw1", "150000", "2024-05-02 09:30:00", "2024-05-02 09:30:00");
        // Opened: the server's 120 s wins; a tap on the item takes the later local 150 s.
        CourseDetailActivity screen = open(course101());
        idleUntil(() -> player.isPlaying());
        // When the screen opens, the server's 120 s wins, so the position falls between 120 s and
        // 130 s.
        assertTrue(player.getCurrentPosition() >= 120_000 && player.getCurrentPosition() < 130_000);
        coursewares(screen).performItemClick(null, 0, 0);
        idleUntil(() -> player.isPlaying() && player.getCurrentPosition() >= 150_000);
        assertTrue(player.getCurrentPosition() < 160_000);

        // A server position within 5 s of the end counts as finished: the local position is used.
        rows(table("watchHistory"), "coursewareId", "cw1").get(0).put("playTime", "598");
        local.insertArea(app(), "u1", "c101", "cw1", "30000", "2024-05-03 09:30:00", "2024-05-03 09:30:00");
        open(course101());
        // Below 100 s excludes both the 120 s and 150 s starts, so the wait ends only after the
        // new open has resumed from the local record.
        idleUntil(() -> player.isPlaying() && player.getCurrentPosition() < 100_000);
        assertTrue(player.getCurrentPosition() >= 30_000 && player.getCurrentPosition() < 40_000);
    }

    @Test
    public void seekingStartsANewWatchedPiece() throws Exception {
        loginAs("13800000001", "123456");
        CourseDetailActivity screen = open(course101());
        idleUntil(() -> player.isPlaying());
        waitFor(Duration.ofSeconds(2));
        SeekBar seekBar = screen.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        // Progress 500 of 1000 is half of 600 s, so playback jumps to 300 s.
        seekBar.setProgress(500);
        drag.onProgressChanged(seekBar, 500, true);
        drag.onStopTrackingTouch(seekBar);
        idleUntil(() -> player.isPlaying() && player.getCurrentPosition() >= 300_000);
        waitFor(Duration.ofSeconds(3));
        click(screen, R.id.back_button);
        idleUntil(() -> new WatchHistoryTime().isEmptyWithAreaDatabase(app()));
        List<PlayEffectiveTime> pieces = new PlayEffectiveTime().getAllDatas(app(), "u1", "cw1");
        assertEquals(2, pieces.size());
        assertEquals("120", pieces.get(0).getBeginTime());
        // The seek closes the first piece at 122 s and opens a second piece at 300 s; allTime
        // holds the 600 s duration.
        assertEquals("122", pieces.get(0).getEndTime());
        assertEquals("300", pieces.get(1).getBeginTime());
        assertEquals("303", pieces.get(1).getEndTime());
        assertEquals("600", pieces.get(1).getAllTime());
        // The server gets the position at leaving.
        assertEquals("303", rows(table("watchHistory"), "coursewareId", "cw1").get(0).getString("playTime"));
    }

    @Test
    public void backInFullScreenOnlyLeavesFullScreenThenBackSavesAndCloses() {
        loginAs("13800000001", "123456");
        CourseDetailActivity screen = open(course101());
        idleUntil(() -> player.isPlaying());
        click(screen, R.id.play_quan_button);
        // Full screen requests landscape. Back then returns to portrait and does not finish.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(screen.isFinishing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, screen.getRequestedOrientation());
        // A single ACTION_DOWN is enough to finish here, so the screen acts on back at key down.
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
        idleUntil(() -> new WatchHistoryTime().isEmptyWithAreaDatabase(app()));
    }

    @Test
    public void fiveVotesADayOnACoursewareIsTheLimit() throws Exception {
        loginAs("13800000001", "123456");
        // Five votes dated today, made 3 to 7 hours ago: i=0 gives 3 h and i=4 gives 7 h. The
        // two-hour gap therefore passes, and the daily limit of five is what refuses the vote.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        for (int i = 0; i < 5; i++) {
            table("votes").put(new JSONObject().put("userId", "u1").put("coursewareId", "cw4")
                    .put("ms", System.currentTimeMillis() - (3 + i) * 3_600_000L).put("day", today));
        }
        CourseDetailActivity screen = open(course("c102", "cw4", server.baseUrl() + "files/cw4.mp4"));
        idleUntil(() -> screen.findViewById(R.id.vote_button).getVisibility() == View.VISIBLE);
        click(screen, R.id.vote_button);
        idleUntilToast("一个课件每天只能投5次票呀");
        // The refused vote leaves the count at 3 earlier votes plus the 5 added here, 8 in all.
        assertEquals("已获投票8张", rowText(screen, 0, R.id.vote));
    }

    @Test
    public void audioNextAndPreviousWrapAround() {
        // Three items that all point to the same served file, so only their names differ.
        ArrayList<Audio> list = new ArrayList<>();
        for (String name : new String[]{"一.wav", "二.wav", "三.wav"}) {
            Audio audio = new Audio();
            audio.setItemName(name);
            audio.setItemUri(server.baseUrl() + "files/cw2.wav");
            list.add(audio);
        }
        PlayAudioActivity play = start(new Intent(app(), PlayAudioActivity.class).putExtra("position", 0).putExtra("audioList", list));
        idleUntil(play::isPlaying);
        // Previous from the first item wraps to the last, and next from the last wraps back to the
        // first.
        click(play, R.id.ibtn_player_control_pre);
        assertEquals("三.wav", text(play, R.id.public_topTv));
        idleUntil(play::isPlaying);
        click(play, R.id.ibtn_player_control_next);
        assertEquals("一.wav", text(play, R.id.public_topTv));
        click(play, R.id.imageview_play_list);
        // The play-list popup shows the list size in its header.
        assertEquals("播放列表(3)", ((TextView) shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.textview_play_count)).getText().toString());
    }
}
