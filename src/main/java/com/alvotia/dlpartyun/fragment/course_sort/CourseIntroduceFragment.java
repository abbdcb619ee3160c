/*
 * Shows a pull-to-refresh list of courses fetched from a remote API and opens the course the user
 * taps. onActivityCreated reads the stored user id, prepares the reload panel, dialog and list,
 * then sends the first request; pull-to-refresh and a reload tap send the same request again. A
 * status "100" reply is parsed into coursesLists, which feeds the adapter and
 * Constants.curAllCourses. Other replies, errors and a missing network show a toast when rows are
 * already on screen, or the reload panel when the list is empty. A tap runs free/paid, login,
 * purchase and courseware checks before opening the detail screen or a browser.
 */
package com.alvotia.dlpartyun.fragment.course_sort;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.CourseDetailActivity;
import com.alvotia.dlpartyun.activity.LoginActivity;
import com.alvotia.dlpartyun.adapter.CourseAdapter;
import com.alvotia.dlpartyun.base.BaseFragment;
import com.alvotia.dlpartyun.bean.Course;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.tengxunx5.BrowserActivity;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class CourseIntroduceFragment extends BaseFragment {

    private String title = "";

    MaterialRefreshLayout materialRefreshLayout;
    private ListView listView;

    private CourseAdapter adapter;

    /**
     * Used only as a parser: toParse turns each status "100" reply into a new course list.
     */
    Course course = new Course();

    private List<Course> coursesLists = new ArrayList<>();

    String userId = "";
    /**
     * Overwritten from the tapped row before any check, so these defaults matter only before the
     * first tap.
     */
    private String buyState = "0";
    private  String publicState = "";

    /*课程*/
    public static CourseIntroduceFragment newInstance(String title) {
        // The title is read back in onCreate, which needs these arguments; a fragment built
        // without newInstance has none.
        CourseIntroduceFragment fragment = new CourseIntroduceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Creates the adapter on the first non-empty result; after that it hands the adapter the new
     * list and notifies it. An empty or null list falls through to the no-data handling.
     */
    private void showCourseSuccessView() {
        if (coursesLists != null && coursesLists.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            // Publishes the same list object, not a copy, so the constant, the adapter and this
            // fragment all refer to it.
            Constants.curAllCourses = coursesLists;
            if (adapter == null) {
                adapter = new CourseAdapter(coursesLists, mContent);
                listView.setAdapter(adapter);
            } else {
                adapter.setList(coursesLists);
                adapter.notifyDataSetChanged();
            }
        } else {
            showCourseNoData();
        }
    }


    /**
     * Also reached directly for status "200": when rows are already shown they stay and only a
     * toast appears; otherwise the list is hidden behind the reload panel.
     */
    private void showCourseNoData() {
        if (coursesLists != null && coursesLists.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            showToast("没有更多数据");
        } else {
            listView.setVisibility(View.GONE);
            showNoData("暂无数据，点击重新加载");
        }
    }

    /**
     * Hides the progress view and ends the refresh here because after onError the subscriber gets
     * no onCompleted, and the no-network branch never subscribes at all.
     */
    private void showCourseException(String msg) {
        progressView.setVisibility(View.GONE);
        materialRefreshLayout.finishRefresh();
        if (coursesLists != null && coursesLists.size() > 0) {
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


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the fragment was created through newInstance, otherwise getArguments() is
        // null here.
        title = getArguments().getString("title");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        View view = inflater.inflate(R.layout.fragment_course_introduce, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // userId is read here and read again before each request and tap. A guest (empty or "000")
        // is asked to log in for paid courses.
        userId = getStringSharePreferences("settings", "userid");
            // These must run before sendCourseReq, whose callbacks use the refresh layout and list
            // view found in initView as well as the reload views.
            initReloadView();
            initAlertDialog();
            initView();
            sendCourseReq();
    }

    @Override
    protected void initAlertDialog() {
        super.initAlertDialog();
        // Both buttons only dismiss, so the dialog serves as a notice for courses that are not
        // open or have expired.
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

    private void initView() {
        // getView() is already non-null here because onActivityCreated runs after onCreateView.
        materialRefreshLayout = (MaterialRefreshLayout) getView().findViewById(R.id.refresh);
        listView = (ListView) getView().findViewById(R.id.listview_refresh);

        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                sendCourseReq();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reread at tap time so that a login made after the list loaded takes effect.
                userId = getStringSharePreferences("settings", "userid");
                buyState = coursesLists.get(position).getBuyState();
                publicState = coursesLists.get(position).getPublicState();
                // publicState "0" means free, and only the courseware count is checked. Anything
                // else, including empty, needs a login; then buyState "0" shows the not-open
                // dialog, "1" opens the course if it has courseware, and any other value such as
                // "2" shows the expiry dialog.
                if(!StringHelper.isNullOrEmpty(publicState) && "0".equals(publicState)){//免费
                    /*免费课程判断是否有课件*/
                    if("0".equals(coursesLists.get(position).getCourseNumber())){
                        showToast("该课程下暂无课件，请选择其他课程吧");
                    }else {
                        jumpActivity(position);
                    }
                }else {//收费
                    // An empty id or "000" counts as a guest and is sent to the login screen.
                    if(StringHelper.isNullOrEmpty(userId) || userId.equals("000")){
                        showToast("请先登录~");
                        Bundle bundle = new Bundle();
                        openActivity(LoginActivity.class,bundle);
                    }else {
                        if(buyState.equals("0")){//未购买
                            dialog_dec.setText("非常抱歉，该课程暂未对外开放");
                            alertDialog.show();
                        }else if(buyState.equals("1")){//已购买
                            /*判断是否有课件*/
                            if("0".equals(coursesLists.get(position).getCourseNumber())){
                                showToast("该课程下暂无课件，请选择其他课程吧");
                            }else {
                                jumpActivity(position);
                            }
                        }else {
                            dialog_dec.setText("您授权许可已到期");
                            alertDialog.show();
                        }
                    }
                }
            }
        });

    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        sendCourseReq();
    }


    /**
     * 课程
     */
    private void sendCourseReq() {
        // Without a connection no request is made and the error view is shown straight away.
        if (isConnNet(this)) {
            // Read again so that a refresh after logging in sends the current id.
            userId = getStringSharePreferences("settings", "userid");
            // Always asks for page 1, and the same params string goes both to
            // SignLogicUtils.setHeaders and into the request body.
            String params = initParams(userId, "96", 1, "android");
            RetrofitManager.getInstance().getPublicApiService().sendCourseReq(SignLogicUtils.setHeaders(params), params)
                    .compose(TransformUtils.defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCompleted() {
                            // Runs only after a stream that did not fail; it hides the progress
                            // view and stops the pull-to-refresh animation.
                            progressView.setVisibility(View.GONE);
                            materialRefreshLayout.finishRefresh();
                        }

                        @Override
                        public void onError(Throwable e) {
                            showCourseException("数据异常，稍后请重新加载");
                        }

                        @Override
                        public void onNext(JSONObject result) {
                            // When sendSecretBroadcast returns true, the reply is skipped and the
                            // list keeps whatever it showed before.
                            boolean repair = SignLogicUtils.sendSecretBroadcast(result);
                            if(!repair){
                                if (result != null) {
                                    // "100" replaces the list, "200" means no data, "-100" and a
                                    // null reply count as data errors, and any other or missing
                                    // status is reported as a network problem.
                                    String code = result.optString("status");
                                    if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                        if (coursesLists != null) {
                                            // Clearing empties the old list object that the
                                            // adapter and Constants.curAllCourses still hold,
                                            // before the reference is replaced by the parsed list.
                                            coursesLists.clear();
                                        }
                                        coursesLists = course.toParse(result);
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
            showCourseException("网络异常了~请检查您的网络");
        }
    }

    /**
     * Builds the JSON request body: for userId "000" it holds userId "000", customerId "96",
     * pageNo as the number 1 and mobileType "android"; on a JSONException the keys put so far are
     * still returned.
     */
    private String initParams(String userId, String customerId, int pageNo, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("customerId", customerId);
            object.put("pageNo", pageNo);
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }


    /**
     * When the row has no custom URL, opens CourseDetailActivity with the course fields plus
     * values copied from preferences; otherwise opens BrowserActivity with only the URL and the
     * course name.
     */
    private void jumpActivity(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("courseId", coursesLists.get(position).getCourseId());
        bundle.putString("courseName", coursesLists.get(position).getCourseName());
        bundle.putString("courseDescribe", coursesLists.get(position).getCourseDescribe());
        bundle.putString("courseTeacher", coursesLists.get(position).getCourseTeacher());
        bundle.putString("courseTime", coursesLists.get(position).getCourseTime());
        bundle.putString("coursewareFreeId", coursesLists.get(position).getCoursewareFreeId());
        bundle.putString("coursewareFreePath", coursesLists.get(position).getCoursewareFreePath());
        bundle.putString("coursePhoto", coursesLists.get(position).getCoursePhoto());
        // Preference values are passed under the detail screen's own keys, so "iswifi" arrives
        // there as "iswifitixing".
        bundle.putBoolean("iswifitixing", getBooleanSharePreferences("settings", "iswifi"));
        bundle.putBoolean("offline", getBooleanSharePreferences("settings", "offline"));
        bundle.putString("userId", getStringSharePreferences("settings", "userid"));
        bundle.putString("userName", getStringSharePreferences("settings", "username"));
        bundle.putString("customerId", getStringSharePreferences("settings", "customerId"));
        bundle.putString("customerName", getStringSharePreferences("settings", "customerName"));
        bundle.putString("secrect", getStringSharePreferences("settings", "secrect"));
        if (StringHelper.isNullOrEmpty(coursesLists.get(position).getCustomUrl())) {
            openActivity(CourseDetailActivity.class, bundle);
        } else {
            Intent intent = new Intent(getActivity(), BrowserActivity.class);
            intent.putExtra("httpUrl", coursesLists.get(position).getCustomUrl());
            intent.putExtra("linkTitle", coursesLists.get(position).getCourseName());
            startActivity(intent);
        }
    }

}
