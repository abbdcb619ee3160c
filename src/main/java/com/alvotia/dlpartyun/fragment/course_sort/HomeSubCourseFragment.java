/*
 * Shows a paged list of courses for one category id, with pull-to-refresh and load-more, and
 * decides on each tap whether a course opens, needs a login or shows a dialog. Each request sends
 * pageNo. A successful non-empty page advances pageNo and records it in curPageNo, while errors
 * and empty results roll pageNo back to curPageNo so the same page is requested again. isRerensh
 * marks a refresh, which makes the next non-empty page replace allLists instead of being appended.
 * initAlertDialog and initView must run before the first request, because the tap handler and the
 * error paths use the dialog and the refresh views.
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
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class HomeSubCourseFragment extends BaseFragment {

    //界面对象
    MaterialRefreshLayout materialRefreshLayout;//刷新控件
    private ListView listView;//课程listview
    private CourseAdapter adapter;//课程适配器

    //自定义bundle传递过来的值
    private String classId = "";//课程分类id
    private String className = "";//课程分类名称

    Course course = new Course();//课程实体类
    /**
     * Holds the rows accumulated across pages; it is the adapter's list and the one the tap
     * handler reads by position.
     */
    List<Course> allLists = new ArrayList<>();//课程所有列表
    /**
     * Replaced by each successful parse, and merged into allLists only when non-empty.
     */
    List<Course> temLists = new ArrayList<>();//本次请求返回的课程列表
    boolean isRerensh = false;//是否为刷新动作
    /**
     * pageNo is the next page to request. curPageNo holds the value reached after the last
     * non-empty page; for example, after pages 1 and 2 load, both are 3.
     */
    int pageNo = 1;//当前页
    int curPageNo = 1;//上次成功加载后的页码
    /**
     * Sent as customerId in every request.
     */
    private String defaultClientID = "96";
    /**
     * Overwritten from the tapped row before each check, so the initial "0" is never read.
     */
    private String buyState = "0";//课程状态 0：未购买  1：已购买 其他：授权已到期
    private String publicState = "";//课程是否公开  '公开状态： 0：对外公开 1：对内公开'
    String userId="";//用户id

    /**
     * 显示网络请求后成功情况处理view
     */
    private void showCourseSuccessView() {
        if (temLists != null && temLists.size() > 0) {
            // Only a non-empty page advances the counters: for example, page 1 loads, pageNo
            // becomes 2 and curPageNo is set to 2, so a later failure retries page 2.
            pageNo = pageNo + 1;
            curPageNo = pageNo;
            // The clear happens only once a refresh returns rows, so a refresh that fails or comes
            // back empty leaves the old rows on screen.
            if (isRerensh == true){
                allLists.clear();
                isRerensh = false;
            }
            allLists.addAll(temLists);
            listView.setVisibility(View.VISIBLE);
            if (adapter == null) {
                adapter = new CourseAdapter(allLists, mContent);
                listView.setAdapter(adapter);
            } else {
                adapter.setList(allLists);
                adapter.notifyDataSetChanged();
            }
        }else{
            // An empty or null parse leaves pageNo unchanged and goes to the no-data view.
            showCourseNoData();
        }
    }

    /**
     * 无数据
     */
    private void showCourseNoData() {
        // When earlier pages are shown, reaching the end only shows a toast; with nothing loaded,
        // the list is replaced by the reload prompt.
        if (allLists != null && allLists.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            showToast("没有更多数据");
        } else {
            listView.setVisibility(View.GONE);
            //点击重新加载
            showNoData("亲~暂没有数据~查看其它功能吧~");
        }
    }

    /**
     * 异常错误处理
     * @param msg
     */
    private void showCourseException(String msg) {
        // Rolling back undoes a refresh's reset to page 1; for example, with curPageNo 3, a failed
        // refresh sets pageNo back to 3.
        pageNo = curPageNo;//恢复之前页码
        progressView.setVisibility(View.GONE);
        // Both refresh animations are stopped here because onCompleted, which also stops them, is
        // not called after onError.
        materialRefreshLayout.finishRefresh();
        materialRefreshLayout.finishRefreshLoadMore();//设置刷新控件，完成一次刷新操作，下载刷新回去原来的位置
        if (allLists != null && allLists.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            showToast(msg);
        } else {
            listView.setVisibility(View.GONE);
            //点击重新加载
            showNoData(msg);
        }
    }

    private void showNoData(String string) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(string);
    }

    //新建一个fragment
    public static HomeSubCourseFragment newInstance(String classId) {
        HomeSubCourseFragment fragment = new HomeSubCourseFragment();
        Bundle bundle = new Bundle();//创建bundle
        bundle.putString("classId", classId);//发送的是什么数据
        fragment.setArguments(bundle);//保存bundle
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was created through newInstance; without arguments getArguments()
        // returns null and this line throws.
        classId = getArguments().getString("classId");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sort_courses, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read before initView because the tap handler checks it for a guest (empty or "000").
        userId = getStringSharePreferences("settings", "userid");
        initReloadView();//初始化加载error view
        // The dialog must exist before initView, whose tap handler fills dialog_dec and shows
        // alertDialog. initView must in turn come before the request, whose offline branch calls
        // showCourseException on materialRefreshLayout at once.
        initAlertDialog();//初始化弹出框
        initView();//初始化view
        sendCourseByClassListReq();
    }

    /**
     * 初始化弹出视图
     */
    @Override
    protected void initAlertDialog() {
        super.initAlertDialog();
        // Both buttons only dismiss the dialog; the tap handler sets its message before showing
        // it.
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

    /**
     * 重新加载点击
     */
    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        // A reload starts over from page 1 and replaces the list once rows arrive.
        pageNo = 1;//当前页
        isRerensh = true;
        sendCourseByClassListReq();
    }

    /**
     * 初始化view
     */
    private void initView() {
        materialRefreshLayout = (MaterialRefreshLayout) getView().findViewById(R.id.refresh);
        listView = (ListView) getView().findViewById(R.id.listview_refresh);
        //设置materialRefreshLayout监听器
        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            //手指点击下拉刷新
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Pull-down works like a reload: page 1 is requested, and a non-empty result
                // replaces everything shown.
                pageNo = 1;//当前页
                isRerensh = true;
                sendCourseByClassListReq();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // Load-more requests the current pageNo, which already points past the last loaded
                // page, and appends the result.
                isRerensh = false;
                sendCourseByClassListReq();
            }
        });
        //设置listview
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tap rules: publicState "0" opens without a login check. Otherwise a guest
                // (empty or "000") is sent to login, buyState "0" shows the not-open dialog, "1" opens, and
                // any other value shows the expired dialog. A courseNumber of "0" only shows a
                // toast.
                userId = getStringSharePreferences("settings", "userid");
                // Preferences are read again on each tap, so a login made after the fragment
                // started is seen; position indexes allLists, the adapter's list.
                buyState = allLists.get(position).getBuyState();
                publicState = allLists.get(position).getPublicState();
                //公开不需要登录
                if (!StringHelper.isNullOrEmpty(publicState) && "0".equals(publicState + "")){//如果是对外公开
                    //如果没有目录也不打开课程详情跳转
                    if ("0".equals(allLists.get(position).getCourseNumber())){//无课件只显示提示
                        showToast("该课程下暂无课件，请选择其他课程吧");
                    } else {
                        jumpActivity(position);
                    }
                }else{
                    //未登录
                    if (StringHelper.isNullOrEmpty(userId) || userId.equals("000")) {//游客登录
                        showToast("请先登录~");
                        Bundle bundle = new Bundle();
                        openActivity(LoginActivity.class, bundle);
                    } else {
                        if (buyState.equals("0")) {//未购买
                            dialog_dec.setText("非常抱歉，该课程暂未对外开放");
                            alertDialog.show();
                        } else if (buyState.equals("1")) {//已购买
                            //如果没有目录也不打开课程详情跳转
                            if ("0".equals(allLists.get(position).getCourseNumber())){//无课件只显示提示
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

    private void jumpActivity(int position) {
        Bundle bundle = new Bundle();
        // Course fields come from the tapped row; the user and setting values below are read from
        // the "settings" preferences at tap time.
        bundle.putString("courseId", allLists.get(position).getCourseId());
        bundle.putString("courseName", allLists.get(position).getCourseName());
        bundle.putString("courseDescribe", allLists.get(position).getCourseDescribe());
        bundle.putString("courseTeacher", allLists.get(position).getCourseTeacher());
        bundle.putString("courseTime", allLists.get(position).getCourseTime());
        bundle.putString("coursewareFreeId", allLists.get(position).getCoursewareFreeId());
        bundle.putString("coursewareFreePath", allLists.get(position).getCoursewareFreePath());
        bundle.putString("coursePhoto", allLists.get(position).getCoursePhoto());
        bundle.putBoolean("iswifitixing", getBooleanSharePreferences("settings", "iswifi"));
        bundle.putBoolean("offline", getBooleanSharePreferences("settings", "offline"));
        bundle.putString("userId", getStringSharePreferences("settings", "userid"));
        bundle.putString("userName", getStringSharePreferences("settings", "username"));
        bundle.putString("customerId", getStringSharePreferences("settings","customerId"));
        bundle.putString("customerName",getStringSharePreferences("settings","customerName"));
        bundle.putString("secrect",getStringSharePreferences("settings","secrect"));
        // An empty customUrl opens the course detail screen with this bundle; otherwise the URL
        // opens in BrowserActivity, with the course name as its title.
        if (StringHelper.isNullOrEmpty(allLists.get(position).getCustomUrl())){
            openActivity(CourseDetailActivity.class, bundle);
        }else{
            Intent intent = new Intent(getActivity(),BrowserActivity.class);
            intent.putExtra("httpUrl",allLists.get(position).getCustomUrl());
            intent.putExtra("linkTitle",allLists.get(position).getCourseName());
            startActivity(intent);
        }
    }

    /**
     * 请求网络加载数据
     */
    private void sendCourseByClassListReq() {
        if(isConnNet(this)){
            // getUserId() is passed on unchanged here, unlike the category list request, which
            // replaces an empty id with "000".
            String params=initParams(getUserId(),defaultClientID,classId,pageNo,"android");
            //Observable：产生事件  Observer:接收   Subscriber:产生事件之后,有权利取消订阅.执行接收前，onStart
            RetrofitManager.getInstance().getPublicApiService().sendCourseByClassListReq(SignLogicUtils.setHeaders(params),params).compose(TransformUtils.defaultSchedulers()).subscribe(new Subscriber<JSONObject>() {
                @Override
                public void onStart() {}//接收前操作
                @Override
                public void onCompleted() {//接收结束
                    progressView.setVisibility(View.GONE);
                    materialRefreshLayout.finishRefresh();
                    materialRefreshLayout.finishRefreshLoadMore();//设置刷新控件，完成一次刷新操作，下载刷新回去原来的位置
                }
                @Override
                public void onError(Throwable e) {//错误
                    showCourseException("数据异常，稍后请重新加载");
                }
                @Override
                public void onNext(JSONObject result) {//成功数据处理,result是形参的JSONObject值
                    if(!SignLogicUtils.sendSecretBroadcast(result)) {
                        if (result != null){
                            String code = result.optString("status");
                            // Status "100" parses a page, "200" means no more data, and "-100" is
                            // a data error. Any other status, including a missing one, shows the
                            // network message.
                            if (!StringHelper.isNullOrEmpty(code) && code.equals("100")){
                                if (temLists != null){
                                    // The previous page's list object is emptied before temLists
                                    // is pointed at the new parse.
                                    temLists.clear();
                                }
                                temLists = course.toParse(result);
                                showCourseSuccessView();
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")){//无数据
                                // With no data, a refresh returns pageNo from 1 to curPageNo, and
                                // a load-more keeps asking for the same page.
                                pageNo = curPageNo;//恢复之前页码
                                showCourseNoData();
                            }else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")){//异常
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
            // Being offline also goes through showCourseException, which restores pageNo and stops
            // the refresh animations.
            showCourseException("网络异常了~请检查您的网络");
        }
    }
    private String initParams(String userId,String customerId,String classId,int pageNo,String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("customerId", customerId);
            object.put("classId", classId);
            // pageNo is sent as a JSON number, not a string.
            object.put("pageNo", pageNo);
            object.put("mobileType",mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
