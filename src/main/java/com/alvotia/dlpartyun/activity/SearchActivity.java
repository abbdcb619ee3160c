/*
 * Provides a course search screen made of three parts: a cloud of recent search terms, an
 * autocomplete box filled with names from the shared course list, and a result list. Pressing the
 * search button clears old results, moves the query to the front of a comma-separated history in
 * shared preferences, reloads the terms and posts a signed JSON request. Every outcome of that
 * request ends in reInitData, which shows either the results or the refreshed term cloud. Tapping
 * a result runs public/private, login and purchase checks before jumpActivity opens either a
 * detail screen or an in-app browser for the course's custom URL.
 */
package com.alvotia.dlpartyun.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.adapter.CourseAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.Course;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.tengxunx5.BrowserActivity;
import com.alvotia.dlpartyun.widget.button.KeywordsFlow;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * @use 课程搜索页面
 **/
public class SearchActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Name of the preferences file that holds the search history under the key searchlists.
     */
    public static final String SEARCH_HISTORY = "search_history";

    private KeywordsFlow keywordsFlow;

    /**
     * Up to 20 history terms, most recent first, shown in the keyword cloud; initSearchHistory
     * rebuilds it.
     */
    ArrayList<String> keys = new ArrayList<>();

    InputMethodManager imm;

    /**
     * Touch position at ACTION_DOWN; on ACTION_UP it is compared with curP to detect horizontal
     * swipes over the keyword cloud.
     */
    PointF downP = new PointF();

    PointF curP = new PointF();

    /**
     * Course names for the autocomplete dropdown, built from curAllCourses in initDatas.
     */
    List<String> videoNames = null;

    CourseAdapter courseAdapter;

    List<Course> curAllCourses = null;

    AutoCompleteTextView autoTextView = null;

    private ListView searchListView = null;

    Button searchBtn = null;

    String searchContent;

    /**
     * Current results; cleared on each search and replaced by the parsed list when the server
     * reports success, so list view positions index straight into it.
     */
    List<Course> searchCoursesLists = new ArrayList<Course>();

    private String userId = "";
    private String buyState = "0";
    private String publicState = "";

    /**
     * Sent as the page number of every search; nothing in this class changes it from 1.
     */
    int pageNo = 1;

    /**
     * Serves only as a parser: its toParse turns a successful response into the result list.
     */
    Course course = new Course();

    /**
     * Read from a string resource in onCreate and sent with each search, unlike the customerId
     * preference that jumpActivity forwards.
     */
    String customerId = "";

    /**
     * userId must be read before initView, because the list click handler checks it for a guest.
     * initAlertDialog also runs first, because that handler shows alertDialog.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        userId = getStringSharePreferences("settings", "userid");
        customerId = getResources().getString(R.string.versionIdentifiers);
        initTopBar();
        initAlertDialog();
        initView();
    }

    @Override
    protected void initAlertDialog() {
        super.initAlertDialog();
        dialogConfirm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        dialogCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // History is loaded first so that keys is filled before feedKeywordsFlow runs further
        // down.
        initSearchHistory();
        searchListView = (ListView) findViewById(R.id.listview_search_lists);
        searchBtn = (Button) findViewById(R.id.btn_search_activity);
        // curAllCourses must be assigned before initDatas, which reads it to build videoNames, and
        // the adapter below needs videoNames in turn.
        curAllCourses = Constants.curAllCourses;
        keywordsFlow = (KeywordsFlow) findViewById(R.id.key_widget);
        autoTextView = (AutoCompleteTextView) findViewById(R.id.search_edittext);
        initDatas();
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(SearchActivity.this, R.layout.keylist_textview, R.id._textview, videoNames);
        autoTextView.setAdapter(adapter);
        searchBtn.setOnClickListener(this);
        keywordsFlow.setDuration(800L);
        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Checks run in this order: a public course (publicState "0") only needs
                // courseware; otherwise a guest is sent to login, buyState "0" shows a not-open
                // dialog, "1" needs courseware, and any other value shows a licence-expired
                // dialog. For example, a private course, a logged-in user and buyState "2" give
                // the expired dialog.
                buyState = searchCoursesLists.get(position).getBuyState();
                publicState = searchCoursesLists.get(position).getPublicState();
                if (!StringHelper.isNullOrEmpty(publicState) && "0".equals(publicState)) {//公开课程
                    // A course number of "0" means the course has no courseware, so only a toast
                    // is shown.
                    if ("0".equals(searchCoursesLists.get(position).getCourseNumber())) {//课程下有无课件
                        showToast("该课程下暂无课件，请选择其他课程吧");
                    } else {
                        jumpActivity(position);
                    }
                } else {//私密课程
                    // A guest (no stored user id, or "000") is sent to login instead of
                    // opening non-public courses.
                    if (StringHelper.isNullOrEmpty(userId) || userId.equals("000")) {
                        showToast("请先登录~");
                        Bundle bundle = new Bundle();
                        openActivity(LoginActivity.class, bundle);
                    } else {
                        if (buyState.equals("0")) {
                            dialog_dec.setText("非常抱歉，该课程暂未对外开放");
                            alertDialog.show();
                        } else if (buyState.equals("1")) {
                            if ("0".equals(searchCoursesLists.get(position).getCourseNumber())) {//课程下有无课件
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
        // Keyword views report clicks to onClick, which copies the tapped term into the search
        // box.
        keywordsFlow.setOnItemClickListener(this);
        feedKeywordsFlow(keywordsFlow, keys);
        keywordsFlow.go2Show(KeywordsFlow.ANIMATION_IN);

        keywordsFlow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                curP.x = event.getX();
                curP.y = event.getY();

                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downP.x = event.getX();
                    downP.y = event.getY();
                }

                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // A horizontal move of more than 80 pixels either way reshuffles the cloud.
                    // Down at x=300 and up at x=200 gives 100 > 80, a leftward swipe shown with
                    // ANIMATION_IN; down at 200 and up at 300 gives -100 < -80 and uses
                    // ANIMATION_OUT; smaller moves do nothing.
                    curP.x = event.getX();
                    curP.y = event.getY();
                    // 左右滑动时重新展示关键字
                    if (downP.x - curP.x > 80) {
                        keywordsFlow.rubKeywords();
                        feedKeywordsFlow(keywordsFlow, keys);
                        keywordsFlow.go2Show(KeywordsFlow.ANIMATION_IN);
                    } else if (downP.x - curP.x < -80) {
                        keywordsFlow.rubKeywords();
                        feedKeywordsFlow(keywordsFlow, keys);
                        keywordsFlow.go2Show(KeywordsFlow.ANIMATION_OUT);
                    }
                }
                // Returning true consumes every event, so this listener keeps receiving the
                // gesture from down through up.
                return true;
            }
        });
    }

    /**
     * @Use 页面跳转
     */
    private void jumpActivity(int position) {
        // Carries the chosen course's fields, plus the user's identity and settings from the
        // settings preferences, to CourseDetailActivity.
        Bundle bundle = new Bundle();
        bundle.putString("courseId", searchCoursesLists.get(position).getCourseId());
        bundle.putString("courseName", searchCoursesLists.get(position).getCourseName());
        bundle.putString("courseDescribe", searchCoursesLists.get(position).getCourseDescribe());
        bundle.putString("courseTeacher", searchCoursesLists.get(position).getCourseTeacher());
        bundle.putString("courseTime", searchCoursesLists.get(position).getCourseTime());
        bundle.putString("coursewareFreeId", searchCoursesLists.get(position).getCoursewareFreeId());
        bundle.putString("coursewareFreePath", searchCoursesLists.get(position).getCoursewareFreePath());
        bundle.putString("coursePhoto", searchCoursesLists.get(position).getCoursePhoto());
        bundle.putBoolean("iswifitixing", getBooleanSharePreferences("settings", "iswifi"));
        bundle.putBoolean("offline", getBooleanSharePreferences("settings", "offline"));
        bundle.putString("userId", getStringSharePreferences("settings", "userid"));
        bundle.putString("userName", getStringSharePreferences("settings", "username"));
        bundle.putString("customerId", getStringSharePreferences("settings", "customerId"));
        bundle.putString("customerName", getStringSharePreferences("settings", "customerName"));
        bundle.putString("secrect", getStringSharePreferences("settings", "secrect"));
        // A course with a non-empty custom URL opens in the browser activity instead of the detail
        // screen, with that URL and the course name as title.
        if (StringHelper.isNullOrEmpty(searchCoursesLists.get(position).getCustomUrl())) {
            openActivity(CourseDetailActivity.class, bundle);
        } else {
            Intent intent = new Intent(SearchActivity.this, BrowserActivity.class);
            intent.putExtra("httpUrl", searchCoursesLists.get(position).getCustomUrl());
            intent.putExtra("linkTitle", searchCoursesLists.get(position).getCourseName());
            startActivity(intent);
        }
    }

    /**
     * 初始化数据
     */
    public void initDatas() {
        // Rebuilt from scratch, so each call yields one name per course in the same order as
        // curAllCourses.
        videoNames = new ArrayList<String>();
        for (int i = 0; i < curAllCourses.size(); i++) {
            videoNames.add(curAllCourses.get(i).getCourseName());
        }
    }

    /**
     * 初始化topbar
     */
    private void initTopBar() {
        TextView tv = (TextView) findViewById(R.id.public_topTv);
        tv.setText("搜索");
    }

    public void finishActivity(View view) {
        finishactivity();
    }

    @Override
    public void onClick(View v) {
        // Two sources reach this method: the search button, or any TextView from the keyword
        // cloud, whose text is copied into the search box without starting a search.
        if (v == searchBtn) {
            showToast("搜索中，请稍后");
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            // Clearing before the request means a failed or empty search leaves no old results, so
            // reInitData falls into its no-result branch.
            if (searchCoursesLists != null) {
                searchListView.setAdapter(null);
                searchCoursesLists.clear();
            }
            searchContent = autoTextView.getText().toString();
            // History is saved and reloaded before the request, so a no-result redisplay of the
            // cloud already includes this query.
            saveSearchHistory();
            initSearchHistory();
            sendCourseReq();
        } else if (v instanceof TextView) {
            autoTextView.setText(((TextView) v).getText().toString());
        }
    }

    /**
     * @Use 初始化搜索历史
     */
    private void initSearchHistory() {
        keys.clear();
        SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY, MODE_APPEND);
        String string = sp.getString("searchlists", "");
        // Each stored term is followed by a comma. String.split drops trailing empty pieces, so
        // "b,a," yields [b, a], while an empty store yields one empty entry.
        String[] split = string.split(",");
        ArrayList<String> mStrings = new ArrayList<String>(Arrays.asList(split));
        for (int i = 0; i < mStrings.size(); i++) {
            // Keeps only the first 20 entries, which are the most recent because saveSearchHistory
            // puts each new query at the front.
            if (keys.size() < 20) {
                keys.add(mStrings.get(i));
            }
        }
    }

    /**
     * @Use 保存搜索历史
     */
    private void saveSearchHistory() {
        String text = autoTextView.getText().toString().trim();
        // Queries that are blank after trimming are not recorded.
        if (text.length() >= 1) {
            SharedPreferences sp = getSharedPreferences(SEARCH_HISTORY, MODE_APPEND);
            String string = sp.getString("searchlists", "");
            String[] split = string.split(",");
            ArrayList<String> mStrings = new ArrayList<String>(Arrays.asList(split));
            // Moves the query to the front instead of duplicating it: stored "a,b," and query "b"
            // give [a, b], then [b, a] after removal and insertion, saved as "b,a,". Only the
            // first match is removed, and the whole list is stored; the 20-entry limit applies
            // only when reading.
            if (mStrings.size() > 0) {
                for (int i = 0; i < mStrings.size(); i++) {
                    if (text.equals(mStrings.get(i))) {
                        mStrings.remove(i);
                        break;
                    }
                }
                mStrings.add(0, text);
            }
            if (mStrings.size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < mStrings.size(); i++) {
                    builder.append(mStrings.get(i) + ",");
                }
                sp.edit().putString("searchlists", builder.toString()).commit();
            } else {
                sp.edit().putString("searchlists", text + ",").commit();
            }
        }
    }

    /**
     * @Use 搜索课程接口
     */
    private void sendCourseReq() {
        // Without a network the request is skipped and reInitData shows the no-result state.
        if (isConnNet(SearchActivity.this)) {
            String params = initParams(userId, customerId, searchContent, pageNo, "android");
            RetrofitManager.getInstance().getPublicApiService().sendCourseReq(SignLogicUtils.setHeaders(params), params)
                    .compose(TransformUtils.<JSONObject>defaultSchedulers()).subscribe(
                    new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {

                        }

                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network or parse failures are handled the same way as an empty
                            // result.
                            reInitData();
                        }

                        @Override
                        public void onNext(JSONObject result) {
                            // When sendSecretBroadcast returns true, the response gets no further
                            // handling here and the view is not refreshed.
                            if (!SignLogicUtils.sendSecretBroadcast(result)) {
                                if (result != null) {
                                    final String code = result.optString("status");
                                    if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {//成功
                                        // Only status "100" replaces the result list; any other
                                        // status, or a null result, refreshes the view with the
                                        // list that was already cleared.
                                        searchCoursesLists = course.toParse(result);
                                        reInitData();
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {//失败
                                        reInitData();
                                    } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {//接口异常
                                        reInitData();
                                    } else {
                                        reInitData();
                                    }
                                } else {
                                    reInitData();
                                }
                            }
                        }
                    });
        } else {
            showToast("亲，请检查您的网络");
            reInitData();
        }
    }

    /**
     * Builds the request body as a JSON string. A JSONException is only printed, so the string
     * holds whatever fields were added before it.
     */
    private String initParams(String userId, String customerId, String keyword, int pageNo, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("userId", userId);
            object.put("customerId", customerId);
            object.put("keyword", keyword);
            object.put("pageNo", pageNo);
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * @Use 初始化数据
     */
    private void reInitData() {
        // When there are results, the cloud is hidden and a fresh CourseAdapter is bound;
        // otherwise a toast is shown and the cloud is refilled from keys and replayed with
        // ANIMATION_OUT.
        if (searchCoursesLists.size() > 0) {//查询到结果
            keywordsFlow.setVisibility(View.GONE);
            searchListView.setVisibility(View.VISIBLE);
            courseAdapter = new CourseAdapter(searchCoursesLists, SearchActivity.this);
            searchListView.setAdapter(courseAdapter);
        } else {//未查询到结果
            showToast("亲，您搜索的内容不存在哦~");
            keywordsFlow.setVisibility(View.VISIBLE);
            searchListView.setVisibility(View.GONE);
            keywordsFlow.rubKeywords();
            feedKeywordsFlow(keywordsFlow, keys);
            keywordsFlow.go2Show(KeywordsFlow.ANIMATION_OUT);
        }
    }

    /**
     * Feeds every term to the cloud in list order; an empty list feeds nothing.
     */
    private static void feedKeywordsFlow(KeywordsFlow keywordsFlow, ArrayList<String> arr) {
        if (arr.size() > 0) {
            Random random = new Random();
            for (int i = 0; i < arr.size(); i++) {
                random.nextInt(arr.size());
                String tmp = arr.get(i);
                keywordsFlow.feedKeyword(tmp);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("搜索课程");
        // Reread on every resume, so a login made through LoginActivity from this screen applies
        // to later result taps.
        userId = getStringSharePreferences("settings", "userid");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("搜索课程");
        MobclickAgent.onPause(this);
    }

}
