/*
 * Shows a paged, pull-to-refresh list of courses for the category whose id and name arrive in the
 * intent, and opens a course when it is tapped. sendCourseByClassListReq posts the user id, a
 * fixed customer id, the category id and pageNo as a signed JSON request. The reply's status
 * decides the outcome: the reply is parsed into temLists and appended to allLists, or reported as
 * having no more data, or shown as an error. pageNo is the next page to request, and curPageNo is
 * the value it falls back to when a request yields nothing or fails. Item taps check openness,
 * login and purchase state before going to a detail screen or an in-app browser.
 */
package com.alvotia.dlpartyun.activity;

import android.content.Intent;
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
import com.alvotia.dlpartyun.adapter.CourseAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.Course;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.tengxunx5.BrowserActivity;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class CourseSortSubActivity extends BaseActivity {

    /**
     * Created on the first successful page and reused afterwards; it is always given allLists.
     */
    private CourseAdapter adapter;

    private ListView listView;

    MaterialRefreshLayout materialRefreshLayout;

    private String classId = "";
    private String className = "";
    /**
     * Used only to parse a response into a course list.
     */
    Course course = new Course();//用于解析课程列表

    List<Course> allLists = new ArrayList<Course>();//已加载的全部课程
    //本次请求返回的课程
    List<Course> temLists = new ArrayList<Course>();
    //是否刷新
    boolean isRerensh = false;

    /**
     * Page to request next. It starts at 1, goes up after each non-empty page, and pull-to-refresh
     * sets it back to 1.
     */
    int pageNo = 1;

    /**
     * Last pageNo reached by a non-empty page. pageNo is put back to this value when a request
     * returns nothing or fails, so a failed load-more asks for the same page again.
     */
    int curPageNo = 1;

    /**
     * Sent as customerId in every list request.
     */
    private String defaultClientID = "96";//默认客户ID

    /**
     * Holds the value of the last tapped course; it is read again on every click.
     */
    private String buyState = "0";

    private String publicState = "";//public_state 是否开放 0公开 1不公开

    /**
     * Read from the "settings" preferences in onCreate and again on every item click, so a login
     * made after this screen opened is seen on the next tap.
     */
    String userId = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sort_courses);

        userId = getStringSharePreferences("settings", "userid");

        // Without extras both values stay empty, and the title falls back to the default text.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            classId = bundle.getString("classId");
            className = bundle.getString("className");
        }

        // The views must be found before the first request, because its callbacks touch the list,
        // the refresh layout and the reload views.
        initTopBar();
        initReloadView();
        initAlertDialog();
        initView();
        sendCourseByClassListReq();
    }

    @Override
    protected void initAlertDialog() {
        super.initAlertDialog();
        // Both dialog buttons only close the dialog, which serves as a message box for courses
        // that can't be opened.
        dialogConfirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        dialogCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        // Retries with the current pageNo, which the failure that led here has already restored.
        sendCourseByClassListReq();
    }

    /**
     * Called for status "100". Example: the first load returns 10 courses, so pageNo goes from 1
     * to 2 and curPageNo becomes 2. A refresh then sets pageNo to 1 and sets isRerensh, and its
     * non-empty reply clears allLists before adding, leaving pageNo at 2 again. An empty parse
     * falls through to showCourseNoData.
     */
    private void showCourseSuccessView() {
        if (temLists != null && temLists.size() > 0) {
            pageNo++;
            curPageNo = pageNo;
            if (isRerensh) {
                allLists.clear();
                isRerensh = false;
            }
            allLists.addAll(temLists);
            listView.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new CourseAdapter(allLists, this);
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
     * If courses are already shown, an empty page means the end was reached: pageNo is put back
     * and a toast is shown. If none are shown, the list is hidden and the reload layout shows the
     * message.
     */
    private void showCourseNoData() {
        if (allLists != null && allLists.size() > 0) {
            pageNo = curPageNo;
            listView.setVisibility(View.VISIBLE);
            showToast("没有更多数据");
        } else {
            listView.setVisibility(View.GONE);
            showNoData("亲~暂没有数据~查看其它功能吧~");
        }
    }

    /**
     * Stops the progress view and both refresh animations itself, because RxJava calls no
     * onCompleted after onError, and this path is also taken without a network, when no request is
     * made at all.
     */
    private void showCourseException(String msg) {
        pageNo = curPageNo;
        progressView.setVisibility(View.GONE);
        materialRefreshLayout.finishRefresh();
        materialRefreshLayout.finishRefreshLoadMore();
        if (allLists != null && allLists.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            showToast(msg);
        } else {
            listView.setVisibility(View.GONE);
            showNoData(msg);
        }
    }

    private void showNoData(String string) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(string);
    }

    private void initView() {
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        listView = (ListView) findViewById(R.id.listview_refresh);
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

            @Override
            public void onRefresh(
                    MaterialRefreshLayout materialRefreshLayout) {
                // A refresh restarts at page 1 and flags the next non-empty reply to replace the
                // list instead of appending to it.
                pageNo = 1;
                isRerensh = true;
                sendCourseByClassListReq();
            }

            @Override
            public void onRefreshLoadMore(
                    MaterialRefreshLayout materialRefreshLayout) {
                // Load-more keeps pageNo, which already points past the last page loaded.
                isRerensh = false;
                sendCourseByClassListReq();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // A course with publicState "0" opens without login or purchase checks. Other
                // courses need a logged-in user (not empty or "000") and buyState "1". Any buyState other
                // than "0" or "1" is shown as an expired licence. A course number of "0" means no
                // courseware, so nothing is opened.
                userId = getStringSharePreferences("settings", "userid");
                buyState = allLists.get(position).getBuyState();
                publicState = allLists.get(position).getPublicState();
                if (!StringHelper.isNullOrEmpty(publicState)
                        && "0".equals(publicState)) {
                    if ("0".equals(allLists.get(position).getCourseNumber())) {
                        showToast("该课程下暂无课件，请选择其他课程吧");
                    } else {
                        jumpActivity(position);
                    }

                } else {
                    if (StringHelper.isNullOrEmpty(userId) || userId.equals("000")) {
                        showToast("请先登录~");
                        Bundle bundle = new Bundle();
                        // Opens login with an empty bundle. The list stays as it is, so the user
                        // taps again after logging in.
                        openActivity(LoginActivity.class, bundle);
                    } else {
                        if (buyState.equals("0")) {
                            dialog_dec.setText("非常抱歉，该课程暂未对外开放");
                            alertDialog.show();

                        } else if (buyState.equals("1")) {
                            //已授权
                            if ("0".equals(allLists.get(position)
                                    .getCourseNumber())) {
                                showToast("该课程下暂无课件，请选择其他课程吧");
                            } else {
                                jumpActivity(position);
                            }

                        } else {
                            dialog_dec.setText("您授权许可已到期");
                            alertDialog.show();

                        }
                    }

                }

            }
        });

    }

    /**
     * Copies the tapped course's fields and the user's saved settings into a bundle for
     * CourseDetailActivity. A non-empty custom URL instead opens BrowserActivity with only that
     * URL and the course name, and the bundle goes unused.
     */
    private void jumpActivity(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("courseId", allLists.get(position).getCourseId());
        bundle.putString("courseName", allLists.get(position).getCourseName());
        bundle.putString("courseDescribe", allLists.get(position)
                .getCourseDescribe());
        bundle.putString("courseTeacher", allLists.get(position)
                .getCourseTeacher());
        bundle.putString("courseTime",
                allLists.get(position).getCourseTime());
        bundle.putString("coursewareFreeId", allLists
                .get(position).getCoursewareFreeId());
        bundle.putString("coursewareFreePath", allLists
                .get(position).getCoursewareFreePath());
        bundle.putString("coursePhoto", allLists.get(position)
                .getCoursePhoto());
        bundle.putBoolean("iswifitixing",
                getBooleanSharePreferences("settings", "iswifi"));
        bundle.putBoolean("offline",
                getBooleanSharePreferences("settings", "offline"));
        bundle.putString("userId",
                getStringSharePreferences("settings", "userid"));
        bundle.putString("userName",
                getStringSharePreferences("settings", "username"));
        bundle.putString("customerId",
                getStringSharePreferences("settings", "customerId"));
        bundle.putString("customerName", getStringSharePreferences(
                "settings", "customerName"));
        bundle.putString("secrect",
                getStringSharePreferences("settings", "secrect"));

        if (StringHelper.isNullOrEmpty(allLists.get(position)
                .getCustomUrl())) {
            openActivity(CourseDetailActivity.class, bundle);
        } else {
            Intent intent = new Intent(CourseSortSubActivity.this, BrowserActivity.class);
            intent.putExtra("httpUrl", allLists.get(position)
                    .getCustomUrl());
            intent.putExtra("linkTitle", allLists.get(position)
                    .getCourseName());
            startActivity(intent);

        }

    }

    /**
     * 初始化顶部栏布局
     */
    private void initTopBar() {
        TextView topTitle = (TextView) findViewById(R.id.public_topTv);
        // Falls back to a fixed title when no class name was passed.
        topTitle.setText((StringHelper.isNullOrEmpty(className) ? "课程分类" : className));
    }

    /**
     * 顶部返回监听事件
     *
     * @param view
     */
    public void finishActivity(View view) {
        // Closes the screen with a slide-out animation pair.
        finish();
        overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
    }

    /**
     * 分类下的课程列表
     */
    private void sendCourseByClassListReq() {
        // Without a connection no request is made, and the error path shows the network message.
        if (isConnNet(this)) {

            // Uses the current pageNo, so the request asks for the page set by onRefresh, by
            // load-more or by the last success.
            String params = initParams(getUserId_2(), defaultClientID,
                    classId, pageNo, "android");

            // The headers are derived from the same parameter string that forms the body, and the
            // results arrive on the schedulers from TransformUtils.defaultSchedulers.
            RetrofitManager
                    .getInstance()
                    .getPublicApiService()
                    .sendCourseByClassListReq(SignLogicUtils.setHeaders(params),
                            params).compose(TransformUtils.defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {

                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onCompleted() {
                            // Runs after a normal reply to stop the loading indicators; onNext has
                            // already updated the list by then.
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
                            // When this returns true the reply counts as handled and nothing else
                            // happens here; onCompleted still stops the indicators.
                            if (SignLogicUtils.sendSecretBroadcast(result)) {
                                return;
                            }
                            if (result != null) {
                                // Status "100" carries data, "200" means no data and "-100" is a
                                // data error. Any other value, including a missing status, is
                                // shown as a network problem.
                                String code = result.optString("status");
                                if (!StringHelper.isNullOrEmpty(code)
                                        && code.equals("100")) {


                                    // Clearing the previous page does not touch allLists, because
                                    // addAll already copied its items there.
                                    if (temLists != null) {
                                        temLists.clear();
                                    }
                                    temLists = course.toParse(result);

                                    showCourseSuccessView();
                                } else if (!StringHelper.isNullOrEmpty(code)
                                        && code.equals("200")) {
                                    showCourseNoData();
                                } else if (!StringHelper.isNullOrEmpty(code)
                                        && code.equals("-100")) {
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
            showCourseException("网络异常了~请检查您的网络");
        }
    }

    /**
     * Builds the request body as a JSON string, with pageNo stored as a number. A JSONException is
     * only printed, and the string then holds the keys put before it.
     */
    private String initParams(String userId, String customerId, String classId, int pageNo, String mobileType) {

        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("customerId", customerId);
            object.put("classId", classId);
            object.put("pageNo", pageNo);
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page tracking under the category screen name; onPause ends it.
        MobclickAgent.onPageStart("课程分类");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("课程分类");
        MobclickAgent.onPause(this);
    }
}
