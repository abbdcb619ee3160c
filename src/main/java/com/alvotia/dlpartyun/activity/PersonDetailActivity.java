/*
 * Shows one contact's profile: photo, sex icon, name, address, birthday, phone, department, party
 * branch and towns. From this screen the user can chat with the contact, add or delete them as a
 * friend, or open their posts. onCreate picks a data source from the "flag" extra: the shared
 * friend list in Constants, single intent extras, or a serialized phone-contact list. It then
 * fills the views. The same flag field is then reused to record what the friend button does, which
 * onClick reads. Add and delete each post a signed JSON body over Retrofit/RxJava and, on status
 * "100", set shared Constants flags and close the screen.
 */
package com.alvotia.dlpartyun.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.ui.ChatActivity;
import com.hyphenate.easeui.domain.EaseUser;
import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.MyFriends;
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

/**
 * 个人详情界面类
 */
public class PersonDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Department and party-branch names. They stay null unless the chosen source supplies them,
     * and null or empty is shown as an empty string.
     */
    String deptName;
    String partyName;
    private ImageView userHeadView = null;
    private TextView userNameView = null;
    private ImageView userSexView = null;
    private TextView userAddressView = null;
    private TextView userBirthdayView = null;
    private TextView userPhoneView = null;
    //部门党支部
    private TextView userDeptView = null;
    private TextView userPartyView = null;

    private Button enterHomeBtn = null;
    private Button addFriendBtn = null;

    /**
     * Launching intent, kept so onCreate can read every profile extra from one reference.
     */
    Intent intent = null;

    /**
     * Holds two meanings in turn. First it is the source selector read from the intent (0 to 3).
     * After onCreate it becomes the button action: 0 runs delete, 1 runs add. Any other value
     * makes the friend button do nothing.
     */
    int flag = 0;
    String userId = "";

    /**
     * Replaced in branch 0 by the shared Constants.curMyFriends list, so changes to that list
     * elsewhere show up here.
     */
    List<MyFriends> myFriends = new ArrayList<MyFriends>();
    String userLogo = "";
    String userName = "";
    String userAddress = "";
    String userBirthday = "";
    String userPhone = "";
    /**
     * Sex code. "1" shows the male icon and any other non-empty value shows the female icon. A
     * null or empty value from a source is turned into "1" before display.
     */
    String userSex = "0";
    /**
     * Id of the signed-in user from the "settings" preferences. It is sent as userId in the add
     * and delete requests.
     */
    String curUserId = "";
    /**
     * Relation code from the intent: "0" means not yet a friend, so the button offers add; "1"
     * means already a friend, so it offers delete.
     */
    String friendShip = "";
    /**
     * Only filled in branch 2, from the serializable "friends" extra.
     */
    List<PhoneFriend> phoneLists = new ArrayList<PhoneFriend>();
    private TextView userTownView = null;
    private String townNames = "";
    /**
     * Container row for the towns text. It is hidden as a whole when there are no town names.
     */
    private View view_townNames;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_detail);
        // Read before any branch because the add and delete requests use it as the requesting
        // user.
        curUserId = getStringSharePreferences("settings", "userid");
        initTopBar();
        // Must run before the flag branches, since those set the text and visibility of
        // addFriendBtn and enterHomeBtn.
        initView();
        intent = getIntent();
        flag = intent.getIntExtra("flag", 0);
        // Branch 0 opens from the user's own friend list, so the button always offers delete and
        // flag stays 0.
        if (flag == 0) {
            userId = intent.getStringExtra("userId");
            myFriends = Constants.curMyFriends;
            addFriendBtn.setText("删除好友");
            // Copies profile fields from the friend whose id equals userId. There is no break, so
            // if several entries match, the last one wins. If none match, the fields keep their
            // defaults.
            for (int i = 0; i < myFriends.size(); i++) {
                if (userId.equals(myFriends.get(i).getFriendId())) {
                    userLogo = myFriends.get(i).getFriendPhoto();
                    userName = myFriends.get(i).getFriendName();
                    userAddress = myFriends.get(i).getFriendAddress();
                    userBirthday = myFriends.get(i).getFriendBirthday();
                    userPhone = myFriends.get(i).getFriendPhone();
                    userSex = myFriends.get(i).getFriendSex();
                    partyName = myFriends.get(i).getPartyName();
                    deptName = myFriends.get(i).getDeptName();
                    townNames = myFriends.get(i).getTownNames();
                }
            }
        } else if (flag == 1) {
            userId = intent.getStringExtra("userId");
            userLogo = intent.getStringExtra("userPhoto");
            userName = intent.getStringExtra("userName");
            userAddress = intent.getStringExtra("userAddress");
            userBirthday = intent.getStringExtra("userBirthday");
            userPhone = intent.getStringExtra("userPhone");
            userSex = intent.getStringExtra("userSex");
            friendShip = intent.getStringExtra("userFriendShip");
            partyName = intent.getStringExtra("partyName");
            deptName = intent.getStringExtra("deptName");
            townNames = intent.getStringExtra("townNames");
            // Branch 1 takes every field straight from extras. The relation code then picks the
            // button label and the action stored in flag.
            if (friendShip.equals("0")) {
                //0表示加好友
                addFriendBtn.setText("添加好友");
                // Stores "add" as the action for the friend button.
                flag = 1;
            } else if (friendShip.equals("1")) {
                addFriendBtn.setText("删除好友");
                // Stores "delete" as the action for the friend button.
                flag = 0;
            }
        } else if (flag == 2) {
            userId = intent.getStringExtra("userId");
            friendShip = intent.getStringExtra("userFriendShip");
            // Branch 2 looks up the contact by id in the passed phone-contact list, the same way
            // branch 0 searches the friend list.
            phoneLists = (List<PhoneFriend>) intent.getSerializableExtra("friends");
            for (int i = 0; i < phoneLists.size(); i++) {
                if (userId.equals(phoneLists.get(i).getContactId())) {
                    userLogo = phoneLists.get(i).getContactPhoto();
                    userName = phoneLists.get(i).getContactNickname();
                    userAddress = phoneLists.get(i).getContactAddress();
                    userBirthday = phoneLists.get(i).getContactBirthday();
                    userPhone = phoneLists.get(i).getContactPhone();
                    userSex = phoneLists.get(i).getContactSex();
                    partyName = phoneLists.get(i).getPartyName();
                    deptName = phoneLists.get(i).getDeptName();
                    townNames = phoneLists.get(i).getTownNames();
                }
            }
            if (friendShip.equals("0")) {
                //0表示加好友
                addFriendBtn.setText("添加好友");
                flag = 1;
            } else if (friendShip.equals("1")) {
                addFriendBtn.setText("删除好友");
                flag = 0;
            }

        } else if (flag == 3) {
            // Branch 3 reads the same extras as branch 1. Unlike branch 1, it also handles a
            // missing or unknown relation and the case of viewing yourself.
            userId = intent.getStringExtra("userId");
            userLogo = intent.getStringExtra("userPhoto");
            userName = intent.getStringExtra("userName");
            userAddress = intent.getStringExtra("userAddress");
            userBirthday = intent.getStringExtra("userBirthday");
            userPhone = intent.getStringExtra("userPhone");
            userSex = intent.getStringExtra("userSex");
            friendShip = intent.getStringExtra("userFriendShip");
            partyName = intent.getStringExtra("partyName");
            deptName = intent.getStringExtra("deptName");
            townNames = intent.getStringExtra("townNames");
            // The constant is put first, so a missing "userFriendShip" extra falls through to the
            // else case and hides the button.
            if ("0".equals(friendShip)) {
                //0表示加好友
                addFriendBtn.setText("添加好友");
                flag = 1;
            } else if ("1".equals(friendShip)) {
                addFriendBtn.setText("删除好友");
                flag = 0;
            } else {
                // With no known relation there is no add or delete action, and flag keeps the
                // value 3, which onClick ignores.
                addFriendBtn.setVisibility(View.GONE);
            }
            // Viewing your own profile hides both chat and friend buttons. This overrides the
            // label chosen just above.
            if (getStringSharePreferences("settings", "userid").equals(userId)) {
                enterHomeBtn.setVisibility(View.GONE);
                addFriendBtn.setVisibility(View.GONE);
            }
        }
        // Fallback for every branch. For example, a branch-2 contact with an empty sex field ends
        // up with "1" and the male icon.
        if (StringHelper.isNullOrEmpty(userSex)) {
            userSex = "1";
        }
        if (userSex.equals("1")) {
            userSexView.setImageResource(R.drawable.icon_man);
        } else {
            userSexView.setImageResource(R.drawable.icon_women);
        }
        // Sets the photo from userLogo; the Constants helper is passed the default-photo job for
        // this view.
        Constants.setDefaultMemberPhoto(this, userHeadView, userLogo);
        userNameView.setText(userName);
        userAddressView.setText(userAddress);
        userBirthdayView.setText(userBirthday);
        userPhoneView.setText(userPhone);
        // A phone counts as a mobile number only if it is exactly 11 characters. Any other length,
        // such as a 7-digit landline, hides both the number and the chat button. Chat needs this
        // value because the phone is used as the chat account id. This also runs after the
        // self-profile check, so it can make the chat button visible again.
        if (StringHelper.isNullOrEmpty(userPhone) || userPhone.length() != 11) {
            //不是手机号码，隐藏号码和聊天按钮
            userPhoneView.setVisibility(View.GONE);
            enterHomeBtn.setVisibility(View.GONE);
        } else {
            //是手机号码，显示号码和聊天按钮
            userPhoneView.setVisibility(View.VISIBLE);
            enterHomeBtn.setVisibility(View.VISIBLE);
        }
        userDeptView.setText(StringHelper.isNullOrEmpty(deptName) ? "" : deptName);
        userPartyView.setText(StringHelper.isNullOrEmpty(partyName) ? "" : partyName);
        // Empty town names hide the whole town row, not just the text.
        if (StringHelper.isNullOrEmpty(townNames)) {
            userTownView.setText("");
            view_townNames.setVisibility(View.GONE);
        } else {
            userTownView.setText(townNames);
            view_townNames.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds the views and registers this activity as the click handler for the chat and friend
     * buttons. Both buttons are handled in onClick by view id.
     */
    private void initView() {
        userHeadView = (ImageView) findViewById(R.id.img_user_logo);
        userNameView = (TextView) findViewById(R.id.text_user_name);
        userSexView = (ImageView) findViewById(R.id.img_user_sex);
        userAddressView = (TextView) findViewById(R.id.text_user_address);
        userBirthdayView = (TextView) findViewById(R.id.text_user_brithday);
        userPhoneView = (TextView) findViewById(R.id.text_user_phone);
        //部门 党支部
        userDeptView = (TextView) findViewById(R.id.text_user_deptName);
        userPartyView = (TextView) findViewById(R.id.text_user_partyName);
        enterHomeBtn = (Button) findViewById(R.id.btn_enter_person_home);
        addFriendBtn = (Button) findViewById(R.id.btn_add_friend);
        enterHomeBtn.setOnClickListener(this);
        addFriendBtn.setOnClickListener(this);

        view_townNames = findViewById(R.id.view_townNames);
        userTownView = (TextView) findViewById(R.id.text_user_townNames);
    }

    /**
     * Sets the "通讯录" (contacts) title. The right-hand "ta的动态" (their posts) action opens
     * HomeCircleActivity, passing userId and userName as read when it is tapped, so it shows the
     * values onCreate loaded.
     */
    private void initTopBar() {
        ((TextView) findViewById(R.id.public_topTv)).setText("通讯录");
        TextView topRight = (TextView) findViewById(R.id.public_topTvRight);
        topRight.setText("ta的动态");
        topRight.setVisibility(View.VISIBLE);
        topRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("userId", userId);
                bundle.putString("userName", userName);
                openActivity(HomeCircleActivity.class, bundle);
            }
        });
    }

    /**
     * Called from the layout's click attribute, which is why it takes a View argument.
     */
    public void finishActivity(View view) {
        finishactivity();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_enter_person_home:
                // 发起聊天
                EaseUser user = new EaseUser(userPhone);
                user.setAvatar(userLogo);
                user.setNick(userName);
                // The contact is saved locally before the self check, so it is stored even when
                // the chat is refused.
                DemoHelper.getInstance().saveContact(user);
                if (getStringSharePreferences("settings", "userid").equals(userId)) {
                    showToast("不要自言自语~吆！");
                } else {
                    String username = userPhone;
                    // "chatIsSuccess" in the settings preferences tells whether the chat server
                    // login worked. If it is false, the user is asked to log in again instead of
                    // opening the chat.
                    Boolean blnChat = getBooleanSharePreferences("settings", "chatIsSuccess");
                    if (blnChat) {
                        startActivity(new Intent(this, ChatActivity.class).putExtra("userId", username));
                    } else {
                        showToast("聊天服务器登录失败，请重新登录");
                    }
                }
                break;
            case R.id.btn_add_friend:
                // Dispatches on the action set in onCreate, not on the button label.
                if (flag == 0) {
                    //点击删除好友接口
                    sendDeleteFriendsReq();

                } else if (flag == 1) {
                    //点击添加好友接口
                    sendAddFriendsReq();
                }
                break;

            default:
                break;
        }
    }

    //添加好友接口
    private void sendAddFriendsReq() {
        // With no connection, no request is sent and only the network toast is shown.
        if (isConnNet(this)) {
            // The JSON body string is built once and used both for the signed headers and as the
            // body, so both cover the same text.
            String params = initAddParams(curUserId, userId, "android");
            RetrofitManager.getInstance().getPublicApiService().sendAddFriendsReq(SignLogicUtils.setHeaders(params), params)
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
                        public void onNext(JSONObject result) {
                            //判断是否秘钥异常
                            boolean blnSecret = SignLogicUtils.sendSecretBroadcast(result);
                            // SignLogicUtils.sendSecretBroadcast handles secret-key errors itself.
                            // When it returns true, this handler shows nothing further.
                            if (!blnSecret) {
                                if (result != null) {
                                    // optString gives an empty string when "status" is missing.
                                    // That case falls to the final else and shows the network
                                    // toast.
                                    String code = result.optString("status");
                                    if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                        showToast("添加成功");
                                        // These shared Constants flags mark the member and friend
                                        // data as changed once this screen closes.
                                        // addSuccessFriend records that the change was an add.
                                        Constants.isAddMembers = true;
                                        Constants.isFriendChage = true;
                                        Constants.addSuccessFriend = true;

                                        // The screen closes only on status "100". Every failure
                                        // path leaves it open so the user can retry.
                                        finish();
                                    } else if (!StringHelper.isNullOrEmpty(code) &&
                                            code.equals("200")) {
                                        showToast("添加失败");
                                    } else if (!StringHelper.isNullOrEmpty(code) &&
                                            code.equals("-100")) {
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
     * Add-request body: version identifier, requesting user, target contact and platform. A
     * JSONException is only printed, and whatever keys were added before it are still returned.
     */
    private String initAddParams(String userId, String contactId, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            // Version identifier from the string resource, sent with every request body.
            object.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));//版本标识符
            object.put("userId", userId);
            object.put("contactId", contactId);
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    //删除好友接口
    private void sendDeleteFriendsReq() {
        if (isConnNet(this)) {
            // Same flow as the add request, with delete-specific toasts and the deleteFriend flag
            // in place of addSuccessFriend.
            String params = initDeleteParams(curUserId, userId, "android");
            RetrofitManager.getInstance().getPublicApiService().sendDeleteFriendsReq(SignLogicUtils.setHeaders(params), params)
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
                            showToast("刪除失败");
                        }

                        @Override
                        public void onNext(JSONObject result) {
                            //判断是否秘钥异常
                            boolean blnSecret = SignLogicUtils.sendSecretBroadcast(result);
                            if (!blnSecret) {
                                if (result != null) {
                                    String code = result.optString("status");
                                    if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                        showToast("刪除成功");
                                        Constants.isAddMembers = true;
                                        Constants.isFriendChage = true;
                                        // Records that the change was a delete, alongside the two
                                        // change flags set on add too.
                                        Constants.deleteFriend = true;
                                        finish();
                                    } else if (!StringHelper.isNullOrEmpty(code) &&
                                            code.equals("200")) {
                                        showToast("刪除失败");
                                    } else if (!StringHelper.isNullOrEmpty(code) &&
                                            code.equals("-100")) {
                                        showToast("刪除失败");
                                    } else {
                                        showToast("网络异常了~请检查您的网络");
                                    }
                                } else {
                                    showToast("刪除失败");
                                }
                            }
                        }
                    });
        } else {
            showToast("网络异常了~请检查您的网络");
        }
    }

    /**
     * Same layout as initAddParams except that the target goes under "friendId" instead of
     * "contactId".
     */
    private String initDeleteParams(String userId, String contactId, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));//版本标识符
            object.put("userId", userId);
            object.put("friendId", contactId);
            object.put("mobileType", mobileType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts analytics page timing under the "个人详情（聊天）" (person detail, chat) page name.
        MobclickAgent.onPageStart("个人详情（聊天）");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page timing under the same name used in onResume so the start and end calls
        // pair up.
        MobclickAgent.onPageEnd("个人详情（聊天）");
        MobclickAgent.onPause(this);
    }

}
