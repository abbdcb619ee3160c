/*
 * Searches contacts by the entered text through a paged, signed request, gathers the pages into
 * one list shown in a pull-to-refresh ListView, opens a detail screen for a tapped row, and sends
 * add-friend requests. Search, pull-down refresh and load-more all go through
 * sendSearchContactsListReq, which builds its body from the userId, searchKey and pageNo fields.
 * Its handler sends each status to showCourseSuccessView, showCourseNoData or showCourseException,
 * which share the paging counters and the accumulated list. onResume reads flags in Constants to
 * update the row remembered in selectIndex after a return from the detail screen.
 */
package com.alvotia.dlpartyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.adapter.SearchFriendAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.PhoneFriend;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class AddFriendActivity extends BaseActivity implements View.OnClickListener {
    private ListView listView;
    private EditText searchEdit;
    private Button searchBtn;
    InputMethodManager imm;
    /**
     * temLists holds only the latest parsed page; allLists holds every page shown so far, and item
     * clicks index into it.
     */
    private List<PhoneFriend> temLists = new ArrayList<>();
    private List<PhoneFriend> allLists = new ArrayList<>();
    MaterialRefreshLayout materialRefreshLayout;
    PhoneFriend searchFriend = new PhoneFriend();
    SearchFriendAdapter adapter;
    private TextView checkPhoneView = null;
    private TextView curAreaView = null;
    private String curUserArea = "";
    /**
     * True when the next non-empty page must replace allLists instead of being appended; set by
     * search and pull-down refresh.
     */
    boolean isRerensh = false;
    /**
     * pageNo is the page to request next; curPageNo is the value confirmed by the last non-empty
     * page and is used to roll pageNo back.
     */
    int pageNo = 1;
    int curPageNo = 1;
    /**
     * searchKey is the last submitted search text, so refresh and load-more repeat that query, not
     * whatever is typed in the box now.
     */
    String userId, searchKey = "", friendId = "";
    /**
     * Row last tapped, kept so onResume can tell the adapter which row to update.
     */
    int selectIndex = 0;

    /**
     * A non-empty page advances the counter: after page 1 returns rows, pageNo and curPageNo both
     * become 2, so load-more asks for page 2.
     */
    private void showCourseSuccessView() {
        if (temLists != null && temLists.size() > 0) {
            pageNo++;
            curPageNo = pageNo;
            // The list is cleared only here, on the first non-empty result after a refresh or new
            // search, so old rows stay visible until new ones arrive.
            if (isRerensh == true) {
                allLists.clear();
                isRerensh = false;//请求完要把刷新状态还原为false,以免下次上拉刷新也执行if中代码
            }
            allLists.addAll(temLists);
            listView.setVisibility(View.VISIBLE);

            // The adapter is built on the first non-empty page and is given allLists; later pages
            // only notify it.
            if (adapter == null) {
                adapter = new SearchFriendAdapter(this, allLists);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            // An empty parsed page is handled the same as a status 200 reply.
            showCourseNoData();
        }
    }

    /**
     * With rows already shown this means the end of the list, so pageNo is rolled back and the
     * list stays; with none, the list is hidden.
     */
    private void showCourseNoData() {
        if (allLists != null && allLists.size() > 0) {
            pageNo = curPageNo;
            listView.setVisibility(View.VISIBLE);
            showToast("没有更多数据");
        } else {
            listView.setVisibility(View.GONE);
            showToast("没有找到数据~");
        }
    }

    /**
     * Rolls back a failed request: with pages 1 and 2 loaded, pageNo and curPageNo are 3; a
     * refresh sets pageNo to 1, and if it fails pageNo returns to 3, so the next load-more asks
     * for page 3.
     */
    private void showCourseException(String msg) {
        pageNo = curPageNo;
        // Indicators are stopped here because RxJava does not call onCompleted after onError, and
        // the offline path never subscribes.
        materialRefreshLayout.finishRefresh();
        materialRefreshLayout.finishRefreshLoadMore();
        if (allLists != null && allLists.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            showToast(msg);
        } else {
            listView.setVisibility(View.GONE);
            showToast(msg);
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_friend);
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Read once; every search and add request sends this id.
        userId = getStringSharePreferences("settings", "userid");
        curUserArea = getStringSharePreferences("settings", "AreaName");
        initTopBar();
        initView();
    }

    private void initView() {
        curAreaView = (TextView) findViewById(R.id.text_cur_area);
        curAreaView.setText(curUserArea);
        // The area text is filled in but kept hidden.
        curAreaView.setVisibility(View.GONE);
        checkPhoneView = (TextView) findViewById(R.id.textview_check_phone);
        checkPhoneView.setOnClickListener(this);
        searchBtn = (Button) findViewById(R.id.btn_search_activity);
        searchBtn.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.search_edittext);
        materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
        listView = (ListView) findViewById(R.id.listview_refresh);

        materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                // Refresh restarts at page 1 and marks the result to replace the current list.
                pageNo = 1;
                isRerensh = true;
                sendSearchContactsListReq();
            }

            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                // pageNo is left as is because it already points at the next page.
                isRerensh = false;
                sendSearchContactsListReq();
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes allLists, the list passed to the adapter.
                selectIndex = position;
                Intent intent = new Intent(AddFriendActivity.this, PersonDetailActivity.class);
                intent.putExtra("flag", 1);
                intent.putExtra("userId", allLists.get(position).getContactId());
                intent.putExtra("userName", allLists.get(position).getContactNickname());
                intent.putExtra("userSex", allLists.get(position).getContactSex());
                intent.putExtra("userPhoto", allLists.get(position).getContactPhoto());
                intent.putExtra("userAddress", allLists.get(position).getContactAddress());
                intent.putExtra("userBirthday", allLists.get(position).getContactBirthday());
                intent.putExtra("userPhone", allLists.get(position).getContactPhone());
                intent.putExtra("userFriendShip", allLists.get(position).getFriendRelation());
                intent.putExtra("partyName", allLists.get(position).getPartyName());
                intent.putExtra("deptName", allLists.get(position).getDeptName());
                intent.putExtra("townNames", allLists.get(position).getTownNames());
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
    }

    private void initTopBar() {
        TextView title = (TextView) findViewById(R.id.public_topTv);
        title.setText("新的朋友");
    }

    /*
     * 返回
     */
    public void finishActivity(View view) {
        finishactivity();
    }

    /**
     * 处理搜索按钮和手机通讯录入口的点击
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_search_activity:
                showToast("搜索中...");
                // Hides the keyboard before the search runs.
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0); //强制隐藏键盘
                // A new search restarts paging and replaces the existing rows once results arrive.
                pageNo = 1;
                isRerensh = true;
                searchKey = searchEdit.getText().toString();
                sendSearchContactsListReq();
                break;
            case R.id.textview_check_phone:
                openActivity(CheckPhoneFriendActivity.class);
                break;
        }
    }

    /**
     * When isConnNet returns false, no request is sent and the error path runs at once, which also
     * rolls back pageNo.
     */
    private void sendSearchContactsListReq() {
        if (isConnNet(this)) {
            // The same JSON string goes both to SignLogicUtils.setHeaders and as the body.
            String params = initParams(userId, searchKey, pageNo, "android");
            RetrofitManager.getInstance().getPublicApiService()
                    .sendSearchContactsListReq(SignLogicUtils.setHeaders(params), params)
                    .compose(TransformUtils.defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCompleted() {
                            materialRefreshLayout.finishRefresh();//关闭刷新
                            materialRefreshLayout.finishRefreshLoadMore();//关闭加载更多
                        }

                        @Override
                        public void onError(Throwable e) {
                            showCourseException("数据异常，稍后请重新加载");
                        }

                        @Override
                        public void onNext(JSONObject response) {
                            // When sendSecretBroadcast returns true, the response is not handled
                            // here at all.
                            if (!SignLogicUtils.sendSecretBroadcast(response)) {
                                if (response != null) {
                                    // optString returns an empty string for a missing key, so a
                                    // reply without status ends in the last else branch.
                                    String status = response.optString("status");
                                    if (!StringHelper.isNullOrEmpty(status) && status.equals("100")) {
                                        if (temLists != null) {
                                            // Empties the previous page before the reference is
                                            // swapped for the newly parsed list.
                                            temLists.clear();
                                        }
                                        temLists = searchFriend.toParse(response);
                                        showCourseSuccessView();
                                    } else if (!StringHelper.isNullOrEmpty(status) && status.equals("200")) {
                                        showCourseNoData();
                                    } else if (!StringHelper.isNullOrEmpty(status) && status.equals("-100")) {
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
     * A JSONException is only logged, so the returned string holds whatever keys were put before
     * it; the search text travels under the phone key.
     */
    private String initParams(String userId, String searchKey, int pageNo, String mobileType) {
        JSONObject jsObject = new JSONObject();
        try {
            jsObject.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));

            jsObject.put("userId", userId);
            jsObject.put("phone", searchKey);
            jsObject.put("pageNo", pageNo);
            jsObject.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsObject.toString();
    }

    /**
     * Stores the id in friendId, the field sendAddFriendsReq reads, then sends the request.
     */
    public void sendAddFriend(String id) {
        friendId = id;
        sendAddFriendsReq();
    }

    /**
     * Only status 100 changes state: the adapter row is updated and Constants.isFriendChage is
     * set; every other outcome only shows a toast.
     */
    private void sendAddFriendsReq() {
        if (isConnNet(this)) {
            String params = initAddParams(userId, friendId, "android");
            RetrofitManager.getInstance().getPublicApiService()
                    .sendAddFriendsReq(SignLogicUtils.setHeaders(params), params)
                    .compose(TransformUtils.defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {
                            showToast("添加失败");
                        }

                        @Override
                        public void onNext(JSONObject response) {
                            if (!SignLogicUtils.sendSecretBroadcast(response)) {
                                if (response != null) {
                                    String status = response.optString("status");
                                    if (!StringHelper.isNullOrEmpty(status) && status.equals("100")) {
                                        showToast("添加成功");
                                        if (adapter != null) {
                                            adapter.updateAddWidget();
                                        }
                                        // Not reset anywhere in this class.
                                        Constants.isFriendChage = true;
                                    } else if (!StringHelper.isNullOrEmpty(status) && status.equals("200")) {
                                        showToast("添加失败");
                                    } else if (!StringHelper.isNullOrEmpty(status) && status.equals("-100")) {
                                        showToast("添加失败");
                                    } else {
                                        showToast("网络异常了~请检查您的网络");
                                    }
                                } else {
                                    showToast("添加失败");
                                }
                            }
                        }
                    });
        } else {
            showToast("网络异常了~请检查您的网络");
        }
    }

    /**
     * The friend id is sent under the contactId key, beside the user id and platform.
     */
    private String initAddParams(String userId, String friendId, String mobileType) {
        JSONObject jsObject = new JSONObject();
        try {
            jsObject.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
            jsObject.put("userId", userId);
            jsObject.put("contactId", friendId);
            jsObject.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsObject.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each flag is applied to the selected row once and then cleared, so a later resume does
        // not repeat the update.
        if (Constants.addSuccessFriend) {
            if (adapter != null) {
                adapter.setSelectIndex(selectIndex);
                adapter.updateAddWidget();
            }
            Constants.addSuccessFriend = false;
        }
        if (Constants.deleteFriend) {
            if (adapter != null) {
                adapter.setSelectIndex(selectIndex);
                adapter.updateDeleteWidget();
            }
            Constants.deleteFriend = false;
        }
        // The page name must match the one given to onPageEnd in onPause.
        MobclickAgent.onPageStart("新的朋友");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("新的朋友");
        MobclickAgent.onPause(this);
    }
}
