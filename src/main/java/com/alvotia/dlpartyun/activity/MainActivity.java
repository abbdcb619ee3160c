/*
 * Builds the home screen's four tabs. The three fragment tabs are kept in the FragmentManager
 * under the tag "mainTab" plus the tab's view id, so each is built once and then hidden or shown.
 * The "mine" tab has no fragment: showTab hides the content frame and shows a list of entry rows
 * instead. Red dots on the message rows follow boolean settings and are re-read on resume, on each
 * RECEIVE_ACTION broadcast and whenever "mine" is shown. A new intent rebuilds the tabs when the
 * logged-in user changed, and it handles a statusError flag. Two back presses within two seconds
 * exit the app.
 */
package com.alvotia.dlpartyun.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.AppActivityManager;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.fragment.courselearnpage.CourseMainFragment;
import com.alvotia.dlpartyun.fragment.mainpage.HomeCourseMainFragment;
import com.alvotia.dlpartyun.fragment.mainpage.PartyFragment;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * The home screen: the main tabs (home, learning, branch, mine) and, under "mine", the entries to
 * the screens that only the home screen opens.
 */
public class MainActivity extends BaseActivity {

    /**
     * The redDotReceiver listens for this action from onCreate until onDestroy.
     */
    public static final String RECEIVE_ACTION = "com.std.wky.RECEIVE";

    private FragmentManager fragmentManager;
    private RadioGroup mTabRg;
    private View contentFrame;
    private View mineLayout;
    private ViewGroup entriesLayout;
    /**
     * Maps a red-dot setting key to its dot view. Only the four message rows put keys here.
     */
    private final Map<String, View> redDots = new HashMap<>();
    /** The user id the tabs' fragments were built for. */
    private String tabsUserId;
    /**
     * Starts at 0, so the first back press always shows the exit hint, because now minus 0 exceeds
     * 2000.
     */
    private long exitTime = 0;

    /** MyReceiver's broadcast: a push of type msgType came in (showRed) or was opened. */
    private final BroadcastReceiver redDotReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's content is ignored; every dot is re-read from its setting.
            updateRedDots();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Screen size in pixels is stored in static fields so that other code can read it later.
        Constants.windowWidth = metrics.widthPixels;
        Constants.windowHeight = metrics.heightPixels;
        fragmentManager = getSupportFragmentManager();
        contentFrame = findViewById(R.id.content_frame);
        mineLayout = findViewById(R.id.layout_main_mine);
        entriesLayout = (ViewGroup) findViewById(R.id.layout_main_entries);
        // Must run after entriesLayout is found, because addEntry inflates its rows into that
        // layout.
        initEntries();
        mTabRg = (RadioGroup) findViewById(R.id.tab_rg_main);
        mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId);
            }
        });
        // Recorded before the first tab is built so that onNewIntent can tell whether a different
        // user has since logged in.
        tabsUserId = getUserId_2();
        // The listener is set before this call, so checking the home tab fires showTab and builds
        // its fragment.
        mTabRg.check(R.id.tab_main_home);
        registerReceiver(redDotReceiver, new IntentFilter(RECEIVE_ACTION));
        // The launch intent may already carry statusError.
        checkStatusError(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Without setIntent, a later getIntent would still return the old launch intent.
        setIntent(intent);
        // TextUtils.equals treats two nulls as equal. Stored "" compared with a new "123" rebuilds
        // the tabs; "123" compared with "123" keeps them.
        if (!TextUtils.equals(tabsUserId, getUserId_2())) {
            rebuildTabs();
        }
        checkStatusError(intent);
    }

    /** A login as another user: drops the tabs' fragments and shows the checked tab built anew. */
    private void rebuildTabs() {
        tabsUserId = getUserId_2();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // These are the only tabs that have fragments. "mine" has nothing to drop.
        for (int tab : new int[]{R.id.tab_main_home, R.id.tab_main_course, R.id.tab_main_party}) {
            Fragment fragment = fragmentManager.findFragmentByTag("mainTab" + tab);
            if (fragment != null) {
                transaction.remove(fragment);
            }
        }
        // Runs now so that showTab's lookup by tag misses the removed fragment and builds a new
        // one, instead of showing the old user's fragment.
        transaction.commitNow();
        showTab(mTabRg.getCheckedRadioButtonId());
    }

    /**
     * SignLogicUtils opens this screen with statusError when the server refused a request's sign:
     * the stored login is no longer valid, so the user is told and asked to log in again.
     */
    private void checkStatusError(Intent intent) {
        if (intent == null || !intent.getBooleanExtra("statusError", false)) {
            return;
        }
        showToast("登录信息已失效(" + intent.getStringExtra("msgError") + ")，请重新登录");
        setStringSharedPreferences(Constants.SETTINGS, Constants.USERID, "");
        sendBroadcast(new Intent(Constants.UNLOAD));
        openActivity(LoginActivity.class);
    }

    private void showTab(int checkedId) {
        // The tag ties one fragment to one tab id. A tab is built again only when rebuildTabs has
        // removed it.
        String tag = "mainTab" + checkedId;
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment == null) {
            fragment = newTabFragment(checkedId);
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // Hides every added fragment, including the one about to be shown; the show call below
        // makes that one visible again. The list may hold null entries.
        for (Fragment added : fragmentManager.getFragments()) {
            if (added != null) {
                transaction.hide(added);
            }
        }
        if (fragment != null) {
            // The FragmentManager refuses to add an already added fragment again, so only a newly
            // built one is added.
            if (!fragment.isAdded()) {
                transaction.add(R.id.content_frame, fragment, tag);
            }
            transaction.show(fragment);
        }
        // now, so that RadioGroup's second call for the same check finds the fragment by its tag
        transaction.commitNow();
        // A null fragment means "mine": the frame goes, the entries show, and the dots are
        // refreshed because the rows just became visible.
        contentFrame.setVisibility(fragment == null ? View.GONE : View.VISIBLE);
        mineLayout.setVisibility(fragment == null ? View.VISIBLE : View.GONE);
        if (fragment == null) {
            updateRedDots();
        }
    }

    /** The fragment of a main tab; null for "mine", which shows the entries. */
    private Fragment newTabFragment(int checkedId) {
        // Any id other than the three tabs returns null, including "mine" and -1 (the id
        // getCheckedRadioButtonId gives when nothing is checked), so that id shows the entries
        // view.
        switch (checkedId) {
            case R.id.tab_main_home:
                return HomeCourseMainFragment.newInstance(getString(R.string.app_name));
            case R.id.tab_main_course:
                return CourseMainFragment.newInstance(getString(R.string.menu_mid_course));
            case R.id.tab_main_party:
                return PartyFragment.newInstance("支部");
            default:
                return null;
        }
    }

    /** The entries of the "mine" tab, each to a screen that only the home screen opens. */
    private void initEntries() {
        // The fourth argument marks a row that needs a login, and the fifth is its red-dot setting
        // key.
        addEntry("全部功能", HomePageMenuMoreActivity.class, null, false, null);
        addEntry("与我相关", RelateToMeActivity.class, null, true, null);
        addEntry("个人中心", MyInfosActivity.class, null, true, null);
        addEntry("设置", SettingActivity.class, null, false, null);
        addEntry("更多", MoreMineActivity.class, null, false, null);
        addEntry("我的群组", MicroRingActivity.class, null, true, null);
        addEntry("数据分析", DataAnalysisActivity.class, null, true, null);
        addEntry("积分历史", IntegralHistoryActivity.class, null, true, null);
        addEntry("热点动态", HomePartyNewsActivity.class, null, false, null);
        addEntry("通讯录", MyFriendsActivity.class, null, true, null);
        // The row for R.string.tab_rb_coursemenu_two opens CourseHomePageActivity with "menuShow"
        // set to the data menu's title.
        Bundle dataExtras = new Bundle();
        dataExtras.putString("menuShow", getString(R.string.menu_mid_data));
        addEntry(getString(R.string.tab_rb_coursemenu_two), CourseHomePageActivity.class, dataExtras, true, null);
        String[] msgTitles = {"系统消息", "活动通知", "点评通知", "公告通知"};
        String[] msgRedDots = {Constants.Sys_REDDOT, Constants.Activity_REDDOT, Constants.Review_REDDOT, Constants.Notice_REDDOT};
        // The arrays run in parallel, and index i becomes msgType: 0 for system, 1 for activity, 2
        // for review and 3 for notice messages, each with its own dot key.
        for (int i = 0; i < msgTitles.length; i++) {
            Bundle msgExtras = new Bundle();
            msgExtras.putString("msgType", String.valueOf(i));
            msgExtras.putString("topTextTitle", msgTitles[i]);
            addEntry(msgTitles[i], NotificationMessageListActivity.class, msgExtras, true, msgRedDots[i]);
        }
    }

    /**
     * Adds a row to "mine". A row that needs a login opens Login while nobody is logged in; a row
     * with a red-dot key shows the dot while that setting is true.
     */
    private void addEntry(String title, final Class<?> cls, final Bundle extras, final boolean needLogin, String redDotKey) {
        // Inflated against the parent for its layout params but not attached; addView at the end
        // attaches the row in the order of the calls.
        View row = LayoutInflater.from(this).inflate(R.layout.item_main_entry, entriesLayout, false);
        ((TextView) row.findViewById(R.id.entry_title)).setText(title);
        if (redDotKey != null) {
            redDots.put(redDotKey, row.findViewById(R.id.entry_red_dot));
        }
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The login is checked at click time, so a login made after the rows were built is
                // honoured.
                if (needLogin && StringHelper.isNullOrEmpty(getUserId_2())) {
                    showToast("请先登录~");
                    openActivity(LoginActivity.class);
                } else {
                    openActivity(cls, extras);
                }
            }
        });
        entriesLayout.addView(row);
    }

    private void updateRedDots() {
        for (Map.Entry<String, View> dot : redDots.entrySet()) {
            boolean show = getBooleanSharePreferences(Constants.SETTINGS, dot.getKey());
            dot.getValue().setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Settings may have changed while another screen was in front, so the dots are re-read
        // here.
        updateRedDots();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(redDotReceiver);
        super.onDestroy();
    }

    @Override
    protected boolean onBackKeyDown(int keyCode, KeyEvent event) {
        // For example, a press at t followed by one at t+1500 exits. A press at t+2500 shows the
        // hint again and restarts the two-second window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            MobclickAgent.onKillProcess(this);
            AppActivityManager.getInstance().AppExit(this);
            finish();
        }
        // Returns true for both branches, so the press is consumed and never reaches the default
        // back handling.
        return true;
    }
}
