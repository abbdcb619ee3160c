/*
 * Shows news columns as tabs. Once its view exists, it requests the column list for the fixed
 * customer and an optional news category, parses a successful reply into Column items and builds
 * one NewsFragment page for each column. The tab bar switches between scrollable and fixed layout
 * according to the column count and total title length, and it is hidden when only one column
 * comes back. An empty reply, an error status, a failed request or a missing connection all end in
 * the inherited reload view with a message, and tapping reload repeats the request. The inner
 * adapter reads columnLists and columntitles for every page count, title and page.
 */
package com.alvotia.dlpartyun.fragment.courselearnpage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.CourseHomePageActivity;
import com.alvotia.dlpartyun.base.BaseFragment;
import com.alvotia.dlpartyun.bean.Column;
import com.alvotia.dlpartyun.fragment.news.NewsFragment;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class InformationFragment extends BaseFragment {

    private String title = "";
    /**
     * Optional news category sent with the column request; when the one-argument factory is used,
     * onCreate sets this to null.
     */
    private String newsCateId = "";

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Parsed columns in reply order; each successful reply replaces this field, and the adapter
     * reads the field directly when it builds pages.
     */
    private List<Column> columnLists = new ArrayList<>();
    /**
     * Tab titles, one for each column in the same order; getCount uses this list and getItem uses
     * columnLists, so the two must stay the same length.
     */
    private List<String> columntitles = new ArrayList<>();

    /**
     * Used only as a parser: toParse turns a whole reply into the column list.
     */
    private Column column = new Column();
    private String customerId = "96";

    /**
     * Holds the page the adapter built most recently, which is not necessarily the page on screen.
     */
    NewsFragment fragment;

    public static InformationFragment newInstance(String title) {
        InformationFragment informationMainFragment = new InformationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        informationMainFragment.setArguments(bundle);
        return informationMainFragment;
    }

    /**
     * Use this form to limit the columns to one news category; both factories set the title
     * argument that onCreate reads.
     */
    public static InformationFragment newInstance(String title, String newsCateId) {
        InformationFragment informationMainFragment = new InformationFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("newsCateId", newsCateId);
        informationMainFragment.setArguments(bundle);
        return informationMainFragment;
    }

    private void showCourseSuccessView() {
        if (columnLists != null && columnLists.size() > 0) {
            // Sum of all column title lengths, used together with the column count to choose the
            // tab mode.
            int length = 0;
            columntitles.clear();
            for (int i = 0; i < columnLists.size(); i++) {
                columntitles.add(columnLists.get(i).getColumName());
                tabLayout.addTab(tabLayout.newTab().setText(columnLists.get(i).getColumName()));

                length += columnLists.get(i).getColumName().length();
            }
            tabLayout.setVisibility(View.VISIBLE);

            // More than four columns, or more than 16 title characters in total, gives scrollable
            // centred tabs; otherwise the tabs share the width. For example, three titles of six
            // characters total 18, so the tabs scroll, while four titles of four characters total
            // 16 with four columns, so the tabs stay fixed.
            if (length > 16 || columnLists.size() > 4) {
                tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            } else {
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }
            //如果栏目只有一个时，不显示，隐藏掉
            if (columnLists.size() == 1) {
                tabLayout.setVisibility(View.GONE);
            }

            MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(adapter);
            // Keeping as many off-screen pages as there are columns means each news page stays
            // alive once built while the user swipes between tabs.
            viewPager.setOffscreenPageLimit(columnLists.size());
            tabLayout.setupWithViewPager(viewPager);

        } else {
            showCourseNoData();
        }
    }

    private void showCourseNoData() {
        showNoData("暂无数据，点击重新加载");
    }

    private void showCourseException(String msg) {
        // Used both when the request errors, where RxJava calls no onCompleted, and when no
        // request is sent at all, so the spinner must be hidden here.
        progressView.setVisibility(View.GONE);
        showNoData(msg);
    }

    private void showNoData(String string) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(string);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = getArguments().getString("title");
        newsCateId = getArguments().getString("newsCateId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_information, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initTopBar();
        initReloadView();
        // The tabs and pager are bound before the request goes out, so a successful reply can
        // build pages at once.
        initView();
        sendColumnReq();
    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        sendColumnReq();
    }

    private void initView() {
        tabLayout = (TabLayout) getView().findViewById(R.id.tabLayout);
        viewPager = (ViewPager) getView().findViewById(R.id.viewpager_information_main);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    private void initTopBar() {
        TextView topTitle = (TextView) getView().findViewById(R.id.public_topTv);
        topTitle.setText(title);

        ImageView topBack = (ImageView) getView().findViewById(R.id.public_topBackButton);
        topBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContent instanceof CourseHomePageActivity) {
                    ((CourseHomePageActivity) mContent).returnMainFragment();
                }
            }
        });
    }

    private void sendColumnReq() {
        if (isConnNet(this)) {
            // Unlike the folder request, this request sends only the JSON body, with no headers
            // from SignLogicUtils.
            RetrofitManager.getInstance().getPublicApiService().
                    sendColumnReq(initParams(customerId, "android")).
                    compose(TransformUtils.defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCompleted() {
                            // Only the normal end of the stream hides the spinner; the status 200
                            // no-data path relies on this.
                            progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            showCourseException("数据异常，稍后请重新加载");
                        }

                        @Override
                        public void onNext(JSONObject result) {

                            // Any non-null reply is judged by its status string alone.
                            if (result != null) {
                                String code = result.optString("status");
                                // Status "100" means success: the old list is cleared, the field
                                // points at the newly parsed list and tabs are rebuilt. "200"
                                // shows the no-data message, "-100" shows the data-error message,
                                // and any other or missing status shows the network-error message.
                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    if (columnLists != null) {
                                        columnLists.clear();
                                    }
                                    columnLists = column.toParse(result);
                                    showCourseSuccessView();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    showCourseNoData();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    showCourseException("数据异常，稍后请重新加载");
                                } else {
                                    showCourseException("网络异常了~请检查您的网络");
                                }
                            } else {
                                showCourseException("数据异常，稍后请重新加载");
                            }
                        }
                    });
        } else {
            // With no connection nothing is sent and the reload view appears at once.
            showCourseException("网络异常了~请检查您的网络");
        }
    }

    /**
     * The customerId parameter shadows the field, and the only caller passes the field's value.
     */
    private String initParams(String customerId, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("customerId", customerId);
            // JSONObject.put with a null value removes the key, so when no category was given the
            // body carries only customerId and mobileType.
            object.put("newsCateId", newsCateId);
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing: the same page name is used here and in onPause so the start and
        // end are paired.
        MobclickAgent.onPageStart("党建动态fragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("党建动态fragment");
    }

    public class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // Returning POSITION_NONE makes the pager treat every existing page as stale when the
            // adapter reports a change, so pages are rebuilt rather than reused.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return columntitles.get(position);
        }

        @Override
        public int getCount() {
            return columntitles.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is built from the column id at its position; the customer id is not passed
            // on to NewsFragment.
            fragment = NewsFragment.newInstance(columnLists.get(position).getColumId());
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }
}
