/*
 * Reads phone numbers from the device contacts, sends them to the server with the user id, and
 * shows the returned friends in an expandable list with a letter index bar. onCreate queries the
 * contacts, and if any numbers are found, sendPhoneContactsList posts them. A status "100" reply
 * is parsed into allFriends and shown by showCourseSuccessView. Tapping a row opens
 * PersonDetailActivity with the id and friendship value taken from that row's stored string.
 * sendAddFriend posts an add request and refreshes the adapter. onResume applies add and delete
 * flags that are kept in Constants.
 */
package com.alvotia.dlpartyun.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.PhoneFriend;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.widget.sortview.AssortView;
import com.alvotia.dlpartyun.widget.sortview.CheckPhoneAdapter;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 查看手机通讯录页面
 *
 */
public class CheckPhoneFriendActivity extends BaseActivity {

	private ExpandableListView eListView;
	private AssortView assortView;
	TextView noPermissionView;
	/**
	 * Numbers collected in onCreate with "+86" removed and sent as phoneArray; onReloadClick
	 * resends this same list without querying the contacts again.
	 */
	ArrayList<String> phoneLists = new ArrayList<>();
	/**
	 * Replaced by the parsed server result on status "100" and passed in full to the detail screen
	 * on a row click.
	 */
	List<PhoneFriend> allFriends = new ArrayList<>();
	boolean isRefresh = false;
	/**
	 * Stays null until the first successful load, so every later use checks it first.
	 */
	CheckPhoneAdapter adapter = null;
	String userId = "";
	/**
	 * Used only to parse the server response through toParse.
	 */
	PhoneFriend phoneFriend = new PhoneFriend();
	/**
	 * Written by sendAddFriend and read by sendAddFriendsReq through initAddParams.
	 */
	String friendId = "";

	private void showCourseSuccessView(){
		// A null or empty result falls through to the no-data view instead of building an adapter.
		if(allFriends !=null && allFriends.size() > 0){
			eListView.setVisibility(View.VISIBLE);
			assortView.setVisibility(View.VISIBLE);
			adapter = new CheckPhoneAdapter(CheckPhoneFriendActivity.this, allFriends);
			eListView.setAdapter(adapter);
			assortView.setOnTouchAssortListener(new AssortView.OnTouchAssortListener() {
				// Created on the first touch of a drag and kept until the finger lifts, so later
				// moves only change its text.
				PopupWindow popupWindow;
				View layoutView = LayoutInflater.from(CheckPhoneFriendActivity.this).inflate(R.layout.alert_dialog_menu_layout, null);
				TextView text = (TextView) layoutView.findViewById(R.id.content);
				@Override
				public void onTouchAssortListener(String str) {
					// indexOfKey gives the group position for the touched letter; -1 means no
					// group has that letter, and the list stays where it is.
					int index = adapter.getAssort().getHashList().indexOfKey(str);
					if (index != -1) {
						eListView.setSelectedGroup(index);
					}
					if (popupWindow != null) {
						text.setText(str);
					} else {
						// The popup is 160 by 160 pixels and is centered on the window's decor
						// view.
						popupWindow = new PopupWindow(layoutView, 160, 160,
								false);
						popupWindow.showAtLocation(
								getWindow().getDecorView(), Gravity.CENTER, 0, 0);
					}
					text.setText(str);
				}

				@Override
				public void onTouchAssortUP() {
					if (popupWindow != null)
						popupWindow.dismiss();
					// Reset to null so the next drag creates and shows a new popup.
					popupWindow = null;
				}
			});
			adapter.notifyDataSetChanged();
			// 展开所有group
			int length = adapter.getGroupCount();
			// Expands every group, so all contacts are visible without tapping the headers.
			for (int i = 0; i < length; i++) {
				eListView.expandGroup(i);
			}
			// Hides the reload and progress views that initReloadView set up in the base class.
			reloadLayout.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
		}else{
			showCourseNoData();
		}
	}

	private void showCourseNoData(){
		eListView.setVisibility(View.GONE);
		assortView.setVisibility(View.GONE);
		noPermissionView.setVisibility(View.GONE);
		showNoData("没有数据");
	}

	private void showCourseException(String msg){
		progressView.setVisibility(View.GONE);
		showNoData(msg);
		assortView.setVisibility(View.GONE);
		noPermissionView.setVisibility(View.GONE);
	}

	private void showNoData(String text){
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(text);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_phone);
		userId = getStringSharePreferences("settings", "userid");
		initTopBar();
		initReloadView();
		initView();
		getPhoneContacts();//获取用户的手机列表
	}
	/**
	 * 重新加载的点击事件
	 */
	@Override
	protected void onReloadClick() {
		// Resends the numbers already collected instead of reading the contacts again.
		super.onReloadClick();
		sendPhoneContactsList();
	}

	/**
	 * 获取用户的手机列表
	 */
	private void getPhoneContacts() {
		// Reads display_name, sort_key and data4 (the normalized number column for phone rows),
		// ordered by sort_key. A null cursor is treated as denied permission.
		Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		Cursor cursor = CheckPhoneFriendActivity.this.getContentResolver().query(uri,
				new String[] { "display_name", "sort_key", "data4" }, null,
				null, "sort_key");
		if (cursor != null) {
			noPermissionView.setVisibility(View.GONE);
			progressView.setVisibility(View.VISIBLE);
			if (cursor.moveToFirst()) {
				do {
					cursor.getString(0);
					String userphone = cursor.getString(2);
					if (!TextUtils.isEmpty(userphone)) {
						// Removes "+86" wherever it appears in the number: "+8612345678901"
						// becomes "12345678901".
						userphone = userphone.replace("+86", "");
						phoneLists.add(userphone);
					}
				} while (cursor.moveToNext());
			}
			cursor.close();
			// The request goes out only when at least one non-empty number was read; otherwise a
			// message says the local contacts are empty.
			if (phoneLists.size() > 0) {
				sendPhoneContactsList();
			} else {
				noPermissionView.setVisibility(View.VISIBLE);
				assortView.setVisibility(View.GONE);
				eListView.setVisibility(View.GONE);
				progressView.setVisibility(View.GONE);
				noPermissionView.setText("本地通讯录没有联系人");
			}
		} else {
			noPermissionView.setText("获得通讯录失败，可能您禁止了权限");
			noPermissionView.setVisibility(View.VISIBLE);
			assortView.setVisibility(View.GONE);
			eListView.setVisibility(View.GONE);
			progressView.setVisibility(View.GONE);
			Toast.makeText(CheckPhoneFriendActivity.this,
					"获得通讯录失败，可能您禁止了权限",
					Toast.LENGTH_LONG).show();
		}
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		noPermissionView = (TextView) findViewById(R.id.no_permission);
		eListView = (ExpandableListView) findViewById(R.id.elist);
		assortView = (AssortView) findViewById(R.id.assort);
		eListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
										int groupPosition, int childPosition, long id) {
				// The row value holds the user id between the last "。" and the last "@", and the
				// friendship value after the last "@": "名。1234@1" gives userIds "1234" and
				// friendShip "1". The value must contain "@", or substring throws.
				String userIds = adapter.getAssort().getHashList().
						getValueIndex(groupPosition, childPosition);
				String friendShip = adapter.getAssort().getHashList().
						getValueIndex(groupPosition, childPosition);
				int startIndex = userIds.lastIndexOf("。");
				int endIndex = userIds.lastIndexOf("@");
				userIds = userIds.substring(startIndex + 1, endIndex);
				int shipStart = friendShip.lastIndexOf("@");
				friendShip = friendShip.substring(shipStart + 1, friendShip.length());
				// Passes the tapped user id to the adapter before the detail screen opens.
				adapter.setCurUserId(userIds);
				Intent intent = new Intent(CheckPhoneFriendActivity.this, PersonDetailActivity.class);
				intent.putExtra("flag",2);
				intent.putExtra("friends", (Serializable)allFriends);
				intent.putExtra("userFriendShip", friendShip);
				intent.putExtra("userId", userIds);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				// Returning true marks the click as handled.
				return true;
			}
		});

	}

	/**
	 * 发送手机通讯录请求
	 */
	private void sendPhoneContactsList() {
		if (isConnNet(this)) {
			// The user id comes from getUserId_2() in the base class, while add requests use the
			// userId field read in onCreate.
			String params = initParams(getUserId_2(),"android");
			RetrofitManager.getInstance().getPublicApiService().sendPhoneContactsList(SignLogicUtils.setHeaders(params),params)
					.compose(TransformUtils.<JSONObject>defaultSchedulers())
					.subscribe(new Subscriber<JSONObject>() {
						@Override
						public void onStart() {
						}
						@Override
						public void onCompleted() {
							// Hides the progress view once the stream completes after onNext.
							progressView.setVisibility(View.GONE);
						}
						@Override
						public void onError(Throwable e) {
							showCourseException("数据异常，稍后请重新加载");
						}
						@Override
						public void onNext(JSONObject result) {
							if(!SignLogicUtils.sendSecretBroadcast(result)){
								if(result != null){
									String code = result.optString("status");
									if(!StringHelper.isNullOrEmpty(code)&&code.equals("100")){
										// Parses the response into a new list that replaces the
										// previous allFriends.
										allFriends = phoneFriend.toParse(result);
										showCourseSuccessView();
									}else if(!StringHelper.isNullOrEmpty(code)&&code.equals("200")){
										showCourseNoData();
									}else if(!StringHelper.isNullOrEmpty(code)&&code.equals("-100")){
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
		} else {
			showCourseException("网络异常了~请检查您的网络");
		}
	}
	/**
	 * 封装请求参数
	 */
	private String initParams(String userId, String mobileType) {
		JSONObject object = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		// Each number becomes its own {"phone": ...} object, in the sort_key order of the contacts
		// query; two numbers give a phoneArray of two objects.
		for (int i = 0; i < phoneLists.size(); i ++) {
			JSONObject sonobject = new JSONObject();
			try {
				sonobject.put("phone", phoneLists.get(i));
				jsonArray.put(sonobject);
			} catch (JSONException e) {
			}
		}
		try {
			// The request also carries a versionIdentifiers value read from the app's string
			// resources.
			object.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
			object.put("userId", userId);
			object.put("phoneArray", jsonArray);
			object.put("mobileType", mobileType);
		}catch (Exception e){
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTopBar() {
		TextView tv_topTv = (TextView) findViewById(R.id.public_topTv);
		tv_topTv.setText("通讯录联系人");
	}

	/**
	 * 关闭当前页面
	 * @param view
	 */
	public void finishActivity(View view) {
		finishactivity();
	}

	/**
	 * 添加好友
	 * @param contactId
	 */
	public void sendAddFriend(String contactId) {
		// Stores contactId in friendId, which the request then reads.
		friendId = contactId;
		sendAddFriendsReq();
	}
	//发送添加手机通讯录里好友的请求
	private void sendAddFriendsReq(){
		if(isConnNet(this)){
			String params = initAddParams(userId,friendId,"android");
			RetrofitManager.getInstance().getPublicApiService().sendAddFriendsReq(SignLogicUtils.setHeaders(params),params)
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
							showToast("添加失败");
						}
						@Override
						public void onNext(JSONObject result) {
							if(!SignLogicUtils.sendSecretBroadcast(result)){
								if(result != null){
									String code = result.optString("status");
									if(!StringHelper.isNullOrEmpty(code)&&code.equals("100")){
										showToast("添加成功");
										if (adapter != null)
											adapter.updateAddWidget();
										// Sets the shared flag that records a change to the friend
										// list.
										Constants.isFriendChage = true;
									}else if(!StringHelper.isNullOrEmpty(code)&&code.equals("200")){
										showToast("添加失败");
									}else if(!StringHelper.isNullOrEmpty(code)&&code.equals("-100")){
										showToast("添加失败");
									}else{
										showToast("网络异常了~请检查您的网络");
									}
								}else{
									showToast("添加失败");
								}
							}
						}
					});
		}else{
			showToast("网络异常了~请检查您的网络");
		}
	}
	//封装添加手机通讯录里好友的参数
	private String initAddParams(String userId,String contactId,String mobileType){
		JSONObject object = new JSONObject();
		try {
			object.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
			object.put("userId",userId);
			object.put("contactId",contactId);
			object.put("mobileType",mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// These flags are set elsewhere and reset right after being applied, so each add or delete
		// refreshes the adapter only once.
		if (Constants.addSuccessFriend){
			if (adapter != null)
				adapter.updateAddWidget();
			Constants.addSuccessFriend = false;
		}
		if(Constants.deleteFriend){
			if(adapter != null)
				adapter.updateDeleteWidget();
			Constants.deleteFriend = false;
		}
		// The analytics page is named "查看手机通讯录界面", and onPause ends it with the same name.
		MobclickAgent.onPageStart("查看手机通讯录界面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("查看手机通讯录界面");
		MobclickAgent.onPause(this);
	}
}
