/*
 * Fetches the signed-in user's friend list from the server and shows it as an expandable list
 * grouped by the keys of `PinyinAdapter`, with `AssortView` as a side index for jumping between
 * groups. A single Rx subscription handles each request: status "100" parses the JSON and fills
 * the list, "200" shows the empty view, and anything else shows the reload layout with a message.
 * After a successful load, the list is also stored in `Constants.curMyFriends` and pushed to
 * `DemoHelper` as chat contacts. The request is sent again on a reload click, and on resume when
 * `Constants.isFriendChage` has been set.
 */
package com.alvotia.dlpartyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.easeui.domain.EaseUser;
import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.MyFriends;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.widget.sortview.AssortView;
import com.alvotia.dlpartyun.widget.sortview.PinyinAdapter;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class MyFriendsActivity extends BaseActivity implements View.OnClickListener{

    private ExpandableListView eListView;
    private AssortView assortView;
    /**
     * Starts as an empty list so that `onError` can tell "nothing loaded yet" apart from "a
     * previous load succeeded". A successful parse replaces the whole list.
     */
    List<MyFriends> myFriends = new ArrayList<>();
    /**
     * Used only as the object whose `toParse` turns a response into the friend list.
     */
    MyFriends mFriend = new MyFriends();
    PinyinAdapter adapter;
    LinearLayout newFriendLayout ;
    LinearLayout weiCircleLayout ;
    String userId;
    String customId;
    TextView noData;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friends);
        initTopBar();
        initReloadView();
        // Views must be bound before the request is sent, because every response path changes
        // their visibility.
        initView();
        sendFriendsInfoListReq();
    }

    @Override
    protected void onReloadClick() {
        super.onReloadClick();
        sendFriendsInfoListReq();
    }

    private void initView() {
        newFriendLayout = (LinearLayout) findViewById(R.id.layout_new_friends);
        weiCircleLayout = (LinearLayout) findViewById(R.id.layout_wei_circles);
        newFriendLayout.setOnClickListener(this);
        weiCircleLayout.setOnClickListener(this);
        weiCircleLayout.setVisibility(View.GONE);

        eListView = (ExpandableListView) findViewById(R.id.elist);
        assortView = (AssortView) findViewById(R.id.assort);
        noData = (TextView) findViewById(R.id.textview_);

        eListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long id) {
                // 取出条目的值，"。"之后的部分为好友的userId
                String value = adapter.getAssort().getHashList().getValueIndex(groupPosition,childPosition);
                // If the value has no "。", `lastIndexOf` returns -1 and `substring(0)` keeps the
                // whole string. For example, "张三。123" yields "123".
                int lastPosition = value.lastIndexOf("。");
                value = value.substring(lastPosition+1,value.length());
                Intent intent = new Intent(MyFriendsActivity.this, PersonDetailActivity.class);
                intent.putExtra("flag",0);
                intent.putExtra("userId",value);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                // Returning true marks the child click as handled.
                return true;
            }
        });

    }

    private void initTopBar() {
        TextView title = (TextView) findViewById(R.id.public_topTv);
        title.setText("通讯录");
    }

    public void finishActivity(View view) {
        finishactivity();
    }
    private void sendFriendsInfoListReq() {
        if (isConnNet(MyFriendsActivity.this)) {
            // The same JSON string is passed both to `SignLogicUtils.setHeaders` and as the
            // request body, so the headers are computed from exactly the body that is sent.
            final String params = initParams(getUserId_2(), "android");
            RetrofitManager.getInstance().getPublicApiService()
                    .sendFriendsInfoListReq(SignLogicUtils.setHeaders(params),params)
                    .compose(TransformUtils.<JSONObject>defaultSchedulers()).subscribe(new Subscriber<JSONObject>() {
                @Override
                public void onStart() {
                }

                @Override
                public void onCompleted() {
                    // 请求结束
                    MyFriendsActivity.this.progressView.setVisibility(View.GONE);
                }

                @Override
                public void onError(Throwable e) {
                    // A failure replaces the screen with the error layout only when no friends are
                    // loaded. If an earlier load left data, the old list stays visible and only
                    // the progress view is hidden.
                    if (myFriends == null || myFriends.size() <= 0){
                        showCourseException("数据异常，稍后请重新加载");
                    }else{
                        MyFriendsActivity.this.progressView.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onNext(JSONObject json) {
                    // http请求获取的json
                    if (!SignLogicUtils.sendSecretBroadcast(json)){
                        if (json != null) {
                            // `optString` returns "" for a missing status, which falls through to
                            // the final else and shows the network-error text.
                            String status = json.optString("status");
                            if (!StringHelper.isNullOrEmpty(status) && status.equals("100")) {
                                // The parsed list may be empty; `showCourseSuccessView` then
                                // switches to the no-data view.
                                myFriends = mFriend.toParse(json);
                                showCourseSuccessView();
                            } else if (!StringHelper.isNullOrEmpty(status) && status.equals("200")) {
                                showCourseNoData();
                            }else if (!StringHelper.isNullOrEmpty(status) && status.equals("-100")) {
                                showCourseException("数据异常，稍后请重新加载");
                            }else {
                                showCourseException("网络异常了~请检查您的网络");
                            }
                        }else {
                            showCourseException("数据异常，稍后请重新加载");
                        }
                    }

                }
            });
        } else {
            showCourseException("网络异常了~请检查您的网络");
        }
    }
    private void showCourseSuccessView() {
        if (myFriends!= null && myFriends.size() > 0) {
            // Publishes the current list through a static field, so other screens see the latest
            // successful load.
            Constants.curMyFriends = myFriends;
            noData.setVisibility(View.GONE);
            eListView.setVisibility(View.VISIBLE);
            newFriendLayout.setVisibility(View.VISIBLE);
            weiCircleLayout.setVisibility(View.GONE);
            assortView.setVisibility(View.VISIBLE);
            adapter = new PinyinAdapter(MyFriendsActivity.this, myFriends);
            eListView.setAdapter(adapter);
            assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
                // The popup layout is inflated once per listener and reused by every touch until
                // the list is rebuilt.
                View layoutView = LayoutInflater.from(MyFriendsActivity.this).inflate(R.layout.alert_dialog_menu_layout, null);
            TextView text = (TextView) layoutView.findViewById(R.id.content);
                PopupWindow popupWindow;

                @Override
                public void onTouchAssortListener(String str) {
                    // `indexOfKey` gives -1 for an index letter with no friends in it, and then
                    // the list position stays unchanged.
                    int index = adapter.getAssort().getHashList().indexOfKey(str);
                    if (index != -1) {
                        eListView.setSelectedGroup(index);
                    }

                    if (popupWindow != null) {
                        text.setText(str);
                    } else {
                        // The popup is created only on the first touch of a gesture, as a 160×160
                        // window centred on the screen. Later moves in the same gesture only
                        // update its text.
                        popupWindow = new PopupWindow(layoutView,
                                160, 160, false);
                        popupWindow.showAtLocation(getWindow().getDecorView(),
                                Gravity.CENTER, 0, 0);
                    }
                    text.setText(str);
                }

                @Override
                public void onTouchAssortUP() {
                    // Clearing the reference makes the next touch create and show a fresh popup,
                    // because a dismissed window is not shown again.
                    if (popupWindow != null)
                        popupWindow.dismiss();
                    popupWindow = null;
                }
            });
            adapter.notifyDataSetChanged();
            // Every group is expanded after the adapter is set, so all friends are visible without
            // tapping the group headers.
            int length = adapter.getGroupCount();
            for (int i = 0; i < length; i++) {
                eListView.expandGroup(i);
            }

            reloadLayout.setVisibility(View.GONE);
            progressView.setVisibility(View.GONE);
            // Each friend becomes an `EaseUser` keyed by phone number, with the friend's name as
            // nick and photo as avatar.
            List<EaseUser> contactList = new ArrayList<>();
            for (int i=0;i<myFriends.size();i++){
                EaseUser temp_user = new EaseUser(myFriends.get(i).getFriendPhone());
                temp_user.setNick(myFriends.get(i).getFriendName());
                temp_user.setAvatar(myFriends.get(i).getFriendPhoto());
                contactList.add(temp_user);
            }
            // 将我的好友信息更新到联系人列表
            DemoHelper.getInstance().updateContactList(contactList);
        } else {
            // Reached when the parse produced no entries, even though the status was "100".
            showCourseNoData();

        }
    }
    /**
     * Unlike `showCourseException`, this keeps the new-friends entry visible and leaves the reload
     * layout as it is.
     */
    private void showCourseNoData() {
        noData.setVisibility(View.VISIBLE);
        eListView.setVisibility(View.GONE);
        assortView.setVisibility(View.GONE);
        newFriendLayout.setVisibility(View.VISIBLE);
        weiCircleLayout.setVisibility(View.GONE);
    }
    private void setViewVisible(){
        newFriendLayout.setVisibility(View.VISIBLE);
        weiCircleLayout.setVisibility(View.GONE);
        assortView.setVisibility(View.VISIBLE);
        eListView.setVisibility(View.VISIBLE);
        noData.setVisibility(View.GONE);
    }
    /**
     * Hides the whole content area, including the no-data text, so only the reload layout with its
     * message remains.
     */
    private void showCourseException(String exception) {
        MyFriendsActivity.this.progressView.setVisibility(View.GONE);
        showNoData(exception);
        newFriendLayout.setVisibility(View.GONE);
        weiCircleLayout.setVisibility(View.GONE);
        assortView.setVisibility(View.GONE);
        eListView.setVisibility(View.GONE);
        noData.setVisibility(View.GONE);
    }
    private void showNoData(String str) {
        reloadLayout.setVisibility(View.VISIBLE);
        reloadText.setText(str);
    }
    private String initParams(String userId, String type) {
        JSONObject object = new JSONObject();
        // If a `put` throws, the exception is printed and the partly built object is still
        // returned and sent.
        try {
            object.put("userId", userId);
            object.put("versionIdentifiers",getResources().getString(R.string.versionIdentifiers));
            object.put("mobileType", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_new_friends:
                openActivity(AddFriendActivity.class);
                break;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the request, so one change triggers one reload even if the
        // screen resumes again while it is running.
        if (Constants.isFriendChage){
            Constants.isFriendChage = false;
            sendFriendsInfoListReq();
        }
        // The page start here is paired with the page end in `onPause` under the same name.
        MobclickAgent.onPageStart( "通讯录" );
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd( "通讯录" );
        MobclickAgent.onPause(this);
    }
}
