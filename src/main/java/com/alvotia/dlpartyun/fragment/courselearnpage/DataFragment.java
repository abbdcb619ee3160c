/*
 * Shows a screen of folder tabs. Once its view exists, it asks the public API for the folder list,
 * parses a successful reply into Forder items and builds one DataSubFragment page for each folder
 * under a TabLayout. An empty reply, an error status, a failed request or a missing connection all
 * end in the inherited reload view with a message, and tapping reload sends the same request
 * again. The inner adapter reads columnLists and columntitles whenever pages are counted, titled
 * or built, so both must be filled before the adapter is set. The top bar shows the title
 * argument, and its back button sends a hosting CourseHomePageActivity back to its main fragment.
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
import com.alvotia.dlpartyun.bean.Forder;
import com.alvotia.dlpartyun.fragment.data.DataSubFragment;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class DataFragment extends BaseFragment {

    private String title = "";

    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Parsed folders in reply order; each successful reply replaces this field, and the adapter
     * reads the field directly, so pages are built from the latest list.
     */
    private List<Forder> columnLists = new ArrayList<>();
    /**
     * Tab titles, one for each entry of columnLists in the same order; the adapter's page count
     * comes from this list, so the two must stay the same length.
     */
    private List<String> columntitles = new ArrayList<>();

    /**
     * Used only as a parser: toParse turns a whole reply into the folder list.
     */
    private Forder forder = new Forder();
    /**
     * Fixed customer id that goes into every folder request and is passed on to each sub page.
     */
    private String customerId = "96";

    /**
     * Holds the page the adapter built most recently, which is not necessarily the page on screen.
     */
    DataSubFragment fragment;

    /**
     * Use this factory rather than the constructor, because onCreate reads the title from these
     * arguments and would fail if getArguments() returned null.
     */
    public static DataFragment newInstance(String title) {
        DataFragment fragmentDataMain = new DataFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragmentDataMain.setArguments(bundle);
        return fragmentDataMain;
    }

    private void showCourseSuccessView() {
        // A null or empty list falls through to the no-data view instead of building an empty
        // pager.
        if (columnLists != null && columnLists.size() > 0) {
            columntitles.clear();
            for (int i = 0; i < columnLists.size(); i++) {
                columntitles.add(columnLists.get(i).getForderName());
                tabLayout.addTab(tabLayout.newTab().setText(columnLists.get(i).getForderName()));
            }
            tabLayout.setVisibility(View.VISIBLE);

            MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(adapter);
            // Keeping as many off-screen pages as there are folders means each sub page stays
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

    /**
     * Used both when the request errors, where RxJava calls no onCompleted, and when no request is
     * sent at all, so the spinner must be hidden here.
     */
    private void showCourseException(String msg) {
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
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_data, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up and the tab listener is wired before the request goes out, so a
        // reply always finds tabLayout and viewPager bound.
        initTopBar();
        initReloadView();
        initView();
        sendGetFolderReq();
    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        // Reload repeats the same request; a new success builds a fresh adapter from the new list.
        sendGetFolderReq();
    }

    private void initView() {
        tabLayout = (TabLayout) getView().findViewById(R.id.tabLayout);
        viewPager = (ViewPager) getView().findViewById(R.id.viewpager_data_main);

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

    private void sendGetFolderReq() {
        if (isConnNet(this)) {
            // The same JSON string goes to SignLogicUtils.setHeaders and into the request body.
            String params = initParams(getUserId(), customerId, "android");
            RetrofitManager.getInstance().getPublicApiService().
                    sendGetFolderReq(SignLogicUtils.setHeaders(params), params).
                    compose(TransformUtils.defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCompleted() {
                            // Only the normal end of the stream hides the spinner, and the status
                            // 200 no-data path relies on this.
                            progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            showCourseException("数据异常，稍后请重新加载");
                        }

                        @Override
                        public void onNext(JSONObject result) {
                            // When sendSecretBroadcast returns true, the reply is dropped here and
                            // the views are not touched.
                            if (!SignLogicUtils.sendSecretBroadcast(result)) {
                                if (result != null) {
                                    String code = result.optString("status");
                                    // Status "100" means success; for example, a reply with three
                                    // folders yields three titles and three sub pages. "200" shows
                                    // the no-data message, "-100" shows the data-error message,
                                    // and any other or missing status shows the network-error
                                    // message.
                                    if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                        if (columnLists != null) {
                                            columnLists.clear();
                                        }
                                        columnLists = forder.toParse(result);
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
                        }
                    });
        } else {
            // With no connection nothing is sent and the reload view appears at once.
            showCourseException("网络异常了~请检查您的网络");
        }
    }

    /**
     * Builds the request body as a JSON string; if put throws, the partly filled object is still
     * returned.
     */
    private String initParams(String userId, String customerId, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("customerId", customerId);
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page timing: the same page name must be used here and in onPause so the start
        // and end are paired.
        MobclickAgent.onPageStart("三会一课fragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("三会一课fragment");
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
            // Each page gets the folder id at the same position as its title, plus the fixed
            // customer id.
            fragment = DataSubFragment.newInstance(columnLists.get(position).getForderId(), customerId);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }
    }
}
