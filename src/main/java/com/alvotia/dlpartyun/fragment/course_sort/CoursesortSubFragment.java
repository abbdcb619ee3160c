/*
 * Shows one list of course categories fetched from the server, and opens a category's course list
 * when a row is tapped. onActivityCreated sets up the reload view and the list, then sends the
 * request. Its subscriber reads the response "status" and picks one of three display paths, which
 * share allList, the adapter and the reload layout. allList is both what the adapter shows and
 * what the tap handler reads by position, so the two must stay in step. A reload tap repeats the
 * same request.
 */
package com.alvotia.dlpartyun.fragment.course_sort;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.CourseSortSubActivity;
import com.alvotia.dlpartyun.adapter.CourseSubSortAdapter;
import com.alvotia.dlpartyun.base.BaseFragment;
import com.alvotia.dlpartyun.bean.CourseSort;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class CoursesortSubFragment extends BaseFragment {
    private ListView listView;//课程listview
    private CourseSubSortAdapter adapter;//课程分类适配器
    //自定义bundle传递过来的值
    private String title = "";//课程分类名称
    /**
     * Replaced as a whole by each successful parse; the tap handler reads rows from it by list
     * position, so it must match what the adapter shows.
     */
    private List<CourseSort> allList = new ArrayList<>();//课程所有列表
    /**
     * Used here only to parse the response through toParse, not as a data row.
     */
    CourseSort courseSort = new CourseSort();
    //新建一个fragment
    public static CoursesortSubFragment newInstance(String title) {
        CoursesortSubFragment fragment = new CoursesortSubFragment();
        Bundle bundle = new Bundle();//创建bundle
        bundle.putString("title", title);//发送的是什么数据
        fragment.setArguments(bundle);//保存bundle
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was created through newInstance; without arguments getArguments()
        // returns null and this line throws.
        title = getArguments().getString("title");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_sub_sort,container,false);
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initReloadView();//初始化加载error view
        // initView must run before the request, because the offline branch calls
        // showCourseException at once and that touches listView.
        initView();//初始化view
        sendCourseClassesListReq();//获取课程分类数据
    }

    private void initView() {
        listView = (ListView) getView().findViewById(R.id.listview_refresh);
        //listView点击触发
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到课程分类列表界面
                Bundle bundle=new Bundle();
                // position indexes allList, the same list handed to the adapter, so the tapped row
                // and the passed id agree.
                bundle.putString("classId",allList.get(position).getClassId());//课程分类id
                bundle.putString("className",allList.get(position).getClassName());//课程分类名称
                openActivity(CourseSortSubActivity.class,bundle);

            }
        });
    }
    //重新加载
    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        sendCourseClassesListReq();
    }
    //***********************************界面调整***********************************************
    //显示课程分类成功类别
    private void showCourseSuccessView() {
        if (allList != null && allList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            // The adapter is built once, on the first non-empty result; later results reuse it
            // through setList and a data-change notification.
            if (adapter == null) {
                adapter = new CourseSubSortAdapter(allList,mContent);
                listView.setAdapter(adapter);
            } else {
                adapter.setList(allList);
                adapter.notifyDataSetChanged();
            }
        } else {
            // A null or empty parse result, such as status "100" with no rows, falls through to
            // the no-data view.
            showCourseNoData();
        }
    }
    //无数据处理
    private void showCourseNoData() {
        // With rows already shown, as when a reload comes back empty, the old list stays visible
        // and only a toast appears; otherwise the list is hidden and the reload prompt is shown.
        if (allList != null && allList.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            showToast("没有更多数据");
        } else {
            listView.setVisibility(View.GONE);
            //点击重新加载
            showNoData("暂无数据，点击重新加载");
        }
    }

    private void showCourseException(String msg) {
        // The progress view is hidden here because, after onError, the subscriber's onCompleted
        // (which normally hides it) is not called.
        progressView.setVisibility(View.GONE);
        if (allList != null && allList.size() > 0) {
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



    //***********************************网络请求***********************************************
    //获取课程分类数据
    private void sendCourseClassesListReq() {
        if(isConnNet(this)){
            String params=initParams(getUserId(),"96","android");
            //Observable：产生事件  Observer:接收   Subscriber:产生事件之后,有权利取消订阅.执行接收前，onStart
            RetrofitManager.getInstance().getPublicApiService().sendCourseClassesListReq(SignLogicUtils.setHeaders(params),params).compose(TransformUtils.defaultSchedulers()).subscribe(new Subscriber<JSONObject>() {
                @Override
                public void onStart() {}//接收前操作
                @Override
                public void onCompleted() {//接收结束
                    progressView.setVisibility(View.GONE);
                }
                @Override
                public void onError(Throwable e) {//错误
                    showCourseException("数据异常，稍后请重新加载");
                }
                @Override
                public void onNext(JSONObject result) {//成功数据处理,result是形参的JSONObject值
                    // When sendSecretBroadcast returns true the response gets no further handling
                    // here, so none of the views below change.
                    if (!SignLogicUtils.sendSecretBroadcast(result)) {
                        if (result != null) {
                            String code = result.optString("status");
                            // Status "100" replaces the list with the parsed rows, "200" means no
                            // data, and "-100" is a data error. Any other status, including a
                            // missing one, shows the network message.
                            if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                if (allList != null){
                                    // The old list object is cleared before the field is pointed
                                    // at the new parse result.
                                    allList.clear();
                                }
                                allList = courseSort.toParse(result);
                                showCourseSuccessView();
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")){//无数据
                                showCourseNoData();
                            } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")){//异常
                                showCourseException("数据异常，稍后请重新加载");
                            } else{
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
    private String initParams(String userId,String customerId,String mobileType) {
        JSONObject object = new JSONObject();
        try {
            // An empty or null userId is sent as "000"; for example, an empty id with customer
            // "96" gives userId "000", customerId "96" and mobileType "android".
            object.put("userId", StringHelper.isNullOrEmpty(userId)?"000":userId);
            object.put("customerId", customerId);
            object.put("mobileType",mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }
}
