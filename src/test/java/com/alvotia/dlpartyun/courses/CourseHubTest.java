/*
 * Drives the main screen's course tab, the learning-hub tab, the course-learning hub screen and
 * the all-functions menu under Robolectric, using the test server and login helpers inherited from
 * AppTest. Each test logs in or stays a guest, then starts a screen. It waits with idleUntil for
 * lists or fragments that load asynchronously, taps rows, tabs or tiles, and reads the Intent the
 * app tried to start from the application shadow. The list, tap, dialog and intent-check helpers
 * are imported statically from CoursesTest. The started-activity queue in the shadow is the state
 * read across taps, so the tap helpers clear it before tapping.
 */
package com.alvotia.dlpartyun.courses;

import static com.alvotia.dlpartyun.courses.CoursesTest.assertOpens;
import static com.alvotia.dlpartyun.courses.CoursesTest.dialogText;
import static com.alvotia.dlpartyun.courses.CoursesTest.rowsOf;
import static com.alvotia.dlpartyun.courses.CoursesTest.tapCourse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alvotia.dlpartyun.AppTest;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.CourseDetailActivity;
import com.alvotia.dlpartyun.activity.CourseHomePageActivity;
import com.alvotia.dlpartyun.activity.CourseSortSubActivity;
import com.alvotia.dlpartyun.activity.HomePageMenuMoreActivity;
import com.alvotia.dlpartyun.activity.LoginActivity;
import com.alvotia.dlpartyun.activity.MainActivity;
import com.alvotia.dlpartyun.activity.PlanWebActivity;
import com.alvotia.dlpartyun.activity.RecommendActivity;
import com.alvotia.dlpartyun.activity.SearchActivity;
import com.alvotia.dlpartyun.activity.ZXingCodeActivity;
import com.alvotia.dlpartyun.fragment.course_sort.CourseIntroduceFragment;
import com.alvotia.dlpartyun.fragment.course_sort.CoursesortSubFragment;
import com.alvotia.dlpartyun.fragment.course_sort.HomeSubCourseFragment;
import com.alvotia.dlpartyun.fragment.course_sort.MainPlanFragment;
import com.alvotia.dlpartyun.fragment.courselearnpage.CircleFragment;
import com.alvotia.dlpartyun.fragment.courselearnpage.CourseMainFragment;
import com.alvotia.dlpartyun.fragment.courselearnpage.DataFragment;
import com.alvotia.dlpartyun.fragment.courselearnpage.InformationFragment;
import com.alvotia.dlpartyun.fragment.mainpage.HomeCourseMainFragment;
import com.alvotia.dlpartyun.tengxunx5.BrowserActivity;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The course tab, the learning hub, the course-learning hub's start tab and the all-functions menu. */
public class CourseHubTest extends AppTest {

    /**
     * Pops the oldest activity start recorded by Robolectric's application shadow, or returns null
     * when none is queued. This method does not clear the queue, so a caller that taps twice reads
     * the two starts in order.
     */
    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Returns the first fragment in the support manager's list that is both added and not hidden,
     * or null if there is none. If several fragments are shown at once, the earliest in the
     * manager's order wins.
     */
    private static Fragment visible(FragmentActivity host) {
        for (Fragment f : host.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void courseTabShowsCategoriesAsTabsAndOpensABoughtCourse() {
        loginAs("13800000001", "123456");
        MainActivity main = start(MainActivity.class); // opens on the home tab
        // The cast requires the first visible fragment of the freshly started main screen to be
        // the course page; any other fragment throws ClassCastException here.
        HomeCourseMainFragment courses = (HomeCourseMainFragment) visible(main);
        TabLayout tabs = courses.getView().findViewById(R.id.tabLayout);
        // The tabs are built from a server response, so the test waits until all three exist
        // before it reads a title or the tab mode.
        idleUntil(() -> tabs.getTabCount() == 3);
        assertEquals("理论学习", tabs.getTabAt(2).getText().toString());
        assertEquals(TabLayout.MODE_FIXED, tabs.getTabMode());
        assertEquals(View.VISIBLE, courses.getView().findViewById(R.id.search_view).getVisibility());
        tabs.getTabAt(2).select();
        HomeSubCourseFragment page = null;
        // Picks the child page whose "classId" argument is "2", which belongs to the third tab
        // selected above. If several pages carry that id the last one wins, and if none does, page
        // stays null and the next line throws.
        for (Fragment f : courses.getChildFragmentManager().getFragments()) {
            if ("2".equals(f.getArguments().getString("classId"))) {
                page = (HomeSubCourseFragment) f;
            }
        }
        ListView list = rowsOf(page.getView(), R.id.listview_refresh);
        assertEquals(3, list.getAdapter().getCount());
        // The bought course opens its detail screen, and the free courseware path in the intent is
        // built on the test server's base URL.
        Intent detail = tapCourse(list, "理论学习精讲");
        assertOpens(CourseDetailActivity.class, detail);
        assertEquals("c102", detail.getStringExtra("courseId"));
        assertEquals(server.baseUrl() + "files/cw4.mp4", detail.getStringExtra("coursewareFreePath"));
        // A course whose licence has expired starts nothing, so tapCourse returns null; a dialog
        // appears instead, and dialogText reads its message.
        assertNull(tapCourse(list, "基层党务实务"));
        assertEquals("您授权许可已到期", dialogText());
        courses.getView().findViewById(R.id.search_view).performClick();
        assertOpens(SearchActivity.class, nextStarted());
    }

    /**
     * Clicks the bottom learning button, then waits until the visible fragment is a
     * CourseMainFragment so callers can read its child pages.
     */
    private static void learningTab(MainActivity main) {
        main.findViewById(R.id.tab_main_course).performClick();
        idleUntil(() -> visible(main) instanceof CourseMainFragment);
    }

    /**
     * Returns the view of the first page that is an instance of cls. If no page matches, the test
     * fails with the class name instead of a later null pointer.
     */
    private static View page(List<Fragment> pages, Class<?> cls) {
        for (Fragment f : pages) {
            if (cls.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + cls);
    }

    @Test
    public void learningHubListsCoursesCategoriesAndPlans() {
        loginAs("13800000001", "123456");
        MainActivity main = start(MainActivity.class);
        learningTab(main);
        View hub = visible(main).getView();
        // The hub creates its three child pages asynchronously, so the list is read only after all
        // three exist. The same list is then reused while the hub's buttons switch pages.
        idleUntil(() -> visible(main).getChildFragmentManager().getFragments().size() == 3);
        List<Fragment> pages = visible(main).getChildFragmentManager().getFragments();
        // the introduction list
        assertEquals(6, rowsOf(page(pages, CourseIntroduceFragment.class), R.id.listview_refresh).getAdapter().getCount());
        // the categories, one opens its courses
        hub.findViewById(R.id.button_course_sort).performClick();
        assertTrue(hub.findViewById(R.id.button_course_sort).isSelected());
        ListView sorts = rowsOf(page(pages, CoursesortSubFragment.class), R.id.listview_refresh);
        // performItemClick needs a row view, which getView builds fresh from the adapter. Position
        // 1 is passed both as the position and as the id, which taps the second category; its
        // intent carries classId "1".
        sorts.performItemClick(sorts.getAdapter().getView(1, null, sorts), 1, 1);
        Intent sort = nextStarted();
        assertOpens(CourseSortSubActivity.class, sort);
        assertEquals("1", sort.getStringExtra("classId"));
        // Launches the category screen from the captured intent so that its title and its course
        // rows can be checked.
        CourseSortSubActivity sub = start(sort);
        assertEquals("党史学习", ((TextView) sub.findViewById(R.id.public_topTv)).getText().toString());
        assertEquals(3, rowsOf(sub.getWindow().getDecorView(), R.id.listview_refresh).getAdapter().getCount());
        // the plans: an open one opens the plan page, an expired one only says so
        hub.findViewById(R.id.button_no_finished).performClick();
        ListView plans = rowsOf(page(pages, MainPlanFragment.class), R.id.listview_refresh);
        plans.performItemClick(plans.getAdapter().getView(0, null, plans), 0, 0);
        Intent plan = nextStarted();
        assertOpens(PlanWebActivity.class, plan);
        assertEquals(server.baseUrl() + "h5/h5_studyPlan.action?classID=pl1&userID=u1", plan.getStringExtra("httpUrl"));
        // The second plan is expired, so clicking it starts nothing (nextStarted returns null) and
        // only a toast is shown.
        plans.performItemClick(plans.getAdapter().getView(1, null, plans), 1, 1);
        assertNull(nextStarted());
        assertEquals("学习计划已过期，您不能完成计划嘞~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void categoriesFailedOnceShowWhenReloaded() {
        // Saves the static backend address, then points it elsewhere so the categories request
        // fails and the page shows its reload layout. The original address is restored before the
        // reload click so the second request can succeed.
        String backend = Constants.SERVER_BASE_URL;
        Constants.SERVER_BASE_URL = "http://127.0.0.1:1/";
        MainActivity main = start(MainActivity.class);
        learningTab(main);
        idleUntil(() -> visible(main).getChildFragmentManager().getFragments().size() == 3);
        View sorts = page(visible(main).getChildFragmentManager().getFragments(), CoursesortSubFragment.class);
        idleUntil(() -> sorts.findViewById(R.id.layout_reload).getVisibility() == View.VISIBLE);
        Constants.SERVER_BASE_URL = backend;
        sorts.findViewById(R.id.layout_reload).performClick();
        ListView list = sorts.findViewById(R.id.listview_refresh);
        // After the reload click the adapter is set only once data arrives, so the test waits for
        // it before checking that the list is visible.
        idleUntil(() -> list.getAdapter() != null);
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void guestSeesTheLoginPromptOnPlans() {
        // No loginAs call comes first, so the plans page is built for a guest. Its reload text
        // turns into the login prompt and the reload layout is shown instead of a list.
        MainActivity main = start(MainActivity.class);
        learningTab(main);
        idleUntil(() -> visible(main).getChildFragmentManager().getFragments().size() == 3);
        View plans = page(visible(main).getChildFragmentManager().getFragments(), MainPlanFragment.class);
        idleUntil(() -> "亲~您还没有登录呢~快去登录吧".equals(((TextView) plans.findViewById(R.id.reload_text)).getText().toString()));
        assertEquals(View.VISIBLE, plans.findViewById(R.id.layout_reload).getVisibility());
    }

    @Test
    public void courseLearningHubOpensOnTheTabItsExtrasChoose() {
        // Each row of cases holds an optional "newsCateId" extra and a "menuShow" title. At the
        // same index, shown gives the fragment expected on screen and checked gives the radio
        // button expected to be checked. For example, case 0 sends id "61" and expects
        // InformationFragment with tab_rb_3, which the last case, with no id, also expects.
        String[][] cases = {{"61", "党建导览"}, {null, "三会一课"}, {null, "学习圈"}, {null, "课程学习"}, {null, "党建动态"}};
        Class<?>[] shown = {InformationFragment.class, DataFragment.class, CircleFragment.class, HomeCourseMainFragment.class,
                InformationFragment.class};
        int[] checked = {R.id.tab_rb_3, R.id.tab_rb_2, R.id.tab_rb_4, R.id.tab_rb_1, R.id.tab_rb_3};
        loginAs("13800000001", "123456");
        for (int i = 0; i < cases.length; i++) {
            Intent intent = new Intent(app(), CourseHomePageActivity.class).putExtra("menuShow", cases[i][1]);
            if (cases[i][0] != null) {
                intent.putExtra("newsCateId", cases[i][0]);
            }
            CourseHomePageActivity screen = start(intent);
            assertEquals(shown[i], visible(screen).getClass());
            assertTrue(((RadioButton) screen.findViewById(checked[i])).isChecked());
            // In every case the bottom page bar stays hidden when the screen opens on a tab chosen
            // by its extras.
            assertEquals(View.GONE, screen.findViewById(R.id.layout_bottom_page).getVisibility());
        }
    }

    // ---- the all-functions menu ----

    private static List<String> names(GridView grid) {
        // Reads each tile's label from a fresh adapter view per position, so the order of the list
        // follows the adapter.
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            names.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.menu_name)).getText().toString());
        }
        return names;
    }

    private static Intent tapTile(GridView grid, String name) {
        // Clears the queued starts so the returned intent comes from this tap alone. The label's
        // index is passed both as the position and as the id of the click.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        int position = names(grid).indexOf(name);
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        return nextStarted();
    }

    @Test
    public void menuTilesOpenTheirScreensAfterLoginAndTheUsedOnesComeFirst() {
        // This first menu is started as a guest, so the recently used grid is hidden and the scan
        // tile opens its screen without a login.
        HomePageMenuMoreActivity menu = start(HomePageMenuMoreActivity.class);
        GridView party = menu.findViewById(R.id.gridview_party_menu);
        GridView study = menu.findViewById(R.id.gridview_xuexi_menu);
        assertEquals(View.GONE, menu.findViewById(R.id.gridview_used_menu).getVisibility());
        // a guest: sign-in opens the scanner, the rest ask for a login
        assertOpens(ZXingCodeActivity.class, tapTile(party, "扫码签到"));
        assertOpens(LoginActivity.class, tapTile(study, "课程学习"));

        loginAs("13800000001", "123456");
        // After the login a new menu is built through a controller that is kept, so the same
        // activity can later be paused and resumed to refresh its used grid.
        ActivityController<HomePageMenuMoreActivity> controller = Robolectric.buildActivity(HomePageMenuMoreActivity.class).setup();
        menu = controller.get();
        party = menu.findViewById(R.id.gridview_party_menu);
        study = menu.findViewById(R.id.gridview_xuexi_menu);
        Intent course = tapTile(study, "课程学习");
        assertOpens(CourseHomePageActivity.class, course);
        assertEquals("课程学习", course.getStringExtra("menuShow"));
        Intent news = tapTile(study, "党建导览");
        assertEquals("61", news.getStringExtra("newsCateId"));
        Intent supervise = tapTile(party, "督查督办");
        assertOpens(BrowserActivity.class, supervise);
        assertEquals(server.baseUrl() + "h5/h5_getInspectionList.action?userID=u1", supervise.getStringExtra("httpUrl"));
        assertOpens(RecommendActivity.class, tapTile(party, "建言献策"));
        // The course-learning tile is tapped a second time, so the used list must show it once, at
        // the front.
        assertOpens(CourseHomePageActivity.class, tapTile(study, "课程学习"));
        // back on the menu: the recently used tiles, newest first, each once, and they open their screens
        controller.pause().resume();
        GridView used = menu.findViewById(R.id.gridview_used_menu);
        assertEquals(View.VISIBLE, used.getVisibility());
        assertEquals(List.of("课程学习", "建言献策", "督查督办", "党建导览", "扫码签到"), names(used));
        assertOpens(RecommendActivity.class, tapTile(used, "建言献策"));
    }
}
