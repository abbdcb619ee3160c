/*
 * Checks which screen opens when a course row is tapped (public or private, bought or not,
 * licence, web link, no coursewares), as well as the search screen with its stored history and the
 * study-plan web page's JavaScript bridge. All tests run under Robolectric with the base class's
 * test server and login. Static helpers wait for a list to fill, find a row by course name, tap it
 * and return the Intent queued in the application shadow; CourseHubTest imports these helpers. The
 * plan-page test refetches the HTML the WebView loaded, extracts its jsObj calls and invokes the
 * matching bridge methods by reflection, as a tap in the page would.
 */
package com.alvotia.dlpartyun.courses;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotia.dlpartyun.AppTest;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.CourseDetailActivity;
import com.alvotia.dlpartyun.activity.CourseSortSubActivity;
import com.alvotia.dlpartyun.activity.LoginActivity;
import com.alvotia.dlpartyun.activity.PhotoImagePagerActivity;
import com.alvotia.dlpartyun.activity.PlanWebActivity;
import com.alvotia.dlpartyun.activity.PostMessageActivity;
import com.alvotia.dlpartyun.activity.SearchActivity;
import com.alvotia.dlpartyun.activity.SimulationMainActivity;
import com.alvotia.dlpartyun.tengxunx5.BrowserActivity;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Course lists and their open rules, search, the study-plan page, the learning hubs and the all-functions menu. */
public class CoursesTest extends AppTest {

    /** The list once it shows at least one row. */
    static ListView rowsOf(View root, int id) {
        // Lists are filled after network responses and may first be hidden behind a reload layout.
        // This waits until the list has an adapter with at least one row and is visible.
        ListView list = root.findViewById(id);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && list.getVisibility() == View.VISIBLE);
        return list;
    }

    static int rowOf(ListView list, String courseName) {
        // Builds each row's view from the adapter and compares its course-name text exactly. The
        // first match wins, and a missing name fails with that name instead of returning -1.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (courseName.equals(((TextView) row.findViewById(R.id.listview_item_course_name)).getText().toString())) {
                return i;
            }
        }
        throw new AssertionError("no row " + courseName);
    }

    /** Taps the row of this course and returns the screen it starts (null if none). */
    static Intent tapCourse(ListView list, String courseName) {
        // The toast record and the queued starts are both cleared first, so a null return and the
        // latest toast both belong to this tap alone.
        ShadowToast.reset();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        int row = rowOf(list, courseName);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idleUntil(() -> true);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    static String dialogText() {
        // Fails unless the latest dialog Robolectric recorded is still showing, so an earlier
        // dismissed dialog is never read; the message comes from R.id.dialog_dec.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.dialog_dec)).getText().toString();
    }

    static void assertOpens(Class<?> cls, Intent intent) {
        // Compares fully qualified class names. A null intent, or one without a component, throws
        // NullPointerException instead of failing the assertion.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
    }

    private static CourseSortSubActivity allCourses() {
        // Opens the category screen with classId "0" and a matching class name; the tests below
        // use this screen as the list of every course.
        Intent intent = new Intent(app(), CourseSortSubActivity.class).putExtra("classId", "0").putExtra("className", "全部");
        return start(intent);
    }

    // ---- the course-open rules (the same in every course list) ----

    @Test
    public void guestOpensPublicCoursesOnlyAndIsSentToLoginForPrivateOnes() {
        CourseSortSubActivity screen = allCourses();
        assertEquals("全部", text(screen, R.id.public_topTv));
        ListView list = rowsOf(screen.getWindow().getDecorView(), R.id.listview_refresh);
        // public course: the course-detail bundle, without a login
        Intent detail = tapCourse(list, "党史概论");
        assertOpens(CourseDetailActivity.class, detail);
        assertEquals("c101", detail.getStringExtra("courseId"));
        assertEquals("cw1", detail.getStringExtra("coursewareFreeId"));
        assertEquals("刘老师", detail.getStringExtra("courseTeacher"));
        // public course with a customUrl: the web screen
        Intent web = tapCourse(list, "党建网上课堂");
        assertOpens(BrowserActivity.class, web);
        assertEquals(server.baseUrl() + "h5/tip/sorry.jsp", web.getStringExtra("httpUrl"));
        assertEquals("党建网上课堂", web.getStringExtra("linkTitle"));
        // public course without coursewares
        assertNull(tapCourse(list, "廉政教育（筹备中）"));
        assertEquals("该课程下暂无课件，请选择其他课程吧", ShadowToast.getTextOfLatestToast());
        // private course, even a bought one: log in first
        assertOpens(LoginActivity.class, tapCourse(list, "理论学习精讲"));
        assertEquals("请先登录~", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void guestSentToLoginOpensThePrivateCourseOnceLoggedIn() {
        // The same list stays on screen across the login, so the second tap checks that the open
        // rule reads the login state at tap time.
        ListView list = rowsOf(allCourses().getWindow().getDecorView(), R.id.listview_refresh);
        assertOpens(LoginActivity.class, tapCourse(list, "理论学习精讲"));
        loginAs("13800000001", "123456");
        assertOpens(CourseDetailActivity.class, tapCourse(list, "理论学习精讲"));
    }

    @Test
    public void privateCourseOpensOnlyWhenBoughtElseNotOpenOrLicenceExpired() {
        loginAs("13800000001", "123456");
        ListView list = rowsOf(allCourses().getWindow().getDecorView(), R.id.listview_refresh);
        Intent detail = tapCourse(list, "理论学习精讲");
        assertOpens(CourseDetailActivity.class, detail);
        assertEquals("c102", detail.getStringExtra("courseId"));
        assertEquals("u1", detail.getStringExtra("userId"));
        // The "secrect" extra must equal the value stored under that key in the app settings.
        assertEquals(settings().getString("secrect", ""), detail.getStringExtra("secrect"));
        assertNull(tapCourse(list, "党课直播回放"));
        assertEquals("非常抱歉，该课程暂未对外开放", dialogText());
        // dialogText requires the latest dialog to be showing, so the first dialog is dismissed
        // before the next course is tapped and its dialog read.
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(tapCourse(list, "基层党务实务"));
        assertEquals("您授权许可已到期", dialogText());
    }

    // ---- search ----

    private static void search(SearchActivity screen, String keyword) {
        EditText box = screen.findViewById(R.id.search_edittext);
        // idleUntil keeps calling requestFocus until the box accepts focus, as a user tap on the
        // box would give it.
        idleUntil(box::requestFocus); // the user taps the box
        shadowOf(screen).setCurrentFocus(box); // Robolectric's Activity keeps its own focus field
        box.setText(keyword);
        screen.findViewById(R.id.btn_search_activity).performClick();
    }

    private static List<String> cloud(SearchActivity screen) {
        ViewGroup flow = screen.findViewById(R.id.key_widget);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < flow.getChildCount(); i++) {
            words.add(((TextView) flow.getChildAt(i)).getText().toString());
        }
        return words;
    }

    @Test
    public void searchListsMatchingCoursesAndKeepsTheKeywordInTheHistoryCloud() {
        SearchActivity screen = start(SearchActivity.class);
        search(screen, "党史");
        ListView list = rowsOf(screen.getWindow().getDecorView(), R.id.listview_search_lists);
        // Exactly one course matches this keyword, and the history cloud stays hidden while
        // results are shown.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, screen.findViewById(R.id.key_widget).getVisibility());
        assertOpens(CourseDetailActivity.class, tapCourse(list, "党史概论"));

        search(screen, "没有这门课");
        // A keyword with no results shows a toast, hides the result list and shows the cloud,
        // which then lists both keywords with the newest first.
        idleUntilToast("亲，您搜索的内容不存在哦~");
        assertEquals(View.GONE, list.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.key_widget).getVisibility());
        assertEquals(List.of("没有这门课", "党史"), cloud(screen));
        // a keyword of the cloud fills the box
        ((ViewGroup) screen.findViewById(R.id.key_widget)).getChildAt(1).performClick();
        assertEquals("党史", text(screen, R.id.search_edittext));
    }

    @Test
    public void searchOpensAPrivateCourseOnceTheGuestHasLoggedIn() {
        // The controller is kept so the same search screen can be paused and resumed around the
        // login, and its already loaded result list is tapped again afterwards.
        ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, new Intent(app(), SearchActivity.class)).setup();
        search(controller.get(), "理论");
        ListView list = rowsOf(controller.get().getWindow().getDecorView(), R.id.listview_search_lists);
        assertOpens(LoginActivity.class, tapCourse(list, "理论学习精讲"));
        controller.pause();
        loginAs("13800000001", "123456");
        controller.resume();
        assertOpens(CourseDetailActivity.class, tapCourse(list, "理论学习精讲"));
    }

    @Test
    public void searchHistoryIsNewestFirstWithoutRepeatsAndTheCloudShowsTwentyAtMost() {
        SearchActivity screen = start(SearchActivity.class);
        // Four searches run: one keyword repeats and one is blank. The stored string keeps each
        // keyword once, newest first, each followed by a comma, and the blank keyword is not
        // stored. Traced: "党史," becomes "理论,党史," and then "党史,理论," after the repeat.
        for (String keyword : new String[]{"党史", "理论", "党史", "  "}) {
            search(screen, keyword);
            idleUntil(() -> true);
        }
        assertEquals("党史,理论,", app().getSharedPreferences("search_history", Context.MODE_PRIVATE).getString("searchlists", ""));
        StringBuilder many = new StringBuilder();
        for (int i = 0; i < 25; i++) {
            many.append("词").append(i).append(',');
        }
        // Writes twenty-five comma-terminated words straight into the history before a new screen
        // starts; the cloud then shows only the first twenty, in stored order.
        app().getSharedPreferences("search_history", Context.MODE_PRIVATE).edit().putString("searchlists", many.toString()).commit();
        List<String> shown = cloud(start(SearchActivity.class));
        assertEquals(20, shown.size());
        assertEquals("词0", shown.get(0));
    }

    // ---- the study-plan page ----

    /** Calls the page's jsObj links in order, as a tap on each would. */
    private static List<String> pageLinks(WebView webView) throws Exception {
        // Refetches the last URL the WebView loaded, turns each &#39; entity back into a quote so
        // quoted arguments can be matched, and collects every javascript:jsObj call in document
        // order.
        String url = shadowOf(webView).getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("&#39;", "'");
            List<String> links = new ArrayList<>();
            Matcher m = Pattern.compile("javascript:(jsObj\\.\\w+\\([^)]*\\))").matcher(html);
            while (m.find()) {
                links.add(m.group(1));
            }
            return links;
        }
    }

    private static Intent tapLink(WebView webView, String link) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // Splits a call into its method name and argument text, then takes each single-quoted
        // string as one argument; text outside quotes is ignored.
        Matcher m = Pattern.compile("jsObj\\.(\\w+)\\((.*)\\)").matcher(link);
        assertTrue(m.matches());
        List<String> args = new ArrayList<>();
        Matcher a = Pattern.compile("'([^']*)'").matcher(m.group(2));
        while (a.find()) {
            args.add(a.group(1));
        }
        // Finds the object registered as "jsObj" and looks up the public method of that name
        // taking as many String parameters as there are arguments, then invokes it.
        Object bridge = shadowOf(webView).getJavascriptInterface("jsObj");
        Class<?>[] types = new Class<?>[args.size()];
        Arrays.fill(types, String.class);
        Method method = bridge.getClass().getMethod(m.group(1), types);
        method.invoke(bridge, args.toArray());
        return idleUntilStarted();
    }

    @Test
    public void planPageBridgeOpensCoursewaresTheExamSharesAndPhotos() throws Exception {
        loginAs("13800000001", "123456");
        // Replaces the shared static list of test papers with a fresh empty one before the plan
        // page starts.
        Constants.allTestPagers = new ArrayList<>();
        Intent intent = new Intent(app(), PlanWebActivity.class).putExtra("planId", "pl1").putExtra("linkTitle", "年度理论学习计划")
                .putExtra("planDescribe", "完成党史与理论课程并参加测试。")
                .putExtra("httpUrl", Constants.WEB_BASE_URL + "h5/h5_studyPlan.action?classID=pl1&userID=u1");
        PlanWebActivity screen = start(intent);
        assertEquals("年度理论学习计划", text(screen, R.id.public_topTv));
        WebView webView = screen.findViewById(R.id.webView_app);
        List<String> links = pageLinks(webView);
        assertEquals(5, links.size()); // three coursewares, the exam, the share

        // Link 0 is the first courseware. Its intent carries the plan id as both planId and
        // courseId, the plan title as courseName, and task_standard "1".
        Intent course = tapLink(webView, links.get(0));
        assertOpens(CourseDetailActivity.class, course);
        assertEquals("1", course.getStringExtra("task_standard"));
        assertEquals("pl1", course.getStringExtra("planId"));
        assertEquals("pl1", course.getStringExtra("courseId"));
        assertEquals("cw1", course.getStringExtra("coursewareId"));
        assertEquals("年度理论学习计划", course.getStringExtra("courseName"));

        Intent exam = tapLink(webView, links.get(3));
        assertOpens(SimulationMainActivity.class, exam);
        // getIntExtra falls back to 0 here, so a missing flag fails the check instead of matching.
        assertEquals(2, exam.getIntExtra("flag", 0));
        assertEquals("pp1", exam.getStringExtra("testpager_id"));
        assertEquals("pl1", exam.getStringExtra("planId"));
        assertEquals("党章知识测试", exam.getStringExtra("paperName"));

        Intent share = tapLink(webView, links.get(4));
        assertOpens(PostMessageActivity.class, share);
        assertEquals("3", share.getStringExtra("sendType"));
        assertEquals("pl1", share.getStringExtra("planId"));

        // This call is built by hand with a file on the test server instead of being taken from
        // the page. It opens the image pager at position 0 with a single caption.
        Intent photo = tapLink(webView, "jsObj.lookPhoto('" + server.baseUrl() + "files/cert.png')");
        assertOpens(PhotoImagePagerActivity.class, photo);
        assertEquals(List.of("我的证书"), photo.getStringArrayListExtra("imageDec"));
        assertEquals(0, photo.getIntExtra("position", -1));
    }
}
