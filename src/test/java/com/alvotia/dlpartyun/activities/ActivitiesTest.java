/*
 * Drives the activity screens from the user's side: the latest-activities and vote lists, the
 * detail screen with its join button, the user's history, and how the lists behave offline, when
 * empty and when a request is refused. Static helpers find the shared list view, wait for its
 * first answer, read a row's text, tap a row and return the intent it started, and make a pull-up
 * gesture. UploadAndSignInTest reuses loaded and row. Most tests log in first, because the join
 * targets, the history rows and the vote page URL all depend on the user.
 */
package com.alvotia.dlpartyun.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotia.dlpartyun.AppTest;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.ActivityDetailActivity;
import com.alvotia.dlpartyun.activity.ActivityHistoryActivity;
import com.alvotia.dlpartyun.activity.ActivityNewHomeActivity;
import com.alvotia.dlpartyun.activity.DataUploadActivity;
import com.alvotia.dlpartyun.activity.LoginActivity;
import com.alvotia.dlpartyun.activity.MainActivity;
import com.alvotia.dlpartyun.activity.OnlineReviewPersonInfoActivity;
import com.alvotia.dlpartyun.activity.VoteActivity;
import com.alvotia.dlpartyun.activity.ZXingCodeActivity;
import com.alvotia.dlpartyun.sign.SignPreferenceUtils;
import com.alvotia.dlpartyun.tengxunx5.BrowserActivity;
import com.alvotia.dlpartyun.widget.utils.Constants;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The activities: the lists, the detail and the history. */
public class ActivitiesTest extends AppTest {

    /**
     * Every list screen driven here, including OnlineReviewActivity in the upload test, uses the
     * same listview_refresh id.
     */
    static ListView list(Activity screen) {
        return screen.findViewById(R.id.listview_refresh);
    }

    /** The list once its first answer is shown. */
    static ListView loaded(Activity screen) {
        // Returns as soon as an adapter is set or the reload panel is visible, so it also returns
        // for offline, empty and refused answers. The adapter may therefore still be null, and
        // callers check which case they got.
        idleUntil(() -> list(screen).getAdapter() != null || screen.findViewById(R.id.layout_reload).getVisibility() == View.VISIBLE);
        return list(screen);
    }

    /**
     * Builds a fresh row view from the adapter instead of reading an on-screen child, so it does
     * not depend on the list's layout. The id must name a TextView.
     */
    static String row(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Passes a null view and uses the position as the row id, so the screen's item listener has to
     * work from the position alone.
     */
    static Intent tap(ListView list, int position) {
        list.performItemClick(null, position, position);
        return idleUntilStarted();
    }

    /** The finger drags the list up from its end: load-more. */
    static void pullUp(View refresh) {
        // Down at y=500, a move to y=100 and up at y=100, at event times 0, 10 and 20. This is a
        // 400-pixel upward drag, which the refresh view takes as load-more.
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 100, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 100, 0));
    }

    /**
     * The title is built as 活动 followed by the id, so a3 gives 活动a3, which the vote test expects
     * back as linkTitle.
     */
    static Intent detail(String id, String type, String status, String endTime) {
        return new Intent(app(), ActivityDetailActivity.class).putExtra("activityId", id).putExtra("activityTitle", "活动" + id)
                .putExtra("activityType", type).putExtra("activtityStatus", status).putExtra("endTime", endTime);
    }

    /**
     * Which screen the join button starts depends on the activityType extra, as the checks for
     * types 0, 1 and 3 show.
     */
    static Intent join(Intent detail) {
        ActivityDetailActivity screen = start(detail);
        screen.findViewById(R.id.btn_submit).performClick();
        return idleUntilStarted();
    }

    @Test
    public void latestActivitiesAndVotesListTheBranchsActivitiesAndOpenTheDetail() {
        // User 13800000001 sees four latest activities. Row 1 is the type 3 vote with status 0,
        // and tapping it copies id, type, status and end time into the detail intent. The vote
        // list holds only that activity, a3.
        loginAs("13800000001", "123456");
        ListView latest = loaded(start(ActivityNewHomeActivity.class));
        assertEquals(4, latest.getAdapter().getCount());
        assertEquals("优秀党员评选投票", row(latest, 1, R.id.item_activity_title));
        assertEquals("2024-06-10", row(latest, 1, R.id.item_activity_time));
        Intent open = tap(latest, 1);
        assertEquals(ActivityDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("a3", open.getStringExtra("activityId"));
        assertEquals("3", open.getStringExtra("activityType"));
        assertEquals("0", open.getStringExtra("activtityStatus"));
        assertEquals("2099-06-30", open.getStringExtra("endTime"));

        ListView votes = loaded(start(VoteActivity.class));
        assertEquals(1, votes.getAdapter().getCount());
        assertEquals("a3", tap(votes, 0).getStringExtra("activityId"));
    }

    @Test
    public void detailJoinsByTypeAndAHistoryEntryOffersTheOnlineReview() {
        // Logged out, status 0 is shown in green next to the end time. Tapping join shows a toast
        // and opens LoginActivity instead of any join target.
        ActivityDetailActivity guest = start(detail("a1", "0", "0", "2099-07-01"));
        assertEquals("进行中", text(guest, R.id.activity_detail_status));
        assertEquals(Color.GREEN, ((TextView) guest.findViewById(R.id.activity_detail_status)).getCurrentTextColor());
        assertEquals("2099-07-01", text(guest, R.id.activity_detail_endtime));
        guest.findViewById(R.id.btn_submit).performClick();
        assertEquals("去登录！", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), idleUntilStarted().getComponent().getClassName());

        loginAs("13800000001", "123456");
        // Once logged in, type 0 opens DataUploadActivity with the activity's id and title, type 1
        // opens the QR scanner, and type 3 opens the browser.
        Intent upload = join(detail("a1", "0", "0", ""));
        assertEquals(DataUploadActivity.class.getName(), upload.getComponent().getClassName());
        assertEquals("a1", upload.getStringExtra("activityId"));
        assertEquals("活动a1", upload.getStringExtra("activityTitle"));
        assertEquals(ZXingCodeActivity.class.getName(), join(detail("a2", "1", "0", "")).getComponent().getClassName());
        Intent vote = join(detail("a3", "3", "0", ""));
        assertEquals(BrowserActivity.class.getName(), vote.getComponent().getClassName());
        // The vote URL is WEB_BASE_URL plus the vote path, with userID u1 (the logged-in user) and
        // promotionID set to the activity id.
        assertEquals(Constants.WEB_BASE_URL + "h5/h5_showVoteDetail.action?userID=u1&promotionID=a3", vote.getStringExtra("httpUrl"));
        assertEquals("活动a3", vote.getStringExtra("linkTitle"));

        // With a historyactivity extra the join button is gone. The detail button opens the online
        // review with party p1 and the user's id and name.
        ActivityDetailActivity history = start(detail("a1", "0", "0", "").putExtra("historyactivity", "ActivityHistoryActivity"));
        assertEquals(View.GONE, history.findViewById(R.id.btn_submit).getVisibility());
        history.findViewById(R.id.btn_submit_detail).performClick();
        Intent review = idleUntilStarted();
        assertEquals(OnlineReviewPersonInfoActivity.class.getName(), review.getComponent().getClassName());
        assertEquals("p1", review.getStringExtra("partyId"));
        assertEquals("u1", review.getStringExtra("personId"));
        assertEquals("张三", review.getStringExtra("personName"));
        assertEquals("a1", review.getStringExtra("activityId"));
    }

    @Test
    public void onlyAnOngoingActivityCanBeJoinedAndTheEndTimeRowNeedsAValue() {
        // Status 1 turns the label red, status 2 turns it gray, and both hide the join button. The
        // end-time row shows only when endTime is not empty: it is hidden for a5 and visible for
        // a4.
        ActivityDetailActivity ended = start(detail("a5", "0", "1", ""));
        assertEquals("已结束", text(ended, R.id.activity_detail_status));
        assertEquals(Color.RED, ((TextView) ended.findViewById(R.id.activity_detail_status)).getCurrentTextColor());
        assertEquals(View.GONE, ended.findViewById(R.id.btn_submit).getVisibility());
        assertEquals(View.GONE, ended.findViewById(R.id.view_endtime).getVisibility());
        ActivityDetailActivity later = start(detail("a4", "2", "2", "2099-01-02"));
        assertEquals("未开始", text(later, R.id.activity_detail_status));
        assertEquals(Color.GRAY, ((TextView) later.findViewById(R.id.activity_detail_status)).getCurrentTextColor());
        assertEquals(View.GONE, later.findViewById(R.id.btn_submit).getVisibility());
        assertEquals(View.VISIBLE, later.findViewById(R.id.view_endtime).getVisibility());
    }

    @Test
    public void historyListsTheUsersPastActivitiesAndMarksUploadOnes() {
        loginAs("13800000001", "123456");
        // The time row of the single history entry is its join time with a fixed prefix. A tap
        // marks the detail intent with historyactivity, which is the extra that hides the join
        // button in the detail test.
        ListView history = loaded(start(ActivityHistoryActivity.class));
        assertEquals(1, history.getAdapter().getCount());
        assertEquals("七一主题党日", row(history, 0, R.id.item_activity_title));
        assertEquals("参与时间：2024-06-01 11:00:00", row(history, 0, R.id.item_activity_history_time));
        Intent open = tap(history, 0);
        assertEquals("a1", open.getStringExtra("activityId"));
        assertEquals("ActivityHistoryActivity", open.getStringExtra("historyactivity"));
    }

    @Test
    public void aListFirstOpenedOfflineLoadsPageOneOnReloadAndLoadsNoRowTwice() {
        loginAs("13800000001", "123456");
        ConnectivityManager net = app().getSystemService(ConnectivityManager.class);
        // The current network info is saved so it can be restored later. Setting it to null makes
        // the device look offline, and the first load ends on the reload panel with the
        // network-error text.
        NetworkInfo online = net.getActiveNetworkInfo();
        shadowOf(net).setActiveNetworkInfo(null);
        ActivityHistoryActivity history = start(ActivityHistoryActivity.class);
        loaded(history);
        assertEquals("网络异常~请稍后再试", text(history, R.id.reload_text));
        shadowOf(net).setActiveNetworkInfo(online);
        // Tapping the reload panel loads page one. The pull-up then gets the end-of-list toast
        // while the count stays 1, so page one was not added a second time.
        history.findViewById(R.id.layout_reload).performClick();
        idleUntil(() -> list(history).getAdapter() != null);
        pullUp(history.findViewById(R.id.refresh));
        idleUntilToast("没有更多数据");
        assertEquals(1, list(history).getAdapter().getCount());
    }

    @Test
    public void listsShowNoDataOnTheReloadPanelAndEndOfListAsAToast() {
        // User 13800000003 has no history, so the reload panel shows the no-data text and the list
        // itself is hidden.
        loginAs("13800000003", "123456");
        ActivityHistoryActivity none = start(ActivityHistoryActivity.class);
        loaded(none);
        assertEquals("亲~暂没有数据~查看其它功能吧~", text(none, R.id.reload_text));
        assertEquals(View.GONE, list(none).getVisibility());

        // The same user has one vote row. The end of that list is reported only by a toast, and
        // the row stays single.
        VoteActivity votes = start(VoteActivity.class);
        loaded(votes);
        pullUp(votes.findViewById(R.id.refresh));
        idleUntilToast("没有更多数据");
        assertEquals(1, list(votes).getAdapter().getCount());
    }

    @Test
    public void aRejectedSignReopensTheHomeScreenOnceAndTheListIgnoresTheAnswer() {
        loginAs("13800000001", "123456");
        // A wrong signing secret gets the home list's request rejected. The first rejection starts
        // MainActivity with statusError and msgError -2, and the list never gets an adapter.
        SignPreferenceUtils.getInstance().setSecrect("wrong");
        ActivityNewHomeActivity home = start(ActivityNewHomeActivity.class);
        Intent main = idleUntilStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("statusError", false));
        assertEquals("-2", main.getStringExtra("msgError"));
        assertNull(list(home).getAdapter());
        // only the first rejection reopens it; later ones are plain server errors
        VoteActivity votes = start(VoteActivity.class);
        loaded(votes);
        assertEquals("服务器开小差了~请稍后再试", text(votes, R.id.reload_text));
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
