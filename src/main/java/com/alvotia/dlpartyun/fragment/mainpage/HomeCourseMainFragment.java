/*
 * Fetches the list of course categories from the remote API and shows them as tabs over a swiping
 * pager, each page being a sub-course list for one category. When the activity is created, the
 * reload view, the top bar and the tab and pager views are set up, and then a JSON request is sent
 * with user and customer ids. The response status decides whether the tabs are built, a no-data
 * message is shown or an error message is shown. The parsed categories live in allList and their
 * names in columntitles, and the nested pager adapter reads both. Reloading sends the same request
 * again.
 */
package com.alvotia.dlpartyun.fragment.mainpage;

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

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.CourseHomePageActivity;
import com.alvotia.dlpartyun.activity.SearchActivity;
import com.alvotia.dlpartyun.base.BaseFragment;
import com.alvotia.dlpartyun.bean.CourseSort;
import com.alvotia.dlpartyun.fragment.course_sort.HomeSubCourseFragment;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 *子类课程分类列表
 */

public class HomeCourseMainFragment extends BaseFragment {

    /**
     * Holds the page most recently created by the adapter's getItem and is overwritten on each
     * call.
     */
    HomeSubCourseFragment fragment;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private String title = "";
    /**
     * Replaced with the parser's result on each status "100" response. Its order must match
     * columntitles, because the adapter indexes both by position.
     */
    private List<CourseSort> allList = new ArrayList<>();
    /**
     * Filled from allList before the adapter is attached, since getCount and getPageTitle read
     * this list.
     */
    private List<String> columntitles = new ArrayList<>();
    /**
     * Used only to parse the response into category objects.
     */
    CourseSort courseSort = new CourseSort();
    /**
     * Fixed value sent as customerId in every request.
     */
    private String customerId = "96";

    /**
     * The title travels in the arguments bundle and onCreate reads it back, so creating the
     * fragment without this factory leaves getArguments null and onCreate fails.
     */
    public static HomeCourseMainFragment newInstance(String title) {
        HomeCourseMainFragment fragment = new HomeCourseMainFragment();
        Bundle args = new Bundle();
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    private void showCourseSuccessView(){
        int length = 0;
        // A null or empty list falls through to the no-data message.
        if(allList!=null&&allList.size()>0){
            columntitles.clear();
            for (int i = 0; i <allList.size() ; i++) {
                columntitles.add(allList.get(i).getClassName());
                tabLayout.addTab(tabLayout.newTab().setText(allList.get(i).getClassName()));
                // Sums the characters of all category names to pick the tab layout below.
                length+=allList.get(i).getClassName().length();
            }
            tabLayout.setVisibility(View.VISIBLE);
            // Four names of four characters each give a length of 16 and fit as fixed, filled
            // tabs. A fifth category, or 17 characters in total, switches to scrollable, centered
            // tabs.
            if(length<=16&&allList.size()<=4){
                tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
                tabLayout.setTabMode(TabLayout.MODE_FIXED);
            }else{
                tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
                tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
            }

            MyPagerAdapter adapter = new MyPagerAdapter(getChildFragmentManager());
            viewPager.setAdapter(adapter);
            // The limit equals the page count, so every category page stays alive once created.
            viewPager.setOffscreenPageLimit(allList.size());
            tabLayout.setupWithViewPager(viewPager);
        }else{
            showCourseNoData();
        }
    }


   private void showCourseNoData(){
       showNoData("暂无数据，点击重新加载");
   }


    private void showCourseException(String msg){
        // Error paths hide the spinner here, because onCompleted does not run after onError.
        progressView.setVisibility(View.GONE);
        showNoData(msg);
    }

    private void showNoData(String string){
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
        return inflater.inflate(R.layout.fragment_home_course,container,false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run before the request, because the success callback uses tabLayout and
        // viewPager.
        initReloadView();
        initTopBar();
        initView();
        sendCourseClassesListReq();
    }

    private void initTopBar() {
        TextView topTitle = (TextView) getView().findViewById(R.id.public_topTv);
        topTitle.setText(title);

        ImageView topBack = (ImageView) getView().findViewById(R.id.public_topBackButton);
        // The button is hidden, and its listener only acts when the host is
        // CourseHomePageActivity.
        topBack.setVisibility(View.GONE);
        topBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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
    protected void onReloadClick() {
        super.onReloadClick();
        // The reload action repeats the category request.
        sendCourseClassesListReq();
    }

    private void initView() {
        tabLayout = (TabLayout) getView().findViewById(R.id.tabLayout);
        viewPager = (ViewPager)getView(). findViewById(R.id.viewpager_information_main);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab moves the pager to the matching page.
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




    /**
     * 获取所有栏目分类
     */
     private void sendCourseClassesListReq(){
        // Without a connection no request is sent and the network message is shown.
        if(isConnNet(this)){
            String params = initParams(getUserId(),customerId,"android");
            // The signing headers are built from the same params string that is sent as the body.
            RetrofitManager.getInstance().getPublicApiService()
                    .sendCourseClassesListReq(SignLogicUtils.setHeaders(params),params)
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onCompleted() {
                            // Hides the spinner only on normal completion.
                            progressView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Throwable e) {
                            showCourseException("数据异常，稍后请重新加载");
                        }

                        @Override
                        public void onNext(JSONObject result) {
                            // When this returns true the response is handled there and nothing
                            // else is shown here.
                            if(!SignLogicUtils.sendSecretBroadcast(result)){
                                if(result!=null) {
                                    String code = result.optString("status");
                                    // A status of "100" means categories to show, "200" means an
                                    // empty result and "-100" means a data error. Any other status
                                    // shows the network message.
                                    if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                        if(allList!=null){
                                            allList.clear();
                                        }
                                        allList = courseSort.toParse(result);
                                        showCourseSuccessView();
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                        showCourseNoData();
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                        showCourseException("数据异常，稍后请重新加载");
                                    }else{
                                        showCourseException("网络异常了~请检查您的网络");
                                    }
                                }else{
                                    showCourseException("数据异常，稍后请重新加载");
                                 }
                              }
                        }
                    });
        }else{
            showCourseException("网络异常了~请检查您的网络");
         }
    }
    private String initParams(String userId,String customerId, String mobileType){
        JSONObject object = new JSONObject();
        try {
            // A null or empty user id is sent as "000".
            object.put("userId", StringHelper.isNullOrEmpty(userId)?"000":userId);
            object.put("customerId", customerId);
            object.put("mobileType",mobileType);
        } catch (JSONException e) {
            // If a put fails, the partly filled object is still returned.
            e.printStackTrace();
        }
        return object.toString();
    }

    public class MyPagerAdapter extends FragmentStatePagerAdapter{

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }


        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as changed makes the pager rebuild its pages on a data change
            // instead of keeping the old ones.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            //Generate title based on item position
            return columntitles.get(position);
        }

        @Override
        public int getCount() {
            // The page count follows columntitles, which stays empty until a successful load.
            return  columntitles.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives the class id of the category at the same position.
            fragment = HomeSubCourseFragment.newInstance(allList.get(position).getClassId());
            return fragment;
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object obj = super.instantiateItem(container, position);
            return obj;
        }
    }
}
