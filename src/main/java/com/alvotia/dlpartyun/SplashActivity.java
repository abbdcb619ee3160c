/*
 * Shows a fullscreen loading screen, then decides whether to log in again silently with the
 * credentials cached in the "settings" preferences. When any of userid, userPhone or password is
 * missing, it only schedules navigation. Otherwise it posts a login request, and on status "100"
 * it parses the reply into info, makes sure a chat-server session exists, saves the profile fields
 * and then schedules navigation. Every branch ends in openMainActivity, which runs goHome through
 * mHandler after a delay. goHome then routes to the login screen or the main screen, depending on
 * the stored app version.
 */
package com.alvotia.dlpartyun;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.db.DemoDBManager;
import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.activity.LoginActivity;
import com.alvotia.dlpartyun.activity.MainActivity;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.base.MyReceiver;
import com.alvotia.dlpartyun.bean.UserLoginInfo;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignPreferenceUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class SplashActivity extends BaseActivity {

	private String userId = "";
	private String username = "";
	private String password = "";
	/**
	 * Editor for the "settings" file, created in onCreate before any path can reach goHome, which
	 * uses it to wipe every setting when the version changes.
	 */
	private SharedPreferences.Editor settingEditor;
	/**
	 * Read from every login reply, including failed ones, but written to storage only when
	 * resultSuccessful runs.
	 */
	private String secrect;

	/**
	 * Holds a default UserLoginInfo until a status "100" reply replaces it, so resultSuccessful
	 * always reads the parsed reply.
	 */
	private UserLoginInfo info = new UserLoginInfo();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 表示让添加的 view 铺满整个屏幕
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Reset on every launch before the login decision, so the flag never carries over from an
		// earlier session.
		SignPreferenceUtils.getInstance().setSecrectStatus(false);
		settingEditor = this.getSharedPreferences("settings",
				Context.MODE_PRIVATE).edit();
		this.getWindow().setBackgroundDrawable(
				this.getResources().getDrawable(R.drawable.loading));
		userId = getStringSharePreferences("settings", "userid");
		username = getStringSharePreferences("settings", "userPhone");
		password = getStringSharePreferences("settings", "password");

		// All three cached values are required; for example, a stored userid and userPhone with an
		// empty password skip the network entirely and go straight to delayed navigation.
		if (StringHelper.isNullOrEmpty(userId)
				|| StringHelper.isNullOrEmpty(username)
				|| StringHelper.isNullOrEmpty(password)) {
			openMainActivity();
		} else {
			sendLoginReq();
		}

	}

	/**
	 * Only message 0 has an effect; openMainActivity queues it and onDestroy removes it, so
	 * navigation runs only while the activity is alive.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				goHome();
				break;
			default:
				break;
			}
		}
	};

	private void openMainActivity() {
		// The 3000 ms delay keeps the splash visible for three seconds after the login decision,
		// whatever the outcome.
		mHandler.sendEmptyMessageDelayed(0, 3000);
	}

	private void goHome() {
		String lastversionName = getStringSharePreferences("apptag",
				"iswelcome");
		getStringSharePreferences("settings", "userid");
		String versionName = getVersionName();
		// If the stored "iswelcome" value differs from the current version name (for example "1.0"
		// stored, "1.1" running), settings are wiped, the chat session is logged out and the login
		// screen opens; the new version goes into "apptag", which the "settings" editor does not
		// clear.
		if (!lastversionName.equals(versionName)) {
			// 删除数据
			settingEditor.clear();
			// commit writes synchronously, so the wipe is on disk before LoginActivity starts and
			// reads settings.
			settingEditor.commit();
			setStringSharedPreferences("apptag", "iswelcome", versionName);
			DemoHelper.getInstance().logout(true, null);
			openActivity(LoginActivity.class);
			finishactivity();
		} else {
			openActivity(MainActivity.class);
			finishactivity();
		}
	}

	/**
	 * Sets the current chat user's name, avatar and nick from info, then logs in asynchronously;
	 * navigation does not wait for this callback.
	 */
	private void loadEMClient() {
		// 关闭数据库
		DemoDBManager.getInstance().closeDB();
		DemoHelper.getInstance().setCurrentUserName(username);
		DemoHelper.getInstance().getUserProfileManager()
				.setCurrentUserAvatar(info.getUserPhoto());
		DemoHelper.getInstance().getUserProfileManager()
				.setCurrentUserNick(info.getUserName());

		EMClient.getInstance().login(username, "123456", new EMCallBack() {

			@Override
			public void onSuccess() {

				Log.d("SplashActivity", "登陆聊天服务器成功！");
				EMClient.getInstance().groupManager().loadAllGroups();
				EMClient.getInstance().chatManager().loadAllConversations();

				boolean updatenick = EMClient.getInstance().pushManager()
						.updatePushNickname(info.getUserName());
				if (!updatenick) {
					Log.e("SplashActivity", "update current user nick fail");
				}

				DemoHelper.getInstance().getUserProfileManager()
						.asyncGetCurrentUserInfo();
				// The outcome of the chat login is stored as chatIsSuccess, true here and false in
				// onError, so later screens can check it.
				setBooleanSharedPreferences("settings", "chatIsSuccess",
						true);
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				Log.d("SplashActivity", "登陆聊天服务器失败！");
				setBooleanSharedPreferences("settings", "chatIsSuccess", false);
			}
		});
	}

	/**
	 * 登录结果
	 */
	private void resultSuccessful() {

		/*
		 * 登录到即时通讯聊天
		 */
		if (DemoHelper.getInstance().isLoggedIn()) {
			// auto login mode, make sure all group and conversation is loaed
			// before enter the main screen

			DemoHelper.getInstance().getUserProfileManager()
					.setCurrentUserAvatar(info.getUserPhoto());
			// When a chat session already exists, the profile is refreshed and the local groups
			// and conversations are loaded instead of logging in again.
			DemoHelper.getInstance().getUserProfileManager()
					.setCurrentUserNick(info.getUserName());
			EMClient.getInstance().chatManager().loadAllConversations();
			EMClient.getInstance().groupManager().loadAllGroups();

		} else {
			loadEMClient();
		}
		// The secret and the user id are pushed into SignPreferenceUtils as well as preferences,
		// before navigation is scheduled.
		setStringSharedPreferences("settings", "secrect", secrect);
		SignPreferenceUtils.getInstance().setSecrect(secrect);
		SignPreferenceUtils.getInstance().setCurUserId(info.getUserId());
		// 保存数据到本地
		setStringSharedPreferences("settings", "userid", info.getUserId());
		setStringSharedPreferences("settings", "username", info.getUserName());
		// The password saved is the locally cached one, because the reply carries none; userPhone
		// from the reply becomes the next launch's login name.
		setStringSharedPreferences("settings", "password", password);
		setStringSharedPreferences("settings", "userPhoto", info.getUserPhoto());
		setStringSharedPreferences("settings", "userPhone", info.getUserPhone());
		setStringSharedPreferences("settings", "sex", info.getSex());
		setStringSharedPreferences("settings", "birthDate", info.getBirthDate());
		setStringSharedPreferences("settings", "CircleStatus",
				info.getCircleStatus());
		setStringSharedPreferences("settings", "AreaName", info.getAreaName());
		setStringSharedPreferences("settings", "partyId", info.getPartyId());
		setStringSharedPreferences("settings", "partyName", info.getPartyName());
		setStringSharedPreferences("settings", "hasTowns", info.getHasTowns());
		setStringSharedPreferences("settings", "townName", info.getTownName());
		setStringSharedPreferences("settings", "townId", info.getTownId());
		setStringSharedPreferences("settings", "townNames", info.getTownNames());
		setStringSharedPreferences("settings", "townIds", info.getTownIds());

		setStringSharedPreferences("settings", "branchName",
				info.getVillageName());
		setStringSharedPreferences("settings", "stuNo", info.getStuNo());
		setStringSharedPreferences("settings", "GroupValue",
				info.getGroupValue());
		setStringSharedPreferences("settings", "isAdmin", info.getIsAdmin());
		setStringSharedPreferences("settings", "departmentID",
				info.getDepartmentID());
		setStringSharedPreferences("settings", "departmentLevel",
				info.getDepartmentLevel());
		setStringSharedPreferences("settings", "departmentName",
				info.getDepartmentName());
		// customerId and customerName come from app resources, not from the server reply.
		setStringSharedPreferences("settings", "customerId", getResources()
				.getString(R.string.versionIdentifiers));
		setStringSharedPreferences("settings", "customerName", getResources()
				.getString(R.string.app_name));

		/*
		 * 设置通知标签和通知别名
		 */
		MyReceiver.setAliasAndTags(getApplicationContext());

		// Scheduled only after every preference write above, so the next screen sees the saved
		// profile.
		openMainActivity();
	}

	/*
	 * 登录请求
	 */
	private void sendLoginReq() {
		// Without a network connection, no request is made and cached data stays as it is.
		if (isConnNet(SplashActivity.this)) {

			// The body is the JSON string from initParams, sent with the device id and the
			// "android" type.
			RetrofitManager.getInstance().getPublicApiService()
					.sendLoginReq(initParams(username, password, getDeviceId_2(), "android"))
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
							// A failed request still leads to delayed navigation and leaves the
							// stored credentials unchanged.
							openMainActivity();
						}

						@Override
						public void onNext(JSONObject result) {
							if (result != null) {
								String code = result.optString("status");
								secrect = result.optString("secrect");
								// Only "100" counts as success; "200", "300", "-100", an unknown
								// code or an empty status all lead to the same delayed navigation
								// without saving anything.
								if (!StringHelper.isNullOrEmpty(code)
										&& code.equals("100")) {
									info = info.toParse(result);
									resultSuccessful();
								} else if (!StringHelper.isNullOrEmpty(code)
										&& code.equals("200")) {
									openMainActivity();
								} else if (!StringHelper.isNullOrEmpty(code)
										&& code.equals("300")) {
									openMainActivity();
								} else if (!StringHelper.isNullOrEmpty(code)
										&& code.equals("-100")) {
									openMainActivity();
								} else {
									openMainActivity();
								}

							} else {
								openMainActivity();
							}
						}
					});
		} else {
			openMainActivity();
		}
	}

	/*
	 * 组合JSON字符串
	 */
	private String initParams(String userPhone, String passWord,
			String deviceToken, String mobileType) {
		// Builds the login payload, with versionIdentifiers fixed at "96"; if put throws, the
		// stack trace is printed and the fields added so far are still returned as a string.
		JSONObject object = new JSONObject();
		try {
			object.put("userName", userPhone);
			object.put("passWord", passWord);
			object.put("token", deviceToken);
			object.put("versionIdentifiers", "96");
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending message 0, so backing out within the three seconds does not start
		// another screen after destroy.
		mHandler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Push and analytics calls are paired with the matching calls in onPause under the page
		// label "启动页面".
		JPushInterface.onResume(this);
		MobclickAgent.onPageStart("启动页面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		MobclickAgent.onPageEnd("启动页面");
		MobclickAgent.onPause(this);
	}
}
