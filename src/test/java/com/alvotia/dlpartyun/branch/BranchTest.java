/*
 * Robolectric tests of the main screen's branch tab, the "more" screens it opens and the folder
 * documents screen. Each test starts logged in and opens MainActivity on the branch tab. It then
 * waits for the tab's lists to fill, by polling adapter counts, toasts or stored rows through
 * AppTest's idle helpers. Taps, long clicks and synthetic drags stand in for the user, and each
 * test checks the intent a gesture starts or the rows that come back. Tests seed extra data
 * through table() and settings(), and reset the static Constants flags that screens share across
 * tests.
 */
package com.alvotia.dlpartyun.branch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alvotia.dlpartyun.AppTest;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.ActivityDetailActivity;
import com.alvotia.dlpartyun.activity.CourseDetailActivity;
import com.alvotia.dlpartyun.activity.CourseHomePageActivity;
import com.alvotia.dlpartyun.activity.MainActivity;
import com.alvotia.dlpartyun.activity.NewsDetailActivity;
import com.alvotia.dlpartyun.activity.PartyMoreMemberActivity;
import com.alvotia.dlpartyun.activity.PersonDetailActivity;
import com.alvotia.dlpartyun.fragment.mainpage.PartyFragment;
import com.alvotia.dlpartyun.tengxunx5.BrowserActivity;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The branch tab (PartyFragment), its "more" screens and the folder documents. */
public class BranchTest extends AppTest {

    @Before
    public void logIn() {
        // These Constants flags are static and outlive a test, so they are cleared first;
        // otherwise addSuccessFriend set in the member test would leak into later tests.
        Constants.isFriendChage = false;
        Constants.addSuccessFriend = false;
        Constants.deleteFriend = false;
        // The document tests create and read cache files under the external storage directory, so
        // storage is reported as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        loginAs("13800000001", "123456");
    }

    /** The main screen's branch tab. */
    private static Fragment openBranchTab() {
        // The fragment is looked up by the tag "mainTab" plus the radio button id, so the result
        // is null if no fragment carries exactly that tag.
        MainActivity main = start(MainActivity.class);
        ((RadioGroup) main.findViewById(R.id.tab_rg_main)).check(R.id.tab_main_party);
        // Checking the radio button only queues the tab switch; running the main looper lets it
        // complete before the lookup.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag("mainTab" + R.id.tab_main_party);
    }

    private static AdapterView<?> list(View screen, int id) {
        return (AdapterView<?>) screen.findViewById(id);
    }

    private static int count(AdapterView<?> list) {
        // A list with no adapter yet counts as 0 rows, so waits can start polling before the first
        // load has finished.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    private static void waitForRows(AdapterView<?> list, int rows) {
        // The wait needs an exact match, so a list holding 12 rows does not satisfy a wait for 10.
        idleUntil(() -> count(list) == rows);
    }

    private static String cell(AdapterView<?> list, int position, int id) {
        // Asks the adapter for a fresh row view, with no view to recycle, so a row's text can be
        // read even when it is not laid out on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    private static Intent tap(AdapterView<?> list, int position) {
        // Fires the item click listener with no row view and with the position doubling as the row
        // id, then returns the intent the click starts.
        list.performItemClick(null, position, position);
        return idleUntilStarted();
    }

    private static String screenOf(Intent intent) {
        // Only explicit intents are passed here; an intent with no component would throw.
        return intent.getComponent().getClassName();
    }

    private static void drag(View refresh, float from, float to) {
        // One gesture at a fixed x of 10: down, a move to the midpoint, a move to the end, then
        // up, 10 ms apart. For drag(refresh, 100, 500) the finger moves down through 300, which
        // pulls to refresh; 500 to 100 moves up, which asks for more.
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, from, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, (from + to) / 2, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 10, to, 0));
        refresh.dispatchTouchEvent(MotionEvent.obtain(0, 30, MotionEvent.ACTION_UP, 10, to, 0));
    }

    /** The finger drags the list up from its end. */
    private static void loadMore(AbsListView list, View refresh) {
        // The list is scrolled to its last row first, so the upward drag happens at the end of the
        // list.
        list.setSelection(count(list) - 1);
        shadowOf(Looper.getMainLooper()).idle();
        drag(refresh, 500, 100);
    }

    private boolean stored(String table, String key, String value) {
        // The store's monitor is held while the table is queried.
        synchronized (store()) {
            return !rows(table(table), key, value).isEmpty();
        }
    }

    private void addMembers(String partyId, int count) throws Exception {
        // Ids are "m" + partyId + index. For example, addMembers("p1", 7) adds mp10 to mp16, named
        // 党员0 to 党员6.
        for (int i = 0; i < count; i++) {
            table("users").put(new JSONObject().put("userId", "m" + partyId + i).put("userName", "党员" + i)
                    .put("partyId", partyId).put("userPhone", "1390000000" + i));
        }
    }

    @Test
    public void branchTabShowsMembersNoticesActivitiesCoursesNewsAndDocumentsAndPullRefreshes() throws Exception {
        View tab = openBranchTab().getView();
        AdapterView<?> members = list(tab, R.id.gridview_members);
        // Three cells: two members plus a trailing "更多" cell, while the header counts only the two
        // members.
        waitForRows(members, 3);
        assertEquals("第一党支部(2)", ((TextView) tab.findViewById(R.id.public_topTv)).getText().toString());
        assertEquals("李四", cell(members, 1, R.id.member_name));
        assertEquals("更多", cell(members, 2, R.id.member_name));
        AdapterView<?> notices = list(tab, R.id.listview_branch_notice);
        waitForRows(notices, 2);
        assertEquals(View.GONE, tab.findViewById(R.id.party_intro_content).getVisibility());
        assertEquals("关于召开支部党员大会的通知", cell(notices, 0, R.id.notice_title));
        waitForRows(list(tab, R.id.listview_branch_activity), 2);
        waitForRows(list(tab, R.id.gridview_recommend), 2);
        waitForRows(list(tab, R.id.listview_branch_news), 1);
        waitForRows(list(tab, R.id.gridview_style), 2);
        AdapterView<?> documents = list(tab, R.id.listview_branch_data);
        waitForRows(documents, 2);
        assertEquals("学习专题网页", cell(documents, 0, R.id.phone_item_name));

        // A notice dated later than the seeded ones is added, and a pull-down refresh is expected
        // to show it as the first of three rows.
        table("notices").put(new JSONObject().put("noticeId", "nt9").put("partyId", "p1").put("noticeTitle", "新学期学习安排")
                .put("noticeDec", "九月起每周学习一次。").put("noticeTime", "2024-06-01 08:00:00"));
        drag(tab.findViewById(R.id.refresh), 100, 500);
        waitForRows(notices, 3);
        assertEquals("新学期学习安排", cell(notices, 0, R.id.notice_title));
    }

    /** The branch tab of c1, which has no members, once it offers a reload. */
    private static View memberlessBranchTab() {
        // The stored partyId is changed before the tab opens, so the tab loads branch c1.
        settings().edit().putString("partyId", "c1").commit();
        View tab = openBranchTab().getView();
        TextView reload = tab.findViewById(R.id.reload_text);
        // Returns only once the reload prompt text has appeared, which is how the tab signals that
        // the member load came back empty.
        idleUntil(() -> "~数据没加载出来~再试试吧".equals(reload.getText().toString()));
        return tab;
    }

    @Test
    public void branchWithoutMembersOffersReloadAndWithoutNoticesShowsTheIntro() throws Exception {
        View tab = memberlessBranchTab();
        assertEquals(View.GONE, tab.findViewById(R.id.gridview_members).getVisibility());
        assertEquals("第一党支部(0)", ((TextView) tab.findViewById(R.id.public_topTv)).getText().toString());
        assertEquals(View.VISIBLE, tab.findViewById(R.id.party_intro_content).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.listview_branch_notice).getVisibility());

        addMembers("c1", 1);
        // With one member now stored for c1, the reload control fetches again: the intro fills in,
        // the count reads (1) and the reload area hides.
        tab.findViewById(R.id.layout_reload).performClick();
        TextView intro = tab.findViewById(R.id.party_intro_content);
        idleUntil(() -> intro.getText().length() > 0);
        assertEquals("市直机关党委统筹各直属支部的组织生活与学习。", intro.getText().toString());
        assertEquals("第一党支部(1)", ((TextView) tab.findViewById(R.id.public_topTv)).getText().toString());
        assertEquals(View.GONE, tab.findViewById(R.id.layout_reload).getVisibility());
    }

    @Test
    public void membersFoundByAPullToRefreshAfterNoneShowInTheGrid() throws Exception {
        View tab = memberlessBranchTab();
        addMembers("c1", 1);
        // A pull-down refresh, instead of the reload control, is expected to have the same result.
        drag(tab.findViewById(R.id.refresh), 100, 500);
        idleUntil(() -> "第一党支部(1)".equals(((TextView) tab.findViewById(R.id.public_topTv)).getText().toString()));
        assertEquals(View.VISIBLE, tab.findViewById(R.id.gridview_members).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.layout_reload).getVisibility());
    }

    @Test
    public void memberOpensTheirDetailAndMoreListsAllMembers() throws Exception {
        View tab = openBranchTab().getView();
        AdapterView<?> members = list(tab, R.id.gridview_members);
        waitForRows(members, 3);
        // Tapping a member cell sends flag 3 and the member's data. Here friendship is "1" for 李四,
        // while 张三 in the full list reads "0".
        Intent person = tap(members, 1);
        assertEquals(PersonDetailActivity.class.getName(), screenOf(person));
        assertEquals(3, person.getIntExtra("flag", 0));
        assertEquals("u2", person.getStringExtra("userId"));
        assertEquals("李四", person.getStringExtra("userName"));
        assertEquals("13800000002", person.getStringExtra("userPhone"));
        assertEquals("1", person.getStringExtra("userFriendShip"));
        assertEquals("第一党支部", person.getStringExtra("partyName"));

        Intent more = tap(members, 2);
        assertEquals(PartyMoreMemberActivity.class.getName(), screenOf(more));
        ActivityController<PartyMoreMemberActivity> screen = Robolectric.buildActivity(PartyMoreMemberActivity.class, more).setup();
        PartyMoreMemberActivity all = screen.get();
        assertEquals("更多成员", ((TextView) all.findViewById(R.id.public_topTv)).getText().toString());
        AdapterView<?> grid = all.findViewById(R.id.members_gridview);
        assertEquals(2, count(grid));
        assertEquals("张三", cell(grid, 0, R.id.member_name));
        assertEquals("0", tap(grid, 0).getStringExtra("userFriendShip"));
        // a friend was added on the detail screen: back here, the member counts as a friend
        Constants.addSuccessFriend = true;
        // Pausing and resuming the screen re-runs its resume step, which is where the raised
        // addSuccessFriend flag is expected to take effect.
        screen.pause().resume();
        assertEquals("1", tap(grid, 0).getStringExtra("userFriendShip"));
    }

    @Test
    public void gridShowsSevenMembersThenMoreAtTheEighthCell() throws Exception {
        addMembers("p1", 7);
        View tab = openBranchTab().getView();
        AdapterView<?> members = list(tab, R.id.gridview_members);
        // Two seeded members plus seven added make 9. The grid shows seven members and the "more"
        // cell as the eighth, so cell 6 holds 党员4 (mp14), and "more" passes all 9 members on.
        waitForRows(members, 8);
        assertEquals("第一党支部(9)", ((TextView) tab.findViewById(R.id.public_topTv)).getText().toString());
        assertEquals("党员4", cell(members, 6, R.id.member_name));
        assertEquals("mp14", tap(members, 6).getStringExtra("userId"));
        Intent more = tap(members, 7);
        assertEquals(9, ((List<?>) more.getSerializableExtra("partyMemberList")).size());
    }

    @Test
    public void noticeOpensItsDetailAndIsMarkedRead() throws Exception {
        View tab = openBranchTab().getView();
        AdapterView<?> notices = list(tab, R.id.listview_branch_notice);
        waitForRows(notices, 2);
        Intent detail = tap(notices, 0);
        assertEquals(NewsDetailActivity.class.getName(), screenOf(detail));
        assertEquals("nt1", detail.getStringExtra("informationId"));
        NewsDetailActivity screen = start(detail);
        assertEquals("支部公告详情", ((TextView) screen.findViewById(R.id.public_topTv)).getText().toString());
        // Opening the detail is expected to record nt1 in the reads table; this is polled because
        // the write is not immediate.
        idleUntil(() -> stored("reads", "itemId", "nt1"));
    }

    @Test
    public void moreListsPageAndOpenTheirDetails() throws Exception {
        // Adds 10 activities ax0 to ax9; i % 9 + 1 gives days 1 to 9, so ax9 shares day 1 with
        // ax0.
        for (int i = 0; i < 10; i++) {
            table("activities").put(new JSONObject().put("activityId", "ax" + i).put("partyId", "p1")
                    .put("activityTitle", "支部活动" + i).put("activityTime", "2023-01-0" + (i % 9 + 1)).put("activtityStatus", "1"));
        }
        View tab = openBranchTab().getView();
        waitForRows(list(tab, R.id.gridview_members), 3);

        tab.findViewById(R.id.view_branch_activity).performClick();
        Activity activities = start(idleUntilStarted());
        assertEquals("支部活动", ((TextView) activities.findViewById(R.id.public_topTv)).getText().toString());
        AbsListView rows = activities.findViewById(R.id.listview_refresh);
        // The first page holds 10 rows. One load-more brings the 2 seeded activities, making 12,
        // and a second load-more finds nothing and toasts.
        waitForRows(rows, 10);
        View refresh = activities.findViewById(R.id.refresh);
        loadMore(rows, refresh);
        waitForRows(rows, 12);
        loadMore(rows, refresh);
        idleUntilToast("没有更多数据");
        rows.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Pulling down from the top reloads only the first page, back to 10 rows, and the test
        // expects the seeded activity a4 in the top row.
        drag(refresh, 100, 500);
        waitForRows(rows, 10);
        Intent activity = tap(rows, 0);
        assertEquals(ActivityDetailActivity.class.getName(), screenOf(activity));
        assertEquals("a4", activity.getStringExtra("activityId"));

        // These arrays are parallel: for index i, the header to tap, the row count its screen
        // shows and the screen its first row opens.
        int[] headers = {R.id.view_branch_recommend, R.id.view_branch_news, R.id.view_branch_data};
        int[] sizes = {2, 1, 2};
        String[] opens = {CourseDetailActivity.class.getName(), NewsDetailActivity.class.getName(), BrowserActivity.class.getName()};
        for (int i = 0; i < headers.length; i++) {
            tab.findViewById(headers[i]).performClick();
            Activity more = start(idleUntilStarted());
            AbsListView moreRows = more.findViewById(R.id.listview_refresh);
            waitForRows(moreRows, sizes[i]);
            // Clears the toasts recorded so far, so the wait below only sees the toast from this
            // screen's load-more.
            ShadowToast.reset();
            loadMore(moreRows, more.findViewById(R.id.refresh));
            idleUntilToast("没有更多数据");
            // The failed load-more must leave the row count unchanged.
            assertEquals(sizes[i], count(moreRows));
            assertEquals(opens[i], screenOf(tap(moreRows, 0)));
        }
    }

    @Test
    public void documentsOpenInTheBrowserOrThroughWpsAndShare() throws Exception {
        View tab = openBranchTab().getView();
        AdapterView<?> documents = list(tab, R.id.listview_branch_data);
        waitForRows(documents, 2);
        Intent web = tap(documents, 0);
        assertEquals(BrowserActivity.class.getName(), screenOf(web));
        assertEquals(server.baseUrl() + "files/fl3.html", web.getStringExtra("httpUrl"));
        assertEquals("学习专题网页", web.getStringExtra("linkTitle"));
        // Without WPS installed, tapping the non-web document only toasts an install prompt, at
        // once, with no looper run needed.
        documents.performItemClick(null, 1, 1);
        assertEquals("请先安装WPS Office官方普通版~", ShadowToast.getTextOfLatestToast());

        // The long-click listener is invoked directly. The started intent wraps the share intent
        // in EXTRA_INTENT, whose text ends with the share link for fl1.
        documents.getOnItemLongClickListener().onItemLongClick(documents, null, 1, 1);
        Intent share = idleUntilStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("推荐您查看《党章学习要点.pdf》", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("h5/h5_shareFiles.action?filesId=fl1"));

        // A second branch tab, opened after the WPS package is registered, so file taps now go to
        // WPS.
        AdapterView<?> files = list(tabWithWps().getView(), R.id.listview_branch_data);
        waitForRows(files, 2);
        files.performItemClick(null, 1, 1);
        idleUntilToast("打开成功");
        Intent open = idleUntilStarted();
        // The file is downloaded to a dot-prefixed name in the TEXT cache folder and opened
        // read-only by WPS's activity.
        assertEquals("cn.wps.moffice.documentmanager.PreStartActivity2", open.getComponent().getClassName());
        File cached = new File(Environment.getExternalStorageDirectory(), "dlpartyun/Cache/TEXT/.党章学习要点.pdf");
        assertEquals(Uri.fromFile(cached), open.getData());
        assertTrue(cached.length() > 0);
        assertEquals("ReadOnly", open.getStringExtra("OpenMode"));
        // fl3 was viewed by the web tap earlier and fl1 by the WPS open; both views must be
        // stored.
        idleUntil(() -> stored("fileViews", "fileId", "fl1") && stored("fileViews", "fileId", "fl3"));
        files.performItemClick(null, 1, 1);
        // A repeat tap on the same document is expected to give the in-progress toast.
        assertEquals("正在打开中...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void documentCacheStaysInItsFolderAndAnEmptyCopyIsDownloadedAgain() throws Exception {
        // This document's name holds a parent-directory step. Opening it must give the "not a
        // file" toast and must write nothing outside the cache folder.
        table("files").put(new JSONObject().put("filesId", "fl9").put("partyId", "p1").put("filesName", "/../outside.pdf")
                .put("filesUrl", server.baseUrl() + "files/fl9.pdf").put("fileType", "pdf").put("uploadTime", "2000-01-01"));
        // An empty cached copy is created ahead of time; after the open it must have content, so
        // an empty copy is downloaded again.
        File empty = new File(Environment.getExternalStorageDirectory(), "dlpartyun/Cache/TEXT/.党章学习要点.pdf");
        empty.getParentFile().mkdirs();
        assertTrue(empty.createNewFile());
        AdapterView<?> files = list(tabWithWps().getView(), R.id.listview_branch_data);
        waitForRows(files, 3);
        files.performItemClick(null, 2, 2);
        assertEquals("对不起，这不是文件！", ShadowToast.getTextOfLatestToast());
        assertTrue(!new File(Environment.getExternalStorageDirectory(), "dlpartyun/Cache/outside.pdf").exists());
        files.performItemClick(null, 1, 1);
        idleUntilToast("打开成功");
        assertTrue(empty.length() > 0);
    }

    @Test
    public void folderDocumentsShowATabPerFolderEachListingItsFiles() {
        // The folder documents screen is reached from the mine entry "资料". Each folder gets a tab
        // and a child fragment, so both counts are 2.
        CourseHomePageActivity home = openMineEntry("资料");
        Fragment data = home.getSupportFragmentManager().findFragmentByTag("dataFragment");
        TabLayout tabs = data.getView().findViewById(R.id.tabLayout);
        idleUntil(() -> tabs.getTabCount() == 2);
        assertEquals("党建资料", tabs.getTabAt(0).getText().toString());
        assertEquals("学习文件", tabs.getTabAt(1).getText().toString());
        List<Fragment> folders = data.getChildFragmentManager().getFragments();
        assertEquals(2, folders.size());
        // The expected first row of each folder, in the same order as the child fragments.
        String[] newest = {"党费标准.txt", "学习签到表.xls"};
        for (int i = 0; i < folders.size(); i++) {
            AdapterView<?> files = list(folders.get(i).getView(), R.id.listview_refresh);
            waitForRows(files, 2);
            assertEquals(newest[i], cell(files, 0, R.id.phone_item_name));
        }
        AdapterView<?> second = list(folders.get(1).getView(), R.id.listview_refresh);
        // Row 1 of the second folder is the web document fl3, so tapping it passes its URL on.
        assertEquals(server.baseUrl() + "files/fl3.html", tap(second, 1).getStringExtra("httpUrl"));
    }

    /** The branch tab on a device with WPS installed (the tab looks for it on a thread of its own). */
    private static Fragment tabWithWps() throws Exception {
        // Registering a package with this name makes the package manager report WPS as installed.
        PackageInfo wps = new PackageInfo();
        wps.packageName = "cn.wps.moffice_eng";
        wps.applicationInfo = new ApplicationInfo();
        wps.applicationInfo.packageName = wps.packageName;
        shadowOf(app().getPackageManager()).installPackage(wps);
        Fragment tab = openBranchTab();
        // The private isHaveWPS field is read by reflection and polled until true, since the tab
        // sets it on its own thread.
        Field haveWps = PartyFragment.class.getDeclaredField("isHaveWPS");
        haveWps.setAccessible(true);
        idleUntil(() -> {
            try {
                return haveWps.getBoolean(tab);
            } catch (IllegalAccessException e) {
                // A reflection failure fails the test instead of being swallowed by the wait.
                throw new AssertionError(e);
            }
        });
        return tab;
    }
}
