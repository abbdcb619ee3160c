/*
 * Shows two fragments in a swipeable pager under two top buttons that act as tabs, and keeps the
 * buttons in step with the visible page. A button tap selects that button and moves the pager. A
 * swipe reaches onPageSelected, which selects the matching button. Both paths go through
 * setToptabSelected, so exactly one button is selected at a time.
 */
package com.alvotia.dlpartyun.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.fragment.standard.ClassDescripteFragment;
import com.alvotia.dlpartyun.fragment.standard.IntegralStandardFragment;

/**
 * 积分说明界面
 */
public class StandardActivity extends BaseActivity implements View.OnClickListener {


    /**
     * The first button goes with page 0 and the second with page 1, both in onClick and in
     * onPageSelected.
     */
    Button notFinishedBtn, finishedBtn;
    ViewPager myViewPager;
    MyPagerAdapter pagerAdapter;
    /**
     * Fragment instances cached by the adapter and kept on the activity.
     */
    ClassDescripteFragment descripFragment;
    IntegralStandardFragment inStandFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_standard);
        initTopBar();
        initView();
    }

    private void initView() {
        notFinishedBtn = (Button) findViewById(R.id.button_my_notfinish);
        finishedBtn = (Button) findViewById(R.id.button_my_finished);

        notFinishedBtn.setOnClickListener(this);
        finishedBtn.setOnClickListener(this);

        myViewPager = (ViewPager) findViewById(R.id.viewpager_my_appoint);
        pagerAdapter = new MyPagerAdapter(getSupportFragmentManager());

        myViewPager.setAdapter(pagerAdapter);

        // Page 0 shows first, so its button is selected before any page event arrives.
        setToptabSelected(notFinishedBtn);
        myViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 exist, which matches getCount.
                if (position == 0) {
                    setToptabSelected(notFinishedBtn);
                } else if (position == 1) {
                    setToptabSelected(finishedBtn);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Both buttons are cleared before the given one is selected, so the previous selection never
     * lingers.
     */
    private void setToptabSelected(Button button) {
        notFinishedBtn.setSelected(false);
        finishedBtn.setSelected(false);
        button.setSelected(true);
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }

        @Override
        public int getCount() {
            return 2;
        }

        /**
         * Each fragment is created on first request and reused afterwards. Any position other than
         * 0 or 1 returns null, but the pager never asks for one because getCount is 2.
         */
        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    if (descripFragment == null) {
                        descripFragment = new ClassDescripteFragment();
                    }
                    fragment = descripFragment;
                    break;

                case 1:
                    if (inStandFragment == null) {
                        inStandFragment = new IntegralStandardFragment();
                    }
                    fragment = inStandFragment;
                    break;
            }

            return fragment;
        }

    }

    /**
     * 设置叶内标题部分
     */
    private void initTopBar() {
        TextView tv_TopTitle = (TextView) findViewById(R.id.public_topTv);
        tv_TopTitle.setText("积分说明");
    }

    /**
     * 叶内标题部分返回按钮点击事件
     */
    public void finishActivity(View v) {
        // Closing goes through the base class method rather than finish directly.
        finishactivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_my_notfinish:
                setToptabSelected(notFinishedBtn);
                // Changing the page also triggers onPageSelected, which selects the same button
                // again without any other effect.
                myViewPager.setCurrentItem(0);
                break;
            case R.id.button_my_finished:
                setToptabSelected(finishedBtn);
                myViewPager.setCurrentItem(1);
                break;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must be the same in onPageStart and onPageEnd so the analytics page view
        // is paired.
        MobclickAgent.onPageStart("积分说明界面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("积分说明界面");
        MobclickAgent.onPause(this);
    }

}
