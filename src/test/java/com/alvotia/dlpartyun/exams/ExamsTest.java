/*
 * Drives the exam screens through Robolectric: a start page built from intent extras, the question
 * screen, the scores screen, the answer review, the ranking, the points history with its
 * explanation pager, and the chart page. Each test logs in first and routes RxJava IO work onto
 * the calling thread, so a request's response is handled when the main looper is idled; the After
 * hook puts the default schedulers back. Helpers chain the screens: begin clicks start and opens
 * the next started activity, takeExam answers both questions and submits, and logo, row and
 * rowText read results back from the views. Static Constants flags are cleared before each test
 * because scoring a plan exam is expected to set them and they outlive a single test.
 */
package com.alvotia.dlpartyun.exams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alvotia.dlpartyun.AppTest;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.DataAnalysisActivity;
import com.alvotia.dlpartyun.activity.IntegralHistoryActivity;
import com.alvotia.dlpartyun.activity.SimulationMainActivity;
import com.alvotia.dlpartyun.activity.SimulationTestActivity;
import com.alvotia.dlpartyun.activity.SimulationTestAnswerActivity;
import com.alvotia.dlpartyun.activity.SimulationTestScoresActivity;
import com.alvotia.dlpartyun.activity.StandardActivity;
import com.alvotia.dlpartyun.activity.TestNotAnswerActivity;
import com.alvotia.dlpartyun.activity.TestRankingActivity;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/**
 * Exams (paper pp1 of the seed: 1. single choice, right "1921年"; 2. multiple choice, right
 * "认真学习" and "遵守党的纪律"; 50 points each, 10 minutes, pass mark 60, 3 attempts), the
 * ranking, the points history and its explanation, data analysis.
 */
public class ExamsTest extends AppTest {

    /**
     * Option texts of the seeded paper; pick matches them as suffixes because the shown labels
     * carry a letter prefix, as in "  A.1921年".
     */
    private static final String Q1_RIGHT = "1921年";
    private static final String Q2_A = "认真学习";
    private static final String Q2_B = "遵守党的纪律";

    @Before
    public void logIn() {
        // Static flags persist across tests in one JVM, so they are cleared here, before the plan
        // test checks whether scoring set them.
        Constants.isFinishSubtask = false;
        Constants.isRefreshTask = false;
        loginAs("13800000001", "123456");
        // Each request runs at once on the calling thread; its answer comes with the next idle().
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
    }

    @After
    public void resetSchedulers() {
        // Removes the immediate-scheduler hook so later tests run with RxJava's default
        // schedulers.
        RxJavaHooks.reset();
    }

    /**
     * Runs the main-looper tasks that are due now; delayed ones, such as the exam countdown ticks,
     * stay queued until the clock is advanced.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The start page of pp1 as the course page (flag 0) or the study plan (flag 2) opens it. */
    private static Intent paper(int flag) {
        // All values go in as strings; flag 2 then adds the plan's finish standard and plan id
        // instead of the attempt count, and the plan variant is expected to hide the attempt line.
        Intent intent = new Intent(app(), SimulationMainActivity.class).putExtra("flag", flag)
                .putExtra("testpager_id", "pp1").putExtra("questionNumber", "2").putExtra("completeTime", "10")
                .putExtra("paperName", "党章知识测试").putExtra("standardScore", "100")
                .putExtra("qualifiedScore", "60").putExtra("paperDescribe", "两道题，共100分。");
        return flag == 2 ? intent.putExtra("finish_standard", "60").putExtra("planId", "pl1") : intent.putExtra("paperNum", "3");
    }

    /**
     * Starts whatever activity from last queued; the generic return lets callers assign it to the
     * expected screen type, and a mismatch fails with a ClassCastException.
     */
    private static <T extends Activity> T next(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return start(intent);
    }

    private static SimulationTestActivity begin(SimulationMainActivity main) {
        main.findViewById(R.id.btn_start_test).performClick();
        SimulationTestActivity test = next(main);
        // Delivers the response to the question request made when the test screen is created, so
        // the first question is on screen when begin returns.
        idle();
        return test;
    }

    /** Checks the option of the shown question whose text ends with the given answer. */
    private static void pick(Activity screen, String option) {
        ViewGroup group = screen.findViewById(R.id.raidogroup_simulation_test_selector);
        // A hidden radio group means the shown question is multiple choice, whose options are the
        // children of the checkbox layout.
        if (group.getVisibility() != View.VISIBLE) {
            group = screen.findViewById(R.id.layout_checkbox);
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            CompoundButton button = (CompoundButton) group.getChildAt(i);
            // Every option whose text ends with the answer is checked, so a multiple-choice answer
            // is built by calling pick once per option.
            if (button.getText().toString().endsWith(option)) {
                button.setChecked(true);
            }
        }
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling after the click lets any request or message the click posts finish before the
        // caller reads the screen.
        idle();
    }

    /** Answers question 1 with q1 and question 2 with q2 (none: left blank) and submits. */
    private static SimulationTestScoresActivity takeExam(SimulationMainActivity main, String q1, String... q2) {
        SimulationTestActivity test = begin(main);
        pick(test, q1);
        click(test, R.id.textview_click_next_subject);
        // With no q2 options question 2 stays blank; takeExam(main, Q1_RIGHT, Q2_A) scores 50
        // because question 2 needs both of its right options.
        for (String option : q2) {
            pick(test, option);
        }
        click(test, R.id.textview_simulationtest_submit);
        SimulationTestScoresActivity scores = next(test);
        idle();
        return scores;
    }

    private static int logo(SimulationTestScoresActivity scores) {
        // Returns the resource id the score logo drawable was created from, for comparison with
        // the grade drawables.
        return shadowOf(((ImageView) scores.findViewById(R.id.imageview_score_logo)).getDrawable()).getCreatedFromResId();
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row through the adapter rather than reading a laid-out child, so it works
        // even when the list was never measured.
        return list.getAdapter().getView(position, null, list);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void startPageShowsThePaperAndRefusesPastItsAttempts() {
        SimulationMainActivity plan = start(paper(2));
        assertEquals(View.GONE, plan.findViewById(R.id.textview_pager_num).getVisibility());

        // Built through a controller so the same start page can be paused and resumed after the
        // attempts are used.
        ActivityController<SimulationMainActivity> screen = Robolectric.buildActivity(SimulationMainActivity.class, paper(0)).setup();
        SimulationMainActivity main = screen.get();
        idle();
        assertEquals("考试测评", text(main, R.id.public_topTv));
        assertEquals("张三", text(main, R.id.textview_username));
        assertEquals("党章知识测试", text(main, R.id.textview_pager_name));
        assertEquals("考试标准：2题,10分钟", text(main, R.id.textview_question_num_time));
        assertEquals("合格标准：满分100分,60分及格", text(main, R.id.textview_pager_scores));
        assertEquals("允许答题：3次", text(main, R.id.textview_pager_num));
        assertEquals("两道题，共100分。", text(main, R.id.textview_paperDescribe));

        // Three submissions use up the three attempts the paper allows.
        for (int i = 0; i < 3; i++) {
            takeExam(main, Q1_RIGHT);
        }
        // Pausing and resuming gives the start page the chance to pick up the used attempts before
        // the fourth start is refused.
        screen.pause().resume();
        idle();
        main.findViewById(R.id.btn_start_test).performClick();
        assertEquals("您已经完成3次答题了，不能继续答题了", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // "0" attempts reads as no limit, and an empty description hides the description block.
        Intent unlimited = paper(0).putExtra("paperNum", "0").putExtra("paperDescribe", "");
        SimulationMainActivity other = start(unlimited);
        assertEquals("允许答题：次数不限", text(other, R.id.textview_pager_num));
        assertEquals(View.GONE, other.findViewById(R.id.view_paperDescribe).getVisibility());
    }

    @Test
    public void takingAnExamMovesBetweenQuestionsAndSubmits() {
        SimulationTestActivity test = begin(start(paper(0)));
        assertEquals("1.中国共产党成立于哪一年？", text(test, R.id.textview_simulation_test_question));
        // The countdown may already have ticked once, so both 10:00 and 09:59 are accepted.
        assertTrue(text(test, R.id.textview_time_back).matches("00:(10:00|09:59)"));
        RadioGroup radios = test.findViewById(R.id.raidogroup_simulation_test_selector);
        assertEquals("  A.1921年", ((TextView) radios.getChildAt(0)).getText().toString());
        click(test, R.id.textview_click_back_subject);
        assertEquals("已经是第一题了~", ShadowToast.getTextOfLatestToast());

        pick(test, Q1_RIGHT);
        click(test, R.id.textview_click_next_subject);
        assertEquals("2.下列哪些是党员的义务？", text(test, R.id.textview_simulation_test_question));
        pick(test, Q2_A);
        click(test, R.id.textview_click_back_subject);
        // Going back to question 1 keeps its earlier choice checked.
        assertTrue(((CompoundButton) radios.getChildAt(0)).isChecked());

        click(test, R.id.textview_simulationtest_not_answer);
        // The unanswered grid is started for a result, so the test starts it by hand and later
        // hands its result back with receiveResult.
        Intent gridIntent = shadowOf(test).getNextStartedActivityForResult().intent;
        TestNotAnswerActivity grid = start(gridIntent);
        GridView cells = grid.findViewById(R.id.gridview_not_answer);
        View answered = cells.getAdapter().getView(0, null, cells).findViewById(R.id.rela_not_answer_number);
        View open = cells.getAdapter().getView(1, null, cells).findViewById(R.id.rela_not_answer_number);
        // White marks an answered cell and green one still open.
        assertEquals(0xffffffff, ((ColorDrawable) answered.getBackground()).getColor());
        assertEquals(0xff0da663, ((ColorDrawable) open.getBackground()).getColor());
        // Clicking cell 1 sets the result that jumps the test screen to question 2.
        cells.performItemClick(null, 1, 1);
        shadowOf(test).receiveResult(gridIntent, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        idle();
        assertEquals("2.下列哪些是党员的义务？", text(test, R.id.textview_simulation_test_question));

        pick(test, Q2_A);
        pick(test, Q2_B);
        click(test, R.id.textview_click_next_subject);
        // Next on the last question opens a confirm dialog instead of moving on; confirming
        // submits and finishes the test screen.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("您已经到达最后一题，交卷请按确定键，取消则可返回继续修改~", ((TextView) dialog.findViewById(R.id.dialog_dec)).getText().toString());
        dialog.findViewById(R.id.btn_dialog_confirm).performClick();
        SimulationTestScoresActivity scores = next(test);
        assertEquals("您本次考试的成绩是：100分", text(scores, R.id.textview_test_scores_score));
        assertTrue(test.isFinishing());
    }

    @Test
    public void scoreGradesSavesAndFinishesThePlanTaskOnlyAtItsStandard() {
        // A plan exam: 50 is under the pass mark and finish standard of 60, so the task stays
        // unfinished, while 100 sets both task flags.
        SimulationMainActivity main = start(paper(2));
        SimulationTestScoresActivity half = takeExam(main, Q1_RIGHT, Q2_A);
        assertEquals("您本次考试的成绩是：50分", text(half, R.id.textview_test_scores_score));
        assertEquals("还差一点就及格了！", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.score_c, logo(half));
        assertFalse(Constants.isFinishSubtask);

        SimulationTestScoresActivity full = takeExam(main, Q1_RIGHT, Q2_A, Q2_B);
        assertEquals("您本次考试的成绩是：100分", text(full, R.id.textview_test_scores_score));
        assertEquals("真是太棒了！", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.score_a, logo(full));
        assertTrue(Constants.isFinishSubtask && Constants.isRefreshTask);

        click(full, R.id.btn_test_scores_ranking);
        TestRankingActivity ranking = next(full);
        idle();
        // The ranking shows this user's average over both submissions, (50 + 100) / 2 = 75.
        assertEquals("您的平均得分：75分，所处排名：2名", text(ranking, R.id.textview_myrank_and_score));
    }

    @Test
    public void wrongExtraOrMissingChoicesScoreNothing() {
        SimulationMainActivity main = start(paper(0));
        // Question 1 is wrong and question 2 carries an extra option, so neither scores.
        SimulationTestScoresActivity wrong = takeExam(main, "1927年", Q2_A, Q2_B, "不交党费");
        assertEquals("您本次考试的成绩是：0分", text(wrong, R.id.textview_test_scores_score));
        assertEquals("您需要更多努力", ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.score_d, logo(wrong));

        // Submitting at once stores every question, the unanswered ones as blank: the review opens.
        SimulationTestActivity test = begin(main);
        click(test, R.id.textview_simulationtest_submit);
        SimulationTestScoresActivity blank = next(test);
        assertEquals("您本次考试的成绩是：0分", text(blank, R.id.textview_test_scores_score));
        click(blank, R.id.btn_test_scores_seek_answer);
        SimulationTestAnswerActivity review = next(blank);
        idle();
        RadioGroup radios = review.findViewById(R.id.textview_simulation_test_answer_selector);
        // -1 means no radio button is checked, since the blank answers were stored as empty.
        assertEquals(-1, radios.getCheckedRadioButtonId());
    }

    @Test
    public void answersShowTheChoicesTheRightOptionsAndTheExplanation() {
        SimulationTestScoresActivity scores = takeExam(start(paper(0)), Q1_RIGHT, Q2_A);
        click(scores, R.id.btn_test_scores_seek_answer);
        SimulationTestAnswerActivity review = next(scores);
        idle();
        assertEquals("1.中国共产党成立于哪一年？", text(review, R.id.textview_simulation_test_question));
        RadioGroup radios = review.findViewById(R.id.textview_simulation_test_answer_selector);
        assertTrue(((CompoundButton) radios.getChildAt(0)).isChecked());
        // The detail reads "正确答案：", then each right option with its letter, then the explanation,
        // one per line.
        assertEquals("正确答案：\nA.1921年\n1921年7月，中共一大召开。", text(review, R.id.textview_pager_detail_answer));

        click(review, R.id.btn_next_question);
        assertEquals("2.下列哪些是党员的义务？", text(review, R.id.textview_simulation_test_question));
        ViewGroup boxes = review.findViewById(R.id.layout_checkbox);
        assertTrue(((CompoundButton) boxes.getChildAt(0)).isChecked());
        assertFalse(((CompoundButton) boxes.getChildAt(1)).isChecked());
        // Review options show the user's choices but are disabled.
        assertFalse(boxes.getChildAt(0).isEnabled());
        assertEquals("正确答案：\nA.认真学习\nB.遵守党的纪律\n党章规定了党员的八项义务。", text(review, R.id.textview_pager_detail_answer));
        click(review, R.id.btn_next_question);
        assertEquals("您已到达最后一题", ShadowToast.getTextOfLatestToast());

        click(review, R.id.btn_back_question);
        assertEquals("正确答案：\nA.1921年\n1921年7月，中共一大召开。", text(review, R.id.textview_pager_detail_answer));
    }

    @Test
    public void whenTheTimeRunsOutTheAnswersAreSubmitted() {
        SimulationTestActivity test = begin(start(paper(0)));
        pick(test, Q1_RIGHT);
        // Advances the main looper's clock by the full ten minutes, running every countdown tick
        // up to the time-out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals("时间已到，交卷中...", ShadowToast.getTextOfLatestToast());
        assertTrue(test.isFinishing());
        SimulationTestScoresActivity scores = next(test);
        // 50 points: only question 1 was answered before time ran out.
        assertEquals("您本次考试的成绩是：50分", text(scores, R.id.textview_test_scores_score));
        // Only the question on screen was stored: the review is refused.
        click(scores, R.id.btn_test_scores_seek_answer);
        assertEquals("亲~您未答完题，不能查看试题答案哦", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(scores).getNextStartedActivity());
    }

    @Test
    public void rankingListsTheUsersWithTheUsersAverageAndRank() {
        SimulationTestScoresActivity scores = takeExam(start(paper(0)), Q1_RIGHT, Q2_A);
        click(scores, R.id.btn_test_scores_ranking);
        TestRankingActivity ranking = next(scores);
        idle();
        assertEquals("学霸榜", text(ranking, R.id.public_topTv));
        ListView list = ranking.findViewById(R.id.listview_refresh);
        // Two users have scores for this paper; the first row is drawn in the highlight colour
        // checked below.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("李四", rowText(list, 0, R.id.textview_rank_username));
        assertEquals("第1名", rowText(list, 0, R.id.textview_rank_number));
        assertEquals(0xfffe871c, ((TextView) row(list, 0).findViewById(R.id.textview_rank_number)).getCurrentTextColor());
        assertEquals("张三", rowText(list, 1, R.id.textview_rank_username));
        assertEquals("您的平均得分：50分，所处排名：2名", text(ranking, R.id.textview_myrank_and_score));
    }

    @Test
    public void rankingAndHistoryTellWhenThereIsNothingToShow() {
        // Without a pagerid extra the ranking only shows a toast.
        start(new Intent(app(), TestRankingActivity.class));
        assertEquals("试卷不存在", ShadowToast.getTextOfLatestToast());
        // A paper with no scores shows the reload layout with the no-data text.
        TestRankingActivity nobody = start(new Intent(app(), TestRankingActivity.class).putExtra("pagerid", "pp2"));
        idle();
        assertEquals("亲~暂没有数据~查看其它功能吧~", text(nobody, R.id.reload_text));
        assertEquals(View.VISIBLE, nobody.findViewById(R.id.layout_reload).getVisibility());

        // A second user with no points history gets the same no-data text.
        loginAs("13800000003", "123456");
        IntegralHistoryActivity history = start(IntegralHistoryActivity.class);
        idle();
        assertEquals("亲~暂没有数据~查看其它功能吧~", text(history, R.id.reload_text));
    }

    @Test
    public void pointsHistoryGroupsByDateAndItsIconOpensTheExplanation() {
        IntegralHistoryActivity history = start(IntegralHistoryActivity.class);
        idle();
        assertEquals("积分历史", text(history, R.id.public_topTv));
        ListView list = history.findViewById(R.id.listview_refresh);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("参加主题党日 +10分", rowText(list, 0, R.id.alone_releaseContent));
        // Each row's date label is read as day followed by month; the third row's label is hidden,
        // as it is expected to continue the date above it.
        assertEquals("0206月", rowText(list, 0, R.id.home_circle_time));
        assertEquals("0106月", rowText(list, 1, R.id.home_circle_time));
        assertEquals(View.INVISIBLE, row(list, 2).findViewById(R.id.home_circle_time).getVisibility());

        history.findViewById(R.id.imageview_integral_standard).performClick();
        StandardActivity standard = next(history);
        idle();
        assertEquals("积分说明", text(standard, R.id.public_topTv));
        // The first tab starts selected; clicking the second moves the pager to page 1 and moves
        // the selection with it.
        assertTrue(standard.findViewById(R.id.button_my_notfinish).isSelected());
        standard.findViewById(R.id.button_my_finished).performClick();
        idle();
        ViewPager pager = standard.findViewById(R.id.viewpager_my_appoint);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(standard.findViewById(R.id.button_my_finished).isSelected());
        assertFalse(standard.findViewById(R.id.button_my_notfinish).isSelected());
    }

    @Test
    public void dataAnalysisOpensTheChartPage() {
        DataAnalysisActivity analysis = openMineEntry("数据分析");
        assertEquals("数据分析", text(analysis, R.id.public_topTv));
        WebView chart = analysis.findViewById(R.id.webview_line_chart);
        // The chart page loads a path relative to the test server's base URL.
        assertEquals(server.baseUrl() + "h5/h5_chartPoint.action", shadowOf(chart).getLastLoadedUrl());
    }
}
