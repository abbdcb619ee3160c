/*
 * Lists the exam papers for a course or, after a courseware broadcast, for one courseware, and
 * opens the chosen paper in SimulationMainActivity. onActivityCreated reads ids from the activity
 * intent, registers CourseIDBroadCast only when task_standard is non-empty, binds the views and
 * sends the first request. sendGetPaperListReq posts the JSON body from initParams, and its
 * subscriber routes the reply to showCourseSuccessView or showCourseException, which switch
 * between the loading view, reload layout, list and placeholder text. allTestPagers, pagerNames
 * and pagerNumbers are index-aligned shared state, read by TestAdapter and the item click handler
 * and cleared by the receiver before it refetches with type "1".
 */
package com.alvotia.dlpartyun.fragment.coursedetail;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.LoginActivity;
import com.alvotia.dlpartyun.activity.SimulationMainActivity;
import com.alvotia.dlpartyun.base.BaseFragment;
import com.alvotia.dlpartyun.bean.TestPager;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 课程详情界面-考试Fragment
 */
public class TestCoursewareFragment extends BaseFragment implements View.OnClickListener{

    /**
     * 提示布局
     */
    LinearLayout loadingView;
    /**
     * 第一次进入加载失败布局
     */
    RelativeLayout reloadLayout;
    /**
     * 提示文字
     */
    TextView noCertificationText, reloadText;

    /**
     * 提示图片
     */
    ImageView reloadLogo;

    /**
     * 试卷列表
     */
    ListView listView;

    /**
     * Kept so TestAdapter can inflate rows outside onCreateView.
     */
    LayoutInflater mInflater;

    TestAdapter adapter;

    /**
     * Stays null when task_standard is empty; onDestroy checks this before unregistering.
     */
    CourseIDBroadCast receiver = null;

    String coursewareId = "";

    /**
     * Used only as a parser, through toParse, to build allTestPagers from a reply.
     */
    TestPager testPager = new TestPager();

    List<TestPager> allTestPagers = new ArrayList<>();

    /**
     * Parallel to allTestPagers: index i in each list describes the same paper. Both are filled in
     * showSuccessView.
     */
    List<String> pagerNames = new ArrayList<>();
    List<String> pagerNumbers = new ArrayList<>();

    private String courseId = "";

    private String taskStandard = "";


    //获取试卷列表的type，默认为2
    private String type = "2";
    private String userId = "";
    private String secrect = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mInflater = inflater;
        return inflater.inflate(R.layout.fragment_course_detail_test_list, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without extras every id stays "", and the request below is still sent with an empty
        // courseId.
        if(getActivity().getIntent().getExtras() != null){
            courseId = getActivity().getIntent().getExtras().getString("courseId");
            taskStandard = getActivity().getIntent().getExtras().getString("task_standard");
            userId = getActivity().getIntent().getExtras().getString("userId");
            secrect = getActivity().getIntent().getExtras().getString("secrect");

        }
        // Only a non-empty task_standard lets courseware broadcasts switch the list. Otherwise the
        // list always shows the course's papers.
        if(!StringHelper.isNullOrEmpty(taskStandard)){
            receiver = new CourseIDBroadCast();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.std.wky.COURSEWARE");
            getActivity().registerReceiver(receiver, filter);
        }

        initView();
        // initView has to run first because every reply path touches the bound views.
        sendGetPaperListReq();
    }

    private void initView() {

        loadingView = (LinearLayout) getView().findViewById(R.id.linear_progressbar);
        reloadLayout = (RelativeLayout) getView().findViewById(R.id.layout_reload);
        reloadText = (TextView) getView().findViewById(R.id.reload_text);
        reloadLogo = (ImageView) getView().findViewById(R.id.imageview_);
        reloadLayout.setOnClickListener(this);
        reloadLayout.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);

        listView = (ListView) getView().findViewById(R.id.listview_fragment_test_lists);
        listView.setVisibility(View.GONE);

        noCertificationText = (TextView)getView().findViewById(R.id.textview_);
        // Starting state: only this placeholder text is visible. Every reply path hides it.
        noCertificationText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(receiver != null){
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_reload:
                reloadLayout.setVisibility(View.GONE);
                // Shows the spinner while the retry runs; showCourseException and
                // showCourseSuccessView both hide it again.
                loadingView.setVisibility(View.VISIBLE);
                sendGetPaperListReq();
                break;

            default:
                break;
        }
    }

    private void sendGetPaperListReq() {

        // When there is no connection, the error message is shown at once and no request is made.
        if(isConnNet(this)){
            RetrofitManager.getInstance()
                    .getPublicApiService()
                    .sendGetPaperList(initParams(type, courseId, "android"))
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // A transport failure shows the same message as an unknown status.
                            showCourseException("网络不是很好，请稍后再试");

                        }

                        @Override
                        public void onNext(JSONObject result) {
                            if(result != null){
                                // optString gives "" for a missing status, which falls through to
                                // the last else. Only "100" parses papers; "200" shows the no-data
                                // message and "-100" a reload prompt.
                                String code = result.optString("status");
                                if(!StringHelper.isNullOrEmpty(code) && code.equals("100")){
                                    // Replaces the list with a new parsed one, while the name and
                                    // count lists are appended to later in showSuccessView.
                                    allTestPagers = testPager.toParse(result);
                                    showCourseSuccessView();
                                } else if(!StringHelper.isNullOrEmpty(code) && code.equals("200")){
                                    showCourseException("没有找到数据");
                                } else if(!StringHelper.isNullOrEmpty(code) && code.equals("-100")){
                                    showCourseException("试卷返回异常，点击可重新加载");
                                } else {
                                    showCourseException("网络不是很好，请稍后再试");
                                }
                            } else {
                                showCourseException("试卷返回异常，点击可重新加载");
                            }
                        }
                    });
        } else {
            showCourseException("网络不是很好，请稍后再试");
        }
    }

    /**
     * Hides the spinner and placeholder and leaves reloadLayout showing the message, so a tap on
     * it retries through onClick.
     */
    private void showCourseException(String message){
        loadingView.setVisibility(View.GONE);
        noCertificationText.setVisibility(View.GONE);
        showNoData(message);
    }

    private void showCourseSuccessView(){
        loadingView.setVisibility(View.GONE);
        noCertificationText.setVisibility(View.GONE);
        // An empty parsed list is handled like status "200", with the same no-data message.
        if(allTestPagers.size() > 0){
            showSuccessView();
        } else {
            showNoData("没有找到数据");
        }
    }

    private void showNoData(String message) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(message);
        // The logo stays hidden for every message.
        reloadLogo.setVisibility(View.GONE);
    }

    /**
     * 成功存在数据
     */
    private void showSuccessView() {

        // Appends each paper's name and question count. The receiver empties both lists before
        // each refetch, which keeps index i aligned with allTestPagers.
        for(int i = 0; i < allTestPagers.size(); i ++){
            pagerNames.add(allTestPagers.get(i).getPaperName());
            pagerNumbers.add(allTestPagers.get(i).getQuestionNumber());
        }

        reloadLayout.setVisibility(View.GONE);
        // A new adapter is set on each success; it reads pagerNames and pagerNumbers directly.
        adapter = new TestAdapter();
        listView.setAdapter(adapter);
        listView.setVisibility(View.VISIBLE);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // userId comes from the intent extras. When it is empty, the login screen is
                // opened with flag 4 instead of the paper.
                if(StringHelper.isNullOrEmpty(userId)){
                    showToast("请先登录~");
                    Bundle bundle = new Bundle();
                    bundle.putInt("flag", 4);
                    openActivity(LoginActivity.class, bundle);
                } else {
                    Intent intent = new Intent(getActivity(), SimulationMainActivity.class);
                    // Setting 0 clears any launch flags on the intent.
                    intent.setFlags(0);
                    intent.putExtra("flag", 0);
                    // position indexes allTestPagers and pagerNames alike, which relies on the
                    // lists being aligned.
                    intent.putExtra("testpager_id", allTestPagers.get(position).getPaperId());
                    intent.putExtra("questionNumber", allTestPagers.get(position).getQuestionNumber());
                    intent.putExtra("completeTime", allTestPagers.get(position).getCompleteTime());
                    intent.putExtra("paperName", pagerNames.get(position));
                    intent.putExtra("standardScore", allTestPagers.get(position).getStandardScore());
                    intent.putExtra("qualifiedScore", allTestPagers.get(position).getQualifiedScore());
                    intent.putExtra("paperDescribe", allTestPagers.get(position).getPaperDescribe());
                    intent.putExtra("paperNum", allTestPagers.get(position).getPaperNum());
                    getActivity().startActivity(intent);
                }
            }
        });
        noCertificationText.setVisibility(View.GONE);
    }

    /**
     * Builds the request body; for example type "2" and typeId "c1" give
     * {"type":"2","typeId":"c1","mobileType":"android"}.
     */
    private String initParams(String type, String typeId, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("type", type);
            object.put("typeId", typeId);
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    class CourseIDBroadCast extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction().equals("com.std.wky.COURSEWARE")) {
                if (allTestPagers != null) {
                    allTestPagers.clear();
                }
                if (pagerNames != null) {
                    pagerNames.clear();
                }
                if (pagerNumbers != null) {
                    pagerNumbers.clear();
                }
                // Refreshes the list so it shows as empty while the new request is running.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // The courseware id becomes the typeId. type stays "1" after this, so later
                // reloads also ask for courseware papers.
                courseId = intent.getStringExtra("coursewareId");
                //1代表课件id
                type = "1";
                sendGetPaperListReq();
            }
        }
    }

    class TestAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows pagerNames, which must be the same length as pagerNumbers.
            return pagerNames.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than a paper; callers read the lists by index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Reuses a recycled row when one is given and inflates with no parent otherwise.
                convertView = mInflater.inflate(R.layout.listview_item_fragment_coursedetail_test_lists, null, false);
            }
            TextView testName = (TextView) convertView.findViewById(R.id.textview_test_name);
            TextView testQuestionNumber = (TextView) convertView.findViewById(R.id.textview_test_question_number);

            testName.setText(pagerNames.get(position));
            // A count such as "20" is shown as "共20题".
            testQuestionNumber.setText("共" + pagerNumbers.get(position) + "题");

            return convertView;
        }
    }
}
