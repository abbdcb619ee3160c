/*
 * Hosts the course-learning screen as one activity whose content frame swaps among four fragments,
 * one per radio tab. initView wires the tab group. Checking a radio looks up that tab's fragment
 * by tag, creates and adds it on first use, and otherwise just shows it. initFragment then picks
 * the starting tab from the intent extras, and checking it runs that listener. Both showFragment
 * variants hide every fragment whose tag is recorded in linkedList, show the chosen one and store
 * it in mContent, which onSaveInstanceState writes to the bundle and initFragment reads back. Back
 * key presses close the activity, and resume and pause are reported to Umeng analytics.
 */
package com.alvotia.dlpartyun.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.fragment.courselearnpage.CircleFragment;
import com.alvotia.dlpartyun.fragment.courselearnpage.CourseMainFragment;
import com.alvotia.dlpartyun.fragment.courselearnpage.DataFragment;
import com.alvotia.dlpartyun.fragment.courselearnpage.InformationFragment;
import com.alvotia.dlpartyun.fragment.mainpage.HomeCourseMainFragment;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * 课程学习
 */
public class CourseHomePageActivity extends BaseActivity {
    /**
     * Set in onCreate before initView and initFragment, because the tab listener and both
     * showFragment methods use it.
     */
    FragmentManager fragmentManager;//fragment全局空间

    private HomeCourseMainFragment homeCourseMainFragment;// 课程主页面
    private CourseMainFragment coursemainFragment;// 课程主页面
    private DataFragment dataFragment;//数据
    private InformationFragment inforationFragment;//信息
    private CircleFragment circleFragment;//交流圈
    /**
     * The fragment shown last; each showFragment call sets it, and it is saved under
     * "mCourseContent".
     */
    private Fragment mContent;//当前fragment

    /**
     * Tags of the fragments that may be in the content frame; showFragment hides each one the
     * manager still holds. Being a set, it stores a tag only once even when the same tag is added
     * again after a restore.
     */
    public LinkedHashSet<String> linkedList = new LinkedHashSet<String>();

    RadioButton wkyCourseRadio, wkyDataRadio, wkyInformationRadio,
            wkyCircleRadio;
    RadioGroup mTabRg;

    private View layout_bottom_page;

    /**
     * Information category id from the extras; when non-empty it selects the information tab and
     * is also passed to InformationFragment.newInstance.
     */
    private String newsCateId = "";
    /**
     * Read from the "menuShow" extra and passed as the first argument of
     * InformationFragment.newInstance.
     */
    private String newsCateTile = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_home_page);
        fragmentManager = getSupportFragmentManager();
        initView();
        initFragment(savedInstanceState);

    }

    private void initFragment(Bundle savedInstanceState) {

        // After a restore the fragment manager brings the earlier fragments back under their tags,
        // but the tag set itself is not saved. All four tags are recorded again here so that
        // showFragment can hide those fragments.
        if (savedInstanceState != null) {
            mContent = fragmentManager.getFragment(savedInstanceState,
                    "mCourseContent");
            linkedList.add("homeCourseMainFragment");
            linkedList.add("dataFragment");
            linkedList.add("inforationFragment");
            linkedList.add("circleFragment");
        }

        // The intent must carry extras, since getExtras() is used here without a null check.
        newsCateId = getIntent().getExtras().getString("newsCateId");
        newsCateTile = getIntent().getExtras().getString("menuShow");

        // The first match wins. A non-empty newsCateId or a menuShow equal to the djdt menu string
        // selects information, menu_mid_data selects data and menu_mid_circle selects circle.
        // Anything else selects the course tab and also hides the information radio. The bottom
        // layout is hidden in every branch.
        if (!StringHelper.isNullOrEmpty(newsCateId)) {
            wkyInformationRadio.setChecked(true);
            layout_bottom_page.setVisibility(View.GONE);
        } else if (mResources.getString(R.string.menu_mid_djdt).equals(
                getIntent().getExtras().getString("menuShow"))) {
            wkyInformationRadio.setChecked(true);
            layout_bottom_page.setVisibility(View.GONE);
        } else if (mResources.getString(R.string.menu_mid_data).equals(
                getIntent().getExtras().getString("menuShow"))) {
            wkyDataRadio.setChecked(true);
            layout_bottom_page.setVisibility(View.GONE);
        } else if (mResources.getString(R.string.menu_mid_circle).equals(
                getIntent().getExtras().getString("menuShow"))) {
            wkyCircleRadio.setChecked(true);
            layout_bottom_page.setVisibility(View.GONE);
        } else {
            wkyCourseRadio.setChecked(true);
            layout_bottom_page.setVisibility(View.GONE);
            wkyInformationRadio.setVisibility(View.GONE);
        }

    }

    /**
     * Stores the current fragment by reference so that initFragment can get it back from the
     * fragment manager after the activity is recreated.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        getSupportFragmentManager().putFragment(outState, "mCourseContent",
                mContent);
    }

    private void initView() {

        layout_bottom_page = (View) findViewById(R.id.layout_bottom_page);

        mTabRg = (RadioGroup) findViewById(R.id.tab_rg_menu);
        wkyCourseRadio = (RadioButton) findViewById(R.id.tab_rb_1);
        wkyDataRadio = (RadioButton) findViewById(R.id.tab_rb_2);
        wkyInformationRadio = (RadioButton) findViewById(R.id.tab_rb_3);
        wkyCircleRadio = (RadioButton) findViewById(R.id.tab_rb_4);

        // Each case follows one pattern. It looks the fragment up by its tag. If the fragment is
        // absent, it builds it, records the tag in linkedList and adds it with
        // showFragment(fragment, tag). If it is present, it only shows it, so the same fragment is
        // never added twice.
        mTabRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.tab_rb_1:
                        homeCourseMainFragment = (HomeCourseMainFragment) fragmentManager
                                .findFragmentByTag("homeCourseMainFragment");
                        if (homeCourseMainFragment == null) {
                            homeCourseMainFragment = HomeCourseMainFragment
                                    .newInstance(getResources().getString(
                                            R.string.tab_rb_coursemenu_one));
                            linkedList.add("homeCourseMainFragment");
                            showFragment(homeCourseMainFragment,
                                    "homeCourseMainFragment");
                        } else {
                            showFragment(homeCourseMainFragment);
                        }
                        break;
                    case R.id.tab_rb_2:
                        dataFragment = (DataFragment) fragmentManager
                                .findFragmentByTag("dataFragment");
                        if (dataFragment == null) {
                            dataFragment = DataFragment.newInstance(getResources()
                                    .getString(R.string.tab_rb_coursemenu_two));
                            linkedList.add("dataFragment");
                            showFragment(dataFragment,
                                    "dataFragment");
                        } else {
                            showFragment(dataFragment);
                        }
                        break;
                    case R.id.tab_rb_3:
                        inforationFragment = (InformationFragment) fragmentManager
                                .findFragmentByTag("inforationFragment");
                        if (inforationFragment == null) {
                            // Unlike the other tabs, this one is built from the two intent values
                            // read in initFragment rather than from a string resource.
                            inforationFragment = InformationFragment.newInstance(
                                    newsCateTile, newsCateId);
                            linkedList.add("inforationFragment");
                            showFragment(inforationFragment,
                                    "inforationFragment");
                        } else {
                            showFragment(inforationFragment);
                        }
                        break;
                    case R.id.tab_rb_4:
                        circleFragment = (CircleFragment) fragmentManager
                                .findFragmentByTag("circleFragment");
                        if (circleFragment == null) {
                            circleFragment = CircleFragment.newInstance(getResources()
                                    .getString(R.string.tab_rb_coursemenu_four));
                            linkedList.add("circleFragment");
                            showFragment(circleFragment,
                                    "circleFragment");
                        } else {
                            showFragment(circleFragment);
                        }
                        break;
                }
            }
        });
    }

    /**
     * fragment 管理 懒加载
     *
     * @param fragment
     */
    private void showFragment(Fragment fragment, String tag) {
        // First showing of a fragment: it is added under its tag in the same transaction that
        // hides the others.
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        fragmentTransaction.add(R.id.content_frame, fragment, tag);
        // Hides every recorded fragment the manager currently holds; a tag with no fragment yet
        // returns null and is skipped.
        Iterator it = linkedList.iterator();
        while (it.hasNext()) {
            Fragment f = fragmentManager.findFragmentByTag(it.next().toString());// 寻找tag
            if (f != null) {
                fragmentTransaction.hide(f);// 隐藏fragment
            }
        }
        // The show comes after the hides, so the chosen fragment ends up visible even if a hide
        // for it was queued earlier in this transaction.
        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
        mContent = fragment;
    }

    /**
     * Same hiding as above, for a fragment that is already added, so there is no add step.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction fragmentTransaction = fragmentManager
                .beginTransaction();
        Iterator it = linkedList.iterator();
        while (it.hasNext()) {
            Fragment f = fragmentManager.findFragmentByTag(it.next().toString());
            if (f != null) {
                fragmentTransaction.hide(f);
            }
        }

        fragmentTransaction.show(fragment);
        fragmentTransaction.commit();
        mContent = fragment;
    }

    @Override
    protected boolean onBackKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue;
        // Only ACTION_DOWN closes the activity and consumes the event; other actions go to the
        // base class handler.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            returnMainFragment();
            returnValue = true;
        } else {
            returnValue = super.onBackKeyDown(keyCode, event);
        }
        return returnValue;
    }

    /**
     * 返回
     */
    public void returnMainFragment() {
        finishactivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking, paired with the onPause call below.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
