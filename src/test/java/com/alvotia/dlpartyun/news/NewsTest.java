/*
 * Drives the news, hot-news, message-list and push screens under Robolectric against the test
 * backend from AppTest, checking what each screen shows and which activity it starts. The private
 * helpers run the main looper, read and click list rows past their header views, fake finger
 * drags, and send JPush broadcasts that return whatever activity they started. The tests read and
 * add backend rows while holding the monitor of store(). Tests that stop the server do so only
 * after every step that still needs it.
 */
package com.alvotia.dlpartyun.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotia.dlpartyun.AppTest;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.ActivityDetailActivity;
import com.alvotia.dlpartyun.activity.HomePartyNewsActivity;
import com.alvotia.dlpartyun.activity.LoginActivity;
import com.alvotia.dlpartyun.activity.MainActivity;
import com.alvotia.dlpartyun.activity.MessageDetailActivity;
import com.alvotia.dlpartyun.activity.NewsDetailActivity;
import com.alvotia.dlpartyun.activity.NotificationMessageListActivity;
import com.alvotia.dlpartyun.activity.OnlineGetReviewListActivity;
import com.alvotia.dlpartyun.tengxunx5.BrowserActivity;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** News columns and lists, news detail and sharing, hot news, the message lists and pushes. */
public class NewsTest extends AppTest {

    /**
     * Advances the main looper's clock by the given time and runs every task that falls due in it.
     * The tests pass 10 ms to flush a broadcast and 10_000 ms to let the ad carousel turn.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The rows a list shows (without its header views), once it shows at least one. */
    private static ListView rowsOf(View root) {
        // getCount includes header views, so the wait below holds only once at least one real row
        // exists beyond the headers.
        ListView list = root.findViewById(R.id.listview_refresh);
        idleUntil(() -> list.getAdapter() != null && list.getCount() > list.getHeaderViewsCount());
        return list;
    }

    private static String rowText(ListView list, int row, int id) {
        // Row 0 means the first data row, so the header count is added to reach the adapter
        // position; with one header, row 0 is position 1. Passing no convert view inflates a fresh
        // row to read from.
        View view = list.getAdapter().getView(row + list.getHeaderViewsCount(), null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static Intent clickRow(ListView list, int row) {
        int position = row + list.getHeaderViewsCount();
        // The same header-adjusted position serves as both position and id. The intent of the
        // activity that the click starts is returned.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return idleUntilStarted();
    }

    private static void assertOpens(Class<?> cls, Intent intent) {
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    /**
     * Fakes a vertical drag at the view's horizontal middle: a DOWN, ten MOVEs 10 ms apart, then
     * an UP at 120 ms. The tests drag down (toY > fromY) to refresh and up to load more.
     */
    private static void swipe(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // The subtraction gives a float, so the division keeps its fraction. For fromY 20 and
            // toY 220 the moves land at 40, 60, …, 220.
            float y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /**
     * Reads the text of the latest toast through its custom view's toast_text, after waiting until
     * such a toast exists. The shadow's plain text getter is used only for toasts without this
     * layout.
     */
    private static String latestMyToast() {
        idleUntil(() -> ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast().getView() != null);
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static NewsDetailActivity detail(String id, String title) {
        // Brief and logo are sent empty, and title may be null; the notice tests pass a title to
        // get the notice form of the screen.
        Intent intent = new Intent(app(), NewsDetailActivity.class).putExtra("informationId", id)
                .putExtra("informationBrief", "").putExtra("informationLogo", "").putExtra("title", title);
        NewsDetailActivity detail = start(intent);
        // A visible top-bar "more" button marks the screen as ready, since every caller clicks it
        // next.
        idleUntil(() -> detail.findViewById(R.id.imageview_topbar_more).getVisibility() == View.VISIBLE);
        return detail;
    }

    /** Rows of a backend table whose key has the value (the backend keeps what the app sends). */
    private int stored(String table, String key, String value) {
        // Reads happen while holding the monitor of store(), like the inserts in addRow.
        synchronized (store()) {
            return rows(table(table), key, value).size();
        }
    }

    /** Adds a row to a backend table, as if the backend had got it from elsewhere. */
    private void addRow(String table, JSONObject row) {
        synchronized (store()) {
            table(table).put(row);
        }
    }

    private static Intent push(String action, String extras) {
        // The app's package serves as both category and target package, so only the app's own
        // receivers get the broadcast.
        Intent intent = new Intent(action).addCategory(app().getPackageName()).setPackage(app().getPackageName());
        if (extras != null) {
            // The JSON goes under JPush's EXTRA_EXTRA key, where the receiver reads msgType and
            // the ids. A null extras sends a push with no payload.
            intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        }
        app().sendBroadcast(intent);
        idleFor(10);
        // Pops the next recorded started activity, or returns null if the push started none; the
        // tests assert null for a received push, an unknown type and a missing payload.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The news page of a column in the information tab. */
    private static Fragment columnPage(FragmentActivity host, String columId) {
        // The tag is looked up with its spelling as it stands.
        Fragment information = host.getSupportFragmentManager().findFragmentByTag("inforationFragment");
        // A one-element array, so the lambda below can store its result.
        Fragment[] page = new Fragment[1];
        idleUntil(() -> {
            for (Fragment fragment : information.getChildFragmentManager().getFragments()) {
                // A page counts only once its view exists, because callers read rows from that
                // view. If several pages match, the last one wins.
                if (columId.equals(fragment.getArguments().getString("columId")) && fragment.getView() != null) {
                    page[0] = fragment;
                }
            }
            return page[0] != null;
        });
        return page[0];
    }

    // J1: a tab per column; its news with the ad carousel; rows open the detail or the web screen; an ad opens the web screen.
    @Test
    public void newsColumnsListTheirNewsAndAdsAndOpenThem() {
        // CourseHomePageActivity hosts the news tab for a category (here one without own columns).
        FragmentActivity host = start(new Intent().setClassName(app(), "com.alvotia.dlpartyun.activity.CourseHomePageActivity")
                .putExtra("newsCateId", "0").putExtra("menuShow", "党建动态"));
        TabLayout tabs = host.findViewById(R.id.tabLayout);
        // The two tabs come from the backend's columns for category "0".
        idleUntil(() -> tabs.getTabCount() == 2);
        assertEquals("党建要闻", tabs.getTabAt(0).getText().toString());
        assertEquals("理论前沿", tabs.getTabAt(1).getText().toString());
        Fragment first = columnPage(host, "col1");
        ListView list = rowsOf(first.getView());
        // Two news rows, not counting the carousel header.
        assertEquals(2, list.getCount() - list.getHeaderViewsCount());
        assertEquals("市直机关召开党建工作会议", rowText(list, 0, R.id.news_item_title));
        TextView adTitle = first.getView().findViewById(R.id.fragment_news_header_content);
        assertEquals("七一建党节专题", adTitle.getText().toString());

        // A plain news row opens the detail screen with the news id as informationId.
        Intent open = clickRow(list, 0);
        assertOpens(NewsDetailActivity.class, open);
        assertEquals("n1", open.getStringExtra("informationId"));

        ViewPager ads = first.getView().findViewById(R.id.fragment_news_header_viewpager);
        assertEquals(View.VISIBLE, ads.getVisibility());
        // Waits for layout first, because the child's left edge only means something once the
        // pager has width.
        idleUntil(() -> ads.getChildCount() > 0 && ads.getWidth() > 0);
        for (int i = 0; i < ads.getChildCount(); i++) {
            // The page on screen is the child whose left edge equals the pager's scroll offset, so
            // only that ad is clicked.
            if (ads.getChildAt(i).getLeft() == ads.getScrollX()) {
                ads.getChildAt(i).performClick();
            }
        }
        Intent ad = idleUntilStarted();
        assertOpens(BrowserActivity.class, ad);
        assertEquals("分享", ad.getStringExtra("copyType"));
        // The web screen gets the ad's image URL, served by the test server, as the photo to
        // share.
        assertEquals(server.baseUrl() + "files/ad1.png", ad.getStringExtra("linkPhoto"));

        tabs.getTabAt(1).select();
        Fragment second = columnPage(host, "col2");
        ListView customList = rowsOf(second.getView());
        // Rows of the second column open the web screen instead of the detail; the URL still ends
        // with the news id.
        Intent web = clickRow(customList, 0);
        assertOpens(BrowserActivity.class, web);
        assertEquals("理论学习专题网页", web.getStringExtra("linkTitle"));
        assertTrue(web.getStringExtra("httpUrl").endsWith("infoId=n4"));
    }

    // J1: a pull-to-refresh that brings one more ad; the carousel turns on onto the new ad.
    @Test
    public void carouselTurnsOnToAnAdAddedByARefresh() throws Exception {
        FragmentActivity host = start(new Intent().setClassName(app(), "com.alvotia.dlpartyun.activity.CourseHomePageActivity")
                .putExtra("newsCateId", "0").putExtra("menuShow", "党建动态"));
        View page = columnPage(host, "col1").getView();
        rowsOf(page);
        ViewPager ads = page.findViewById(R.id.fragment_news_header_viewpager);
        // Ten seconds of looper time move the carousel from the first ad (index 0) to the second
        // (index 1).
        idleFor(10_000);
        assertEquals(1, ads.getCurrentItem());

        // Added before the refresh, so the refresh's answer carries a third ad.
        addRow("ads", new JSONObject().put("adId", "ad3").put("adPhoto", server.baseUrl() + "files/ad3.png")
                .put("adTitle", "党课专题").put("adUrl", ""));
        View refresh = page.findViewById(R.id.refresh);
        // A downward drag over the whole refresh layout triggers pull-to-refresh.
        swipe(refresh, 20, refresh.getHeight() - 20);
        ViewGroup dots = page.findViewById(R.id.viewGroup);
        // Three indicator dots show that the refresh answer has been applied.
        idleUntil(() -> dots.getChildCount() == 3);
        // Another ten seconds turn the carousel from index 1 to 2, the new ad, whose title the
        // header then shows.
        idleFor(10_000);
        assertEquals(2, ads.getCurrentItem());
        assertEquals("党课专题", ((TextView) page.findViewById(R.id.fragment_news_header_content)).getText().toString());
    }

    // J2: the detail's fields and body page; a share reported to the server; the circle entry.
    @Test
    public void newsDetailShowsTheNewsAndSharesIt() throws Exception {
        // Opened as a guest (no login) and with no title extra: the plain news form.
        NewsDetailActivity guest = detail("n1", null);
        assertEquals("新闻详情", text(guest, R.id.public_topTv));
        assertEquals("市直机关召开党建工作会议", text(guest, R.id.news_titile));
        assertEquals("来源：市直机关党委", text(guest, R.id.news_from));
        assertEquals("2024-05-06 09:00", text(guest, R.id.news_publish_time));
        // Plain news has no read line; notices show one only to members.
        assertEquals(View.GONE, guest.findViewById(R.id.news_comment_count).getVisibility());
        WebView body = (WebView) guest.getSupportFragmentManager().findFragmentById(R.id.content_frame).getView();
        // The body fragment's view is a WebView loading the server page for this news id.
        assertEquals(server.baseUrl() + "content/comment_contentinfo.action?infoId=n1", body.getUrl());
        guest.findViewById(R.id.imageview_topbar_more).performClick();
        // For a guest, the first dialog item only asks for a login and opens the login screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("请先登录~", ShadowToast.getTextOfLatestToast());
        assertOpens(LoginActivity.class, idleUntilStarted());

        loginAs("13800000001", "123456");
        NewsDetailActivity detail = detail("n1", null);
        detail.findViewById(R.id.imageview_topbar_more).performClick();
        // For a member, item 1 shares through the system chooser, then shows the custom success
        // toast.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(Intent.ACTION_CHOOSER, idleUntilStarted().getAction());
        assertEquals("分享成功咯~", latestMyToast());
        // The share is reported to the server asynchronously, so the test waits until exactly one
        // share row exists for n1. uncheck wraps the backend call, which may throw checked
        // exceptions inside the lambda.
        idleUntil(() -> uncheck(() -> stored("shares", "informationId", "n1") == 1));

        // Counts circle posts before posting, so the check below needs only the increase.
        int posts = stored("circles", "linkTitle", "市直机关召开党建工作会议");
        detail.findViewById(R.id.imageview_topbar_more).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idleUntilToast("分享成功");
        // A single post adds one row titled after the news.
        assertEquals(posts + 1, stored("circles", "linkTitle", "市直机关召开党建工作会议"));
        // a second post from the same screen carries the plain title too
        detail.findViewById(R.id.imageview_topbar_more).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        idleUntil(() -> uncheck(() -> stored("circles", "linkTitle", "市直机关召开党建工作会议") == posts + 2));
    }

    /**
     * A condition that may throw checked exceptions, which idleUntil's lambdas cannot throw
     * directly.
     */
    private interface Check {
        boolean get() throws Exception;
    }

    /**
     * Runs the check and turns any exception into an AssertionError, so a failing backend read
     * fails the test instead of needing a throws clause.
     */
    private static boolean uncheck(Check check) {
        try {
            return check.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // J3: the hot news list and its detail.
    @Test
    public void hotNewsListsTheHotNewsAndOpensTheirDetail() {
        HomePartyNewsActivity hot = start(HomePartyNewsActivity.class);
        assertEquals("热点动态", text(hot, R.id.public_topTv));
        ListView list = rowsOf(hot.getWindow().getDecorView());
        // getCount includes header views, so this asserts two entries in total on the hot list.
        assertEquals(2, list.getCount());
        assertEquals("第一党支部开展主题党日活动", rowText(list, 1, R.id.news_item_title));
        // Robolectric only records the intent from the click, so the test starts it itself to open
        // the detail.
        NewsDetailActivity detail = start(clickRow(list, 1));
        idleUntil(() -> text(detail, R.id.news_titile).equals("第一党支部开展主题党日活动"));
    }

    // J4: each message list clears its red dot; a row opens its screen by type and is marked read.
    @Test
    public void messageListsClearTheirDotsAndOpenTheirRowsByType() {
        loginAs("13800000001", "123456");
        // Both arrays are indexed by msgType: 0 system, 1 activity, 2 review, 3 notice.
        String[] dots = {"Sys_redDot", "Activity_redDot", "Review_redDot", "Notice_redDot"};
        Class<?>[] opens = {BrowserActivity.class, ActivityDetailActivity.class, OnlineGetReviewListActivity.class,
                NewsDetailActivity.class};
        Intent last = null;
        for (int type = 0; type < 4; type++) {
            // commit writes the flag synchronously, so the list screen sees the dot as set.
            settings().edit().putBoolean(dots[type], true).commit();
            NotificationMessageListActivity messages = start(new Intent(app(), NotificationMessageListActivity.class)
                    .putExtra("msgType", String.valueOf(type)).putExtra("topTextTitle", "消息" + type));
            assertEquals("消息" + type, text(messages, R.id.public_topTv));
            ListView list = rowsOf(messages.getWindow().getDecorView());
            // The default of true means this passes only if the screen wrote false, not if it
            // removed the key.
            assertFalse(settings().getBoolean(dots[type], true));
            last = clickRow(list, 0);
            assertOpens(opens[type], last);
        }
        // After the loop, last is the notice row (type 3), which opens the detail under the notice
        // title.
        assertEquals("支部公告详情", last.getStringExtra("title"));
        assertEquals("nt1", last.getStringExtra("informationId"));
        // Lets the work pending from the click run before the notice is opened; its read line must
        // then show it as read.
        idleFor(200);
        NewsDetailActivity notice = start(last);
        idleUntil(() -> "阅读状态：已阅".equals(text(notice, R.id.news_comment_count)));
    }

    // J4/J5: a system message opens the message detail, which clears the system dot.
    @Test
    public void messageDetailShowsTheMessageAndClearsTheSystemDot() {
        settings().edit().putBoolean("Sys_redDot", true).commit();
        MessageDetailActivity message = start(new Intent(app(), MessageDetailActivity.class).putExtra("title", "系统升级通知")
                .putExtra("date", "2024-05-01 12:00:00").putExtra("content", "平台将于周日凌晨升级维护。"));
        assertEquals("详情", text(message, R.id.public_topTv));
        assertEquals("系统升级通知", text(message, R.id.notification_title));
        assertEquals("平台将于周日凌晨升级维护。", text(message, R.id.notification_dec));
        // Merely opening the message detail clears the system dot.
        assertFalse(settings().getBoolean("Sys_redDot", true));
    }

    // J5: a received push sets the dot and MainActivity shows it; opening it opens the screen of its type.
    @Test
    public void aPushSetsTheRedDotAndOpeningItOpensItsScreen() {
        loginAs("13800000001", "123456");
        MainActivity main = start(MainActivity.class);
        // Switches to the "mine" tab, whose entry rows carry the red dots.
        main.<android.widget.RadioGroup>findViewById(R.id.tab_rg_main).check(R.id.tab_main_mine);
        idleFor(10);
        ViewGroup entries = main.findViewById(R.id.layout_main_entries);
        View noticeDot = null;
        // Finds the notice entry by its title text; its dot starts hidden.
        for (int i = 0; i < entries.getChildCount(); i++) {
            View row = entries.getChildAt(i);
            if ("公告通知".equals(((TextView) row.findViewById(R.id.entry_title)).getText().toString())) {
                noticeDot = row.findViewById(R.id.entry_red_dot);
            }
        }
        assertEquals(View.GONE, noticeDot.getVisibility());
        String extras = "{\"msgType\":\"3\",\"noticeId\":\"nt1\",\"noticeDec\":\"本周五下午三点在会议室召开党员大会。\"}";
        // A received push starts nothing. It sets the notice flag, and the dot on the screen
        // already open turns visible.
        assertNull(push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, extras));
        assertTrue(settings().getBoolean("Notice_redDot", false));
        assertEquals(View.VISIBLE, noticeDot.getVisibility());

        // The same payload, now opened, opens the notice detail with noticeId passed as
        // informationId.
        Intent open = push(JPushInterface.ACTION_NOTIFICATION_OPENED, extras);
        assertOpens(NewsDetailActivity.class, open);
        assertEquals("nt1", open.getStringExtra("informationId"));
        assertEquals("支部公告详情", open.getStringExtra("title"));
    }

    // MyReceiver's branches: each type opens its screen with its extras; a review needs a login.
    @Test
    public void pushesOpenTheScreenOfTheirTypeAndAReviewNeedsALogin() {
        // Without a login, a review push opens the login screen but still sets the review dot.
        Intent review = push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"msgType\":\"2\",\"activityId\":\"a1\",\"reviewType\":\"0\"}");
        assertOpens(LoginActivity.class, review);
        assertTrue(settings().getBoolean("Review_redDot", false));

        loginAs("13800000001", "123456");
        // Once logged in, reviewType 0 yields objectId p1 and reviewType 1 yields u1 for the same
        // activity.
        review = push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"msgType\":\"2\",\"activityId\":\"a1\",\"reviewType\":\"0\"}");
        assertOpens(OnlineGetReviewListActivity.class, review);
        assertEquals("p1", review.getStringExtra("objectId"));
        review = push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"msgType\":\"2\",\"activityId\":\"a1\",\"reviewType\":\"1\"}");
        assertEquals("u1", review.getStringExtra("objectId"));

        // Extra keys keep their spelling as it stands (activtityStatus), and both title and status
        // are passed on.
        Intent activity = push(JPushInterface.ACTION_NOTIFICATION_OPENED,
                "{\"msgType\":\"1\",\"activityId\":\"a1\",\"activityTitle\":\"七一主题党日\",\"activtityStatus\":\"0\"}");
        assertOpens(ActivityDetailActivity.class, activity);
        assertEquals("七一主题党日", activity.getStringExtra("activityTitle"));
        assertEquals("0", activity.getStringExtra("activtityStatus"));

        // A system push opens the detail under the system notice title and sets the system dot.
        Intent system = push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"msgType\":\"0\",\"noticeId\":\"sn1\"}");
        assertOpens(NewsDetailActivity.class, system);
        assertEquals("公告详情", system.getStringExtra("title"));
        assertTrue(settings().getBoolean("Sys_redDot", false));

        // An unknown msgType and a push with no payload both start nothing.
        assertNull(push(JPushInterface.ACTION_NOTIFICATION_OPENED, "{\"msgType\":\"9\"}"));
        assertNull(push(JPushInterface.ACTION_NOTIFICATION_OPENED, null));
    }

    // The detail's read line and the system-notice button, for a guest and a member.
    @Test
    public void aNoticeShowsItsReadStateAndItsButtonNeedsALogin() {
        NewsDetailActivity guest = detail("sn1", "公告详情");
        // A guest sees no read line. The top-bar button needs a login, so it opens the login
        // screen.
        assertEquals(View.GONE, guest.findViewById(R.id.news_comment_count).getVisibility());
        guest.findViewById(R.id.imageview_topbar_more).performClick();
        assertOpens(LoginActivity.class, idleUntilStarted());

        loginAs("13800000001", "123456");
        NewsDetailActivity member = detail("sn1", "公告详情");
        assertEquals("来源：系统消息", text(member, R.id.news_from));
        // A member sees the read state, not yet viewed, and the button opens the inspection page
        // with the user's id.
        assertEquals("阅读状态：未浏览", text(member, R.id.news_comment_count));
        member.findViewById(R.id.imageview_topbar_more).performClick();
        Intent inspection = idleUntilStarted();
        assertOpens(BrowserActivity.class, inspection);
        assertEquals(server.baseUrl() + "h5/h5_getInspectionList.action?userID=u1", inspection.getStringExtra("httpUrl"));
        assertEquals(member.getString(R.string.menu_mid_supervise), inspection.getStringExtra("linkTitle"));
    }

    // Paging of the hot news: a pull-up past the last page says so; a failed refresh keeps the rows; an empty message list clears its dot.
    @Test
    public void listsPageAndShowTheirEmptyAndErrorStates() {
        settings().edit().putBoolean("Notice_redDot", true).commit();
        // Sent with no topTextTitle, the list shows a fallback title. It ends up empty, and the
        // notice dot is still cleared.
        NotificationMessageListActivity empty = start(new Intent(app(), NotificationMessageListActivity.class)
                .putExtra("msgType", "3"));
        idleUntil(() -> "亲~暂没有数据~查看其它功能吧~".equals(text(empty, R.id.reload_text)));
        assertEquals("系统消息", text(empty, R.id.public_topTv));
        assertFalse(settings().getBoolean("Notice_redDot", true));

        HomePartyNewsActivity hot = start(HomePartyNewsActivity.class);
        ListView list = rowsOf(hot.getWindow().getDecorView());
        View refresh = hot.findViewById(R.id.refresh);
        // An upward drag from near the bottom asks for the next page. There is none, so the hot
        // list keeps its two rows.
        swipe(refresh, refresh.getHeight() - 50, 0);
        idleUntilToast("没有更多数据");
        assertEquals(2, list.getCount());

        // The server is stopped, so the refresh fails and shows the error toast while the rows
        // already shown stay.
        server.stop();
        swipe(refresh, 20, refresh.getHeight() - 20);
        idleUntilToast("数据异常，稍后请重新加载");
        assertEquals(2, list.getCount());
    }
}
