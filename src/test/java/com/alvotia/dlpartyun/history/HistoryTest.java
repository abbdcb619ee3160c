/*
 * Robolectric tests drive the watch-history, collection, offline-video and video-meeting screens
 * through their real list views, and check that an old database is upgraded. The static helpers
 * wrap the steps most tests repeat: loaded waits for a list's first result, row builds a row view
 * from the adapter, text reads a label, tap clicks a row and checks the activity that opens, and
 * tick ticks a row's checkbox. watched and collect put data on the server through the same
 * Retrofit requests the course screen sends, so a list screen started afterwards shows that data.
 * The server-backed tests call loginAs first, because these helpers read the user id from
 * settings().
 */
package com.alvotia.dlpartyun.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.format.Formatter;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotia.dlpartyun.AppTest;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.ActivityDetailActivity;
import com.alvotia.dlpartyun.activity.CourseDetailActivity;
import com.alvotia.dlpartyun.activity.HistoryViewedActivity;
import com.alvotia.dlpartyun.activity.MoreMineActivity;
import com.alvotia.dlpartyun.activity.MyCollectionActivity;
import com.alvotia.dlpartyun.activity.NativeVideoListActivity;
import com.alvotia.dlpartyun.activity.NativeVideoPlayActivity;
import com.alvotia.dlpartyun.activity.VideoSessionActivity;
import com.alvotia.dlpartyun.bean.PlayEffectiveTime;
import com.alvotia.dlpartyun.bean.WatchHistoryTime;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.wxcily.xunplayer.player.VideoService;
import com.wxcily.xunplayer.player.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Watch history, collections, offline videos and video meetings. */
public class HistoryTest extends AppTest {

    /**
     * Compared word for word with the latest toast to show that the delete button stopped before
     * sending any request.
     */
    static final String NOTHING_CHOSEN = "您还没有选择所要删除的内容~";

    static ListView loaded(Activity screen, int id) {
        ListView list = screen.findViewById(id);
        // Waits for either an adapter (data arrived) or a visible reload layout (empty or failed
        // load), so the helper also returns for an empty list. Without the second condition, an
        // empty result would never end the wait.
        idleUntil(() -> list.getAdapter() != null || screen.findViewById(R.id.layout_reload).getVisibility() == View.VISIBLE);
        return list;
    }

    static View row(ListView list, int position) {
        // Passing a null convertView builds a new row each time, so a row read after a reload
        // shows the adapter's current data. The row is not attached to the list.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static Intent tap(ListView list, int position, Class<?> expected) {
        // The view is null and the id equals the position, so the screen's item listener sees the
        // same index it would get from a real tap.
        list.performItemClick(null, position, position);
        // Checking the class name of the started component is enough, because the extras are
        // checked by each caller.
        Intent next = idleUntilStarted();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next;
    }

    /** What CourseDetailActivity does on leaving a courseware at posMs: saveNewWatchHistory, then the local row under viewDate. */
    static void watched(String courseId, String coursewareId, long posMs) throws Exception {
        // An empty user id results if no login has stored one, so callers log in first.
        String userId = settings().getString("userid", "");
        // playTime is sent in whole seconds: a posMs of 90_000 is sent as "90". The local row
        // below keeps the full millisecond value.
        JSONObject params = new JSONObject().put("userId", userId).put("courseId", courseId).put("coursewareId", coursewareId)
                .put("deviceId", "").put("deviceIP", "").put("playTime", String.valueOf(posMs / 1000)).put("customerId", "96")
                .put("planId", "").put("mobileType", "android");
        // toBlocking().first() waits for the Observable's first emission, so the server row exists
        // before the method returns. The viewDate in the reply becomes the date of the local row.
        JSONObject answer = RetrofitManager.getInstance().getPublicApiService().saveWatchHistoryReq(params.toString()).toBlocking().first();
        // The position is stored as a millisecond string, for example "90000". The history screen
        // reads it back for the watched-to label and for the historytime extra.
        new WatchHistoryTime().insertArea(app(), userId, courseId, coursewareId, String.valueOf(posMs), answer.optString("viewDate"),
                "2099-01-01 00:00:00");
    }

    /** The course screen's collect button (sendCoursewareCollection "0"). */
    static void collect(String coursewareId) throws Exception {
        JSONObject params = new JSONObject().put("userId", settings().getString("userid", "")).put("coursewareId", coursewareId)
                .put("collectionType", "0").put("mobileType", "android");
        // Only status "100" counts as success, so a failed collect stops the test here, not later
        // at a row count.
        assertEquals("100", RetrofitManager.getInstance().getPublicApiService().sendCollectReq(params.toString()).toBlocking().first()
                .optString("status"));
    }

    /**
     * The checkbox is set on a detached row, so the delete only works if the adapter records the
     * checked state from that row.
     */
    static void tick(ListView list, int position) {
        ((CheckBox) row(list, position).findViewById(R.id.checkbox)).setChecked(true);
    }

    // ---- jobs ----

    @Test
    public void watchHistoryListsTodayAndEarlierReopensTheCoursewareAndDeletesOnTheServer() throws Exception {
        // After watched, the list holds the new cw4 row plus the row the server already had for
        // this user, which makes two.
        loginAs("13800000001", "123456");
        watched("c102", "cw4", 90_000);
        HistoryViewedActivity screen = start(HistoryViewedActivity.class);
        ListView list = loaded(screen, R.id.listview_refresh);
        assertEquals(2, list.getAdapter().getCount());
        View today = row(list, 0), earlier = row(list, 1);
        assertEquals("今天", text(today, R.id.textview_day));
        assertEquals(View.GONE, today.findViewById(R.id.checkbox).getVisibility()); // until 编辑
        assertEquals("理论学习精讲", text(today, R.id.course_order_name));
        assertEquals("专题一 新发展理念", text(today, R.id.course_number));
        // The 90_000 ms stored by watched is shown as minutes and seconds, 01:30.
        assertEquals("观看至01:30", text(today, R.id.video_time_watched));
        assertEquals("更早", text(earlier, R.id.textview_day));
        assertEquals("第一讲 建党伟业", text(earlier, R.id.course_number));
        // The seed row was watched elsewhere: no local position.
        assertEquals("观看至0:00", text(earlier, R.id.video_time_watched));

        Intent course = tap(list, 0, CourseDetailActivity.class);
        assertEquals("cw4", course.getStringExtra("coursewareId"));
        assertEquals("c102", course.getStringExtra("courseId"));
        // The stored local position comes back unchanged as a string, so the course screen can
        // resume from it.
        assertEquals("90000", course.getStringExtra("historytime"));

        // The right-hand title button switches edit mode, which shows the checkboxes and changes
        // the label to 取消.
        screen.findViewById(R.id.public_topTvRight).performClick();
        assertEquals("取消", text(screen, R.id.public_topTvRight));
        tick(list, 0);
        screen.findViewById(R.id.btnDelete).performClick();
        idleUntilToast("删除成功");
        assertEquals(1, list.getAdapter().getCount());
        // A newly started screen still shows one row, which proves the delete reached the server
        // and did not just change the adapter.
        ListView again = loaded(start(HistoryViewedActivity.class), R.id.listview_refresh);
        assertEquals(1, again.getAdapter().getCount());
        assertEquals("第一讲 建党伟业", text(row(again, 0), R.id.course_number));
    }

    @Test
    public void collectionsListTheCollectedCoursewaresOpenTheCourseAndDelete() throws Exception {
        loginAs("13800000001", "123456");
        // Together with the collection the server already has, this makes two rows, and the newest
        // one is listed first.
        collect("cw4");
        MyCollectionActivity screen = start(MyCollectionActivity.class);
        ListView list = loaded(screen, R.id.listview_refresh);
        assertEquals(2, list.getAdapter().getCount());
        View newest = row(list, 0);
        assertEquals("专题一 新发展理念", text(newest, R.id.course_order_name));
        assertEquals(View.GONE, newest.findViewById(R.id.checkbox).getVisibility()); // until 编辑
        assertEquals("共1节", text(newest, R.id.course_number));
        assertEquals("来源：理论学习精讲", text(newest, R.id.course_from));
        assertEquals("第二讲 长征精神（音频）", text(row(list, 1), R.id.course_order_name));

        Intent course = tap(list, 0, CourseDetailActivity.class);
        assertEquals("cw4", course.getStringExtra("coursewareId"));
        assertEquals("专题一 新发展理念", course.getStringExtra("coursewareName"));

        screen.findViewById(R.id.public_topTvRight).performClick();
        // With every row chosen, the select-all label changes to 全不选.
        screen.findViewById(R.id.btn_select_all).performClick();
        assertEquals("全不选", text(screen, R.id.btn_select_all));
        screen.findViewById(R.id.btnDelete).performClick();
        idleUntilToast("删除成功");
        assertEquals("亲，你还木有收藏过东西哟", text(screen, R.id.reload_text));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_reload).getVisibility());
        MyCollectionActivity again = start(MyCollectionActivity.class);
        loaded(again, R.id.listview_refresh);
        assertEquals("亲~暂没有数据~查看其它功能吧~", text(again, R.id.reload_text));
    }

    @Test
    public void offlineVideosListTheCachedMp4sPlayOneAndDeleteIt() throws Exception {
        // The screen only looks for files when external storage reports itself as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginAs("13800000001", "123456");
        NativeVideoListActivity empty = start(NativeVideoListActivity.class);
        // At this point the cache folder holds no video, so the empty message shows.
        assertEquals("暂无离线缓存视频~", text(empty, R.id.reload_text));

        File dir = new File(Environment.getExternalStorageDirectory(), "dlpartyun/Cache/VIDEO");
        // The listed name drops the first character and the extension: "Alesson.mp4" becomes
        // "lesson" and "Bclip.MP4" becomes "clip". The extension test ignores case.
        File lesson = new File(dir, "Alesson.mp4");
        try (FileOutputStream out = new FileOutputStream(lesson)) {
            out.write(new byte[2048]);
        }
        // The timestamp is parsed in the default time zone, the same zone the screen formats it
        // in, so the row shows the same text.
        long mtime = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2024-05-02 09:30").getTime();
        assertTrue(lesson.setLastModified(mtime));
        // notes.txt is not an mp4 and is not listed, while the file in subfolder "2" is. That
        // makes two rows.
        new File(dir, "notes.txt").createNewFile();
        new File(dir, "2").mkdirs();
        File other = new File(dir, "2/Bclip.MP4");
        other.createNewFile();

        NativeVideoListActivity screen = start(NativeVideoListActivity.class);
        ListView list = screen.findViewById(R.id.native_viedo_list);
        assertEquals(2, list.getAdapter().getCount());
        // The file order is not fixed, so the test finds the index of the lesson row instead of
        // assuming it.
        int at = "lesson".equals(text(row(list, 0), R.id.native_vedio_name)) ? 0 : 1;
        assertEquals("clip", text(row(list, 1 - at), R.id.native_vedio_name));
        assertEquals(Formatter.formatFileSize(app(), 2048), text(row(list, at), R.id.native_vedio_size));
        assertEquals("2024-05-02 09:30", text(row(list, at), R.id.native_vedio_time));

        Intent play = tap(list, at, NativeVideoPlayActivity.class);
        assertEquals("lesson", play.getStringExtra("vedioName"));
        // The size extra is the raw byte count, not the formatted text the row shows.
        assertEquals("2048", play.getStringExtra("vedioSize"));
        assertEquals(lesson.getPath(), play.getStringExtra("vedioUri"));
        // The shadow media player needs media info for a source before it can prepare it. Here
        // each source gets a 60-second duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 0));
        VideoService player = Robolectric.buildService(VideoService.class).create().get();
        // Binding to VideoService returns the binder of this service instance, so isPlaying can be
        // checked on the same player the screen drives.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), VideoService.class), player.onBind(null));
        ActivityController<NativeVideoPlayActivity> controller = Robolectric.buildActivity(NativeVideoPlayActivity.class, play).create();
        VideoView video = controller.get().findViewById(R.id.native_video_view);
        // The surface callbacks are called by hand before start, so the video view sees a surface
        // and can begin playing.
        for (SurfaceHolder.Callback callback : shadowOf(video).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(video.getHolder());
        }
        NativeVideoPlayActivity playing = controller.start().resume().visible().get();
        idleUntil(player::isPlaying);
        assertEquals("lesson", text(playing, R.id.public_topTv));
        // The play button toggles playback, so a click while playing pauses.
        playing.findViewById(R.id.native_video_play).performClick();
        assertFalse(player.isPlaying());

        screen.findViewById(R.id.public_topTvRight).performClick();
        tick(list, at);
        screen.findViewById(R.id.btnDelete).performClick();
        idleUntilToast("删除成功");
        // Only the ticked file is deleted. The file in the subfolder stays, and the list shrinks
        // to one row.
        assertFalse(lesson.exists());
        assertTrue(other.exists());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void deletingAnOfflineVideoRemovesThatFileEvenInASubfolderAndNoOther() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "dlpartyun/Cache/VIDEO");
        // This file sits in a subfolder, and the one it must not touch sits at the top level, so
        // the delete has to use each row's own path.
        File lesson = new File(dir, "2/Alesson.mp4");
        File lesson2 = new File(dir, "Blesson2.mp4");
        lesson.getParentFile().mkdirs();
        assertTrue(lesson.createNewFile() && lesson2.createNewFile());
        NativeVideoListActivity screen = start(NativeVideoListActivity.class);
        ListView list = screen.findViewById(R.id.native_viedo_list);
        screen.findViewById(R.id.public_topTvRight).performClick();
        tick(list, "lesson".equals(text(row(list, 0), R.id.native_vedio_name)) ? 0 : 1);
        screen.findViewById(R.id.btnDelete).performClick();
        idleUntilToast("删除成功");
        assertFalse(lesson.exists());
        assertTrue(lesson2.exists());
    }

    /** On API level 27 the tap hands the video to another app by its file: URI. */
    @Test
    public void onApiLevel27AnOfflineVideoOpensInAnotherAppByItsFileUri() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File lesson = new File(Environment.getExternalStorageDirectory(), "dlpartyun/Cache/VIDEO/Alesson.mp4");
        lesson.getParentFile().mkdirs();
        assertTrue(lesson.createNewFile());
        ListView list = start(NativeVideoListActivity.class).findViewById(R.id.native_viedo_list);
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field, so it is changed by reflection. The finally block
        // restores it even if the click throws, so later tests see the real value.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 27);
        try {
            list.performItemClick(null, 0, 0);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        Intent view = idleUntilStarted();
        // At this API level the screen sends an ACTION_VIEW intent with the file: URI of the video
        // instead of opening its own player.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(lesson), view.getData());
    }

    /** A database left by the first version holds only WatchHistory: opening it adds the later tables and keeps its rows. */
    @Test
    public void aDatabaseFromTheFirstVersionIsUpgradedAndKeepsItsHistory() throws Exception {
        File path = app().getDatabasePath("wkhlSTD.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // Only the version-1 WatchHistory table is created by hand, and its version is set to 1,
        // so the helper's first open has to upgrade it.
        old.execSQL("create table WatchHistory( _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, userId VARCHAR, courseId VARCHAR, courseWareId VARCHAR,watchTime varchar,time varchar)");
        old.execSQL("insert into WatchHistory(userId, courseId, courseWareId, watchTime, time) values ('u1', 'c1', 'cw1', '5000', '2024-05-02')");
        old.setVersion(1);
        old.close();
        WatchHistoryTime history = new WatchHistoryTime();
        // The lookup by date finds the watch time of the row kept from the old table.
        assertEquals("5000", history.getAreaList(app(), "2024-05-02"));
        history.insertArea(app(), "u1", "c1", "cw1", "9000", "2024-05-03", "2099-01-01 00:00:00");
        // A row added after the upgrade is found by user and courseware.
        assertEquals("9000", history.getWatchtime(app(), "u1", "cw1"));
        // An empty result shows that the upgrade created the PlayEffectiveTime table.
        assertTrue(new PlayEffectiveTime().getAllDatas(app(), "u1", "cw1").isEmpty());
    }

    @Test
    public void videoMeetingsListTheBranchsMeetingsAndOpenTheDetail() {
        loginAs("13800000001", "123456");
        VideoSessionActivity screen = start(VideoSessionActivity.class);
        assertEquals("视频会议", text(screen, R.id.public_topTv));
        ListView list = loaded(screen, R.id.listview_refresh);
        // The screen shows only one meeting, a4, from the server data.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("视频党课：新时代新征程", text(row(list, 0), R.id.item_activity_title));
        Intent detail = tap(list, 0, ActivityDetailActivity.class);
        assertEquals("a4", detail.getStringExtra("activityId"));
        // The end date is passed on so the detail screen gets it without a second request.
        assertEquals("2099-01-02", detail.getStringExtra("endTime"));
    }

    // ---- rules ----

    @Test
    public void moreScreenOpensOfflineHistoryAndCollections() {
        loginAs("13800000001", "123456");
        MoreMineActivity more = start(MoreMineActivity.class);
        // Each entry starts its screen. Each idleUntilStarted call takes the intent started by the
        // click just before it.
        more.findViewById(R.id.layout_personal_offline_cache).performClick();
        assertEquals(NativeVideoListActivity.class.getName(), idleUntilStarted().getComponent().getClassName());
        more.findViewById(R.id.layout_personal_history_videos).performClick();
        assertEquals(HistoryViewedActivity.class.getName(), idleUntilStarted().getComponent().getClassName());
        more.findViewById(R.id.layout_personal_my_collections).performClick();
        assertEquals(MyCollectionActivity.class.getName(), idleUntilStarted().getComponent().getClassName());
    }

    /** "今天" heads only the first of today's rows, "更早" the first older one; the course screen's return reloads the list. */
    @Test
    public void historyHeadersFollowTheWatchDayAndReloadOnReturnFromTheCourse() throws Exception {
        loginAs("13800000001", "123456");
        HistoryViewedActivity screen = start(HistoryViewedActivity.class);
        ListView list = loaded(screen, R.id.listview_refresh);
        // Before any watched call, the only row is the server's older one, so it carries the 更早
        // header.
        assertEquals("更早", text(row(list, 0), R.id.textview_day));

        tap(list, 0, CourseDetailActivity.class);
        // The two watches happen while the course screen would be open, and both produce rows
        // dated today.
        watched("c102", "cw4", 30_000);
        watched("c103", "cw5", 60_000);
        // The course screen sends this broadcast, and the history list reloads on it, giving three
        // rows.
        app().sendBroadcast(new Intent("com.std.history.finish"));
        idleUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals("今天", text(row(list, 0), R.id.textview_day));
        // The second row of today hides its header, because only the first row of a day group
        // shows one.
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.textview_day).getVisibility());
        assertEquals("更早", text(row(list, 2), R.id.textview_day));
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.textview_day).getVisibility());
    }

    /** The delete button with nothing ticked sends nothing, also after an earlier delete; emptying the list says so. */
    @Test
    public void deletingWithNothingChosenAsksForAChoiceAndDeletingAllEmptiesTheList() throws Exception {
        loginAs("13800000001", "123456");
        watched("c102", "cw4", 30_000);
        HistoryViewedActivity screen = start(HistoryViewedActivity.class);
        ListView list = loaded(screen, R.id.listview_refresh);
        screen.findViewById(R.id.public_topTvRight).performClick();
        // No row is ticked, so the screen only shows a toast and sends nothing.
        screen.findViewById(R.id.btnDelete).performClick();
        assertEquals(NOTHING_CHOSEN, ShadowToast.getTextOfLatestToast());

        // Today's row comes first, so position 1 is the older row the server already had.
        tick(list, 1);
        screen.findViewById(R.id.btnDelete).performClick();
        idleUntilToast("删除成功");
        // After a delete, nothing stays chosen, so a second press again asks for a choice.
        screen.findViewById(R.id.btnDelete).performClick();
        assertEquals(NOTHING_CHOSEN, ShadowToast.getTextOfLatestToast());

        // On this screen the select-all control has the id btnSelectAll, not btn_select_all as on
        // the collection screen.
        screen.findViewById(R.id.btnSelectAll).performClick();
        screen.findViewById(R.id.btnDelete).performClick();
        // All three conditions must hold: no rows left, the success toast, and the empty layout
        // showing.
        idleUntil(() -> list.getAdapter().getCount() == 0 && "删除成功".equals(ShadowToast.getTextOfLatestToast())
                && screen.findViewById(R.id.layout_reload).getVisibility() == View.VISIBLE);
        assertEquals("亲，您还没有观看记录，快去观看吧！", text(screen, R.id.reload_text));
        // With no rows left, the edit button is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.public_topTvRight).getVisibility());
    }

    @Test
    public void collectionsReloadWhenTheCourseScreenChangesACollection() throws Exception {
        loginAs("13800000001", "123456");
        MyCollectionActivity screen = start(MyCollectionActivity.class);
        ListView list = loaded(screen, R.id.listview_refresh);
        assertEquals(1, list.getAdapter().getCount());
        // Collecting cw1 on the server only reaches the open screen after the refresh broadcast
        // below.
        collect("cw1");
        app().sendBroadcast(new Intent("com.std.mycollection.refresh"));
        idleUntil(() -> list.getAdapter().getCount() == 2);
        // The new collection is listed first.
        assertEquals("第一讲 建党伟业", text(row(list, 0), R.id.course_order_name));
    }

    /** A reload while editing ends edit mode, whose delete button worked on the old rows. */
    @Test
    public void collectionsReloadedWhileEditingLeaveEditMode() throws Exception {
        loginAs("13800000001", "123456");
        MyCollectionActivity screen = start(MyCollectionActivity.class);
        ListView list = loaded(screen, R.id.listview_refresh);
        screen.findViewById(R.id.public_topTvRight).performClick();
        collect("cw1");
        app().sendBroadcast(new Intent("com.std.mycollection.refresh"));
        idleUntil(() -> list.getAdapter().getCount() == 2);
        // After the reload, the edit label is back to 编辑 and layout_ is hidden, which ends edit
        // mode.
        assertEquals("编辑", text(screen, R.id.public_topTvRight));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_).getVisibility());
    }
}
