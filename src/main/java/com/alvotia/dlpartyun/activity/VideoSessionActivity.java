/*
 * Lists video meetings in pages, with pull-to-refresh and load-more, and opens a detail screen
 * when a row is tapped. onCreate reads the user, party and department settings from preferences
 * and always sends the first request; the department id is sent only when the department level is
 * not "0". sendVedioActivityListReq posts those ids with pageNo, and its subscriber routes the
 * status code to showCourseSuccessView, showCourseNoData or showCourseException. These methods
 * share allLists, pageNo, curPageNo and isRerensh, so pages are appended, a refresh replaces the
 * list once new rows arrive, and a failed or empty page rolls pageNo back.
 */
package com.alvotia.dlpartyun.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.adapter.PublicActivityAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.PublicActivity;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

/**
 * 视频会议列表
 */
public class VideoSessionActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_session);

        userId = getStringSharePreferences("settings", "userid");

        partyId = this.getStringSharePreferences("settings", "partyId");
        departmentLevel = this.getStringSharePreferences("settings", "departmentLevel");
        // A level of "0" sends an empty departmentId, so the request is not narrowed to a
        // department; any other level, including an empty one, sends the stored id.
        if(!"0".equals(departmentLevel)){
            departmentID = this.getStringSharePreferences("settings", "departmentID");
        }else{
            departmentID = "";
        }
        initTopBar();

        initReloadView();
        initView();
        // Unlike the ranking screen, no setting is checked first, so empty ids are sent as they
        // are.
        sendVedioActivityListReq();
    }
    //断网重新加载
    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        // pageNo has already been reset to curPageNo by the error path, so a reload asks for the
        // page that failed.
        sendVedioActivityListReq();
    }

    //实例化布局
    MaterialRefreshLayout materialRefreshLayout;
    private ListView listView;
    private void initView() {
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        listView = (ListView) findViewById(R.id.listview_refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                //下拉刷新
                pageNo = 1;
                // isRerensh defers clearing allLists to showCourseSuccessView, so the old rows
                // stay if the refresh fails or returns nothing.
                isRerensh = true;
                sendVedioActivityListReq();
            }
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                //加载
                isRerensh = false;
                // Load-more sends the current pageNo, which points to the page after the last
                // successful one.
                sendVedioActivityListReq();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle mBundle = new Bundle();
                // The position indexes allLists directly, because the adapter is built on that
                // same list. The listed fields are copied into the Bundle under these keys,
                // including the key spelled "activtityStatus", and the Bundle is passed to
                // ActivityDetailActivity.
                mBundle.putString("activityId",allLists.get(position).getActivityId());
                mBundle.putString("activityTitle",allLists.get(position).getActivityTitle());
                mBundle.putString("activityContent",allLists.get(position).getActivityContent());
                mBundle.putString("activityTime",allLists.get(position).getActivityTime());
                mBundle.putString("activityPhoto",allLists.get(position).getActivityPhoto());
                mBundle.putString("activityUrl",allLists.get(position).getActivityUrl());
                mBundle.putString("activityType",allLists.get(position).getActivityType());
                mBundle.putString("activtityStatus",allLists.get(position).getActivtityStatus());
                mBundle.putString("activitySource",allLists.get(position).getActivitySource());
                mBundle.putString("endTime",allLists.get(position).getEndTime());
                openActivity(ActivityDetailActivity.class,mBundle);

            }
        });
    }


    private void initTopBar() {
        TextView topTv = (TextView) findViewById(R.id.public_topTv);
        topTv.setText("视频会议");
    }

    public void finishActivity(View v) {
        // finishactivity is inherited from BaseActivity and is bound to the back button.
        finishactivity();
    }

    /**
     * 网络请求
     */
    private List<PublicActivity> temLists = new ArrayList<>();
    private PublicActivityAdapter adapter;
    /**
     * allLists is the growing list the adapter shows, and temLists is the latest page only.
     */
    private List<PublicActivity> allLists = new ArrayList<PublicActivity>();
    /**
     * Used only as the parser: each "100" response is turned into a list by its toParse.
     */
    PublicActivity publicActivity=new PublicActivity();
    boolean isRerensh = false;
    int pageNo = 1;
    /**
     * After the last successful page, curPageNo equals pageNo. For example, once pages 1 and 2
     * load, both are 3.
     */
    int curPageNo = 1;
    private String userId="";
    private String partyId="";
    private String departmentLevel="";
    private String departmentID="";
    private void sendVedioActivityListReq() {
        if (isConnNet(this)) {
            // The remaining fields come from the instance state that onCreate filled.
            String params = initParams(pageNo, "android");
            Observable<JSONObject> manageMeetingRequest = RetrofitManager.getInstance().getPublicApiService()
                    .sendVedioActivityListReq(SignLogicUtils.setHeaders(params),params);

            manageMeetingRequest.compose(TransformUtils.<JSONObject>defaultSchedulers()).subscribe(new Subscriber<JSONObject>() {
                @Override
                public void onStart() {

                }
                @Override
                public void onCompleted() {
                    // Stops the progress view and both refresh animations on a normal finish; the
                    // error path repeats this, so either ending leaves no spinner running.
                    progressView.setVisibility(View.GONE);
                    materialRefreshLayout.finishRefresh();
                    materialRefreshLayout.finishRefreshLoadMore();
                }

                @Override
                public void onError(Throwable e) {
                    showCourseException("数据异常，稍后请重新加载");
                }
                @Override
                public void onNext(JSONObject result) {
                    // When sendSecretBroadcast returns true, the response is skipped and only
                    // onCompleted updates the view.
                    if(!SignLogicUtils.sendSecretBroadcast(result)) {
                        if (null != result) {
                            String code = result.optString("status");
                            // Only "100" carries rows and "200" means no data; "-100", any other
                            // code or a null result all show the same server message.
                            if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                temLists =publicActivity.toParse(result);
                                showCourseSuccessView();

                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                showCourseNoData();
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                showCourseException("服务器开小差了~请稍后再试");
                            } else {
                                showCourseException("服务器开小差了~请稍后再试");
                            }
                        } else {
                            showCourseException("服务器开小差了~请稍后再试");
                        }
                    }

                }
            });
        } else {
            showCourseException("网络异常~请稍后再试");
        }
    }
    /**
     * 请求视频会议列表所需要参数的封装
     *
     * @param pageNo
     * @param mobileType
     * @return
     */
    private String initParams(int pageNo, String mobileType) {
        JSONObject mJsonObject = new JSONObject();
        try {
            mJsonObject.put("partyId", partyId);
            mJsonObject.put("departmentId", departmentID);
            mJsonObject.put("userId", userId);
            mJsonObject.put("pageNo", pageNo);
            // versionIdentifiers comes from the string resources through mResources, which is
            // inherited from the base class.
            mJsonObject.put("versionIdentifiers",mResources.getString(R.string.versionIdentifiers));
            mJsonObject.put("mobileType", mobileType);//android
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mJsonObject.toString();

    }

    /**
     * 展示请求成功之后的方法
     */
    private void showCourseSuccessView() {
        // A "100" response with no rows is treated like "200". With rows, for example after a
        // successful page 1, pageNo and curPageNo both become 2.
        if (null != temLists && temLists.size() > 0) {
            pageNo++;
            curPageNo=pageNo;
            // The clear happens only once new rows have arrived, and the flag is reset so that
            // later load-more pages append.
            if (isRerensh) {
                allLists.clear();
                isRerensh = false;
            }
            allLists.addAll(temLists);
            listView.setVisibility(View.VISIBLE);
            // The adapter is created once and given the same allLists on later pages, then
            // notified of the change.
            if (null == adapter) {
                adapter = new PublicActivityAdapter(allLists, this);
                listView.setAdapter(adapter);
            } else {
                adapter.setList(allLists);
                adapter.notifyDataSetChanged();
            }
        } else {
            showCourseNoData();
        }
    }
    /**
     * 没有数据
     */
    private void showCourseNoData(){
        // Unlike the ranking screen, pageNo is rolled back here whether or not rows are already
        // shown.
        pageNo = curPageNo;
        // With existing rows, an empty page just ends the list with a toast; with none, the list
        // is hidden and the reload area shows the no-data text.
        if (null != allLists && allLists.size() > 0) {
           listView.setVisibility(View.VISIBLE);
            showToast("没有更多数据");
        } else {
            listView.setVisibility(View.GONE);
            showNoData("亲~暂没有数据~查看其它功能吧~");
        }
    }
    /**
     * @param msg 显示报错信息
     */
    private void showCourseException(String msg) {
        // Resets the paging and every loading indicator before choosing how to show the message,
        // because onCompleted is not called after onError.
        pageNo = curPageNo;
        progressView.setVisibility(View.GONE);
        materialRefreshLayout.finishRefresh();
        materialRefreshLayout.finishRefreshLoadMore();
        // The message is a toast over the existing rows, or the full reload area when nothing is
        // shown yet.
        if (null != allLists && allLists.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            showToast(msg);
        } else {
            listView.setVisibility(View.GONE);
            showNoData(msg);
        }
    }
    /**
     * @param string 重新加载区域显示的提示文字
     */
    private void showNoData(String string) {
        // reloadLayout and reloadText are prepared by the inherited initReloadView, which onCreate
        // calls before the first request.
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(string);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause, so the analytics page
        // views pair up.
        MobclickAgent.onPageStart("视频会议列表");
        MobclickAgent.onResume(this);

    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("视频会议列表");
        MobclickAgent.onPause(this);
    }
}
