/*
 * Hosts the main course screen: a title bar with back and search buttons over a three-page
 * ViewPager of child fragments. Three tab buttons and the pager are kept in sync in both
 * directions. A button click selects the button and moves the pager, and a swipe selects the
 * matching button. The title passed to newInstance is kept in the arguments and shown in the bar.
 * Page-view analytics start on resume and end on pause.
 */
package com.alvotia.dlpartyun.fragment.courselearnpage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.CourseHomePageActivity;
import com.alvotia.dlpartyun.activity.SearchActivity;
import com.alvotia.dlpartyun.base.BaseFragment;
import com.alvotia.dlpartyun.fragment.course_sort.CourseIntroduceFragment;
import com.alvotia.dlpartyun.fragment.course_sort.CoursesortSubFragment;
import com.alvotia.dlpartyun.fragment.course_sort.MainPlanFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 三农课堂主界面
 */
public class CourseMainFragment extends BaseFragment implements View.OnClickListener {
    private String title = "";

    private ViewPager viewPager;
    private List<Fragment> fragments = new ArrayList<>();

    private Button button_course_introduce, button_course_sort, button_test_lists, button_no_finished;


    /**
     * The title travels in the arguments Bundle, so onCreate reads it from there and never from a
     * constructor.
     */
    public static CourseMainFragment newInstance(String title) {
        CourseMainFragment fragment = new CourseMainFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built by newInstance. Otherwise getArguments is null here.
        title = getArguments().getString("title");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_couse_main, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTopBar();
        initView();
    }

    private void initView() {
        button_course_introduce = (Button) getView().findViewById(R.id.button_course_introduce);
        button_course_sort = (Button) getView().findViewById(R.id.button_course_sort);
        //调查问卷 测试题
        button_test_lists = (Button) getView().findViewById(R.id.button_test_lists);
        button_no_finished = (Button) getView().findViewById(R.id.button_no_finished);
        // The test-list button is hidden and has no page or click case, so only three tabs are
        // active.
        button_test_lists.setVisibility(View.GONE);

        button_course_introduce.setOnClickListener(this);
        button_course_sort.setOnClickListener(this);
        button_test_lists.setOnClickListener(this);
        button_no_finished.setOnClickListener(this);

        viewPager = (ViewPager) getView().findViewById(R.id.viewpager_course_main);
        initFragments();
        viewPager.setAdapter(new MyPagerAdapter(getChildFragmentManager()));
        // Keeps all three child fragments alive, so switching tabs does not recreate them.
        viewPager.setOffscreenPageLimit(fragments.size());
        //初始状态设置第一个
        setToptabSelected(button_course_introduce);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Page positions map to buttons in the order of initFragments: 0 introduce, 1
                // sort, 2 no-finished.
                if (position == 0) {
                    setToptabSelected(button_course_introduce);
                } else if (position == 1) {
                    setToptabSelected(button_course_sort);
                } else if (position == 2) {
                    setToptabSelected(button_no_finished);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Clears the selected state on all four buttons, then selects the given one, so exactly one
     * tab is highlighted.
     */
    private void setToptabSelected(Button mbutton) {
        button_course_introduce.setSelected(false);
        button_course_sort.setSelected(false);
        button_test_lists.setSelected(false);
        button_no_finished.setSelected(false);

        mbutton.setSelected(true);
    }

    private void initFragments() {
        // Clearing first means a repeat call rebuilds the three pages instead of appending another
        // three.
        fragments.clear();
        //课程介绍
        fragments.add(CourseIntroduceFragment.newInstance(mResources.getString(R.string.course_sort_one)));
        //课程列表
        fragments.add(CoursesortSubFragment.newInstance(mResources.getString(R.string.course_sort_two)));
        //本站计划、 课程安排
        fragments.add(MainPlanFragment.newInstance(mResources.getString(R.string.course_sort_four)));


    }

    private void initTopBar() {
        TextView topTitle = (TextView) getView().findViewById(R.id.public_topTv);
        topTitle.setText(title);
        ImageView topBack = (ImageView) getView().findViewById(R.id.public_topBackButton);
        topBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button only acts when the host is a CourseHomePageActivity; in any
                // other host it does nothing.
                if (mContent instanceof CourseHomePageActivity) {
                    ((CourseHomePageActivity) mContent).returnMainFragment();
                }
            }
        });
        ImageView topRight = (ImageView) getView().findViewById(R.id.search_view);
        topRight.setVisibility(View.VISIBLE);
        topRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openActivity(SearchActivity.class);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each case selects the button and moves the pager to the matching index; the hidden
        // test-list button has no case.
        switch (v.getId()) {
            case R.id.button_course_introduce:
                setToptabSelected(button_course_introduce);
                viewPager.setCurrentItem(0);
                break;
            case R.id.button_course_sort:
                setToptabSelected(button_course_sort);
                viewPager.setCurrentItem(1);
                break;
            case R.id.button_no_finished:
                setToptabSelected(button_no_finished);
                viewPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * Serves the prebuilt fragments from the list, so the page count and order always follow
     * initFragments. Page titles are empty strings.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        FragmentManager fm;

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            this.fm = fm;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the existing instance from the list rather than building a new one each
            // time.
            return fragments.get(position);
        }

    }

    // 统计
    @Override
    public void onResume() {
        super.onResume();
        // The page-start call here pairs with the page-end call in onPause, using the same page
        // name.
        MobclickAgent.onPageStart("三农讲堂fragment"); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd("三农讲堂fragment");
    }


}
