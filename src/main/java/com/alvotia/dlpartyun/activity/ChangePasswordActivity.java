/*
 * Lets the signed-in user change their password. The stored user id and phone are read from the
 * "settings" preferences, and the phone is shown in a disabled field. When the button is clicked,
 * the old and new passwords are checked and then sent to the server as a signed JSON request. If
 * the server answers status "100", the saved login fields are cleared, LoginActivity is opened
 * with flag 2, and MainActivity and this page are closed. Status "200" means the old password was
 * wrong and empties both inputs; every other outcome shows a failure toast.
 */
package com.alvotia.dlpartyun.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.method.HideReturnsTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.AppActivityManager;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 修改密码页面
 *
 */
public class ChangePasswordActivity extends BaseActivity {

	private EditText edittext_login_username;
	private EditText edittext_old_password;
	private EditText edittext_new_password;
	private Button btn_submit;

	/**
	 * Filled once in onCreate and sent as the request's userId.
	 */
	private String userId = "";
	private String userPhone = "";
	/**
	 * Set by checkInfo just before sendChangePasswordReq reads them, so each request carries the
	 * trimmed values from the latest click.
	 */
	private String oldPassword = "";
	private String newPassword = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		userId = getStringSharePreferences("settings", "userid");
		userPhone = getStringSharePreferences("settings", "userPhone");
		initTopBar();
		initView();
	}

	private void initView() {
		edittext_login_username = (EditText) findViewById(R.id.edittext_login_username);
		edittext_old_password = (EditText) findViewById(R.id.edittext_old_password);
		edittext_new_password = (EditText) findViewById(R.id.edittext_new_password);
		// HideReturnsTransformationMethod shows the typed password characters as plain text
		// instead of masking them.
		edittext_old_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		edittext_new_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
		// Display-only: the request identifies the account by userId, never by the text in this
		// field.
		edittext_login_username.setEnabled(false);
		edittext_login_username.setText(""+userPhone);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkInfo();
			}
		});
	}

	/**
	 * 关闭当前页面
	 * @param view
	 */
	public void finishActivity(View view) {
		finishactivity();
	}

	/**
	 * 校验输入后提交修改密码操作
	 */
	private void checkInfo() {
		// Trimming happens before the length check, so surrounding spaces do not count: "  abc123
		// " becomes "abc123", which is 6 characters and passes.
		oldPassword = edittext_old_password.getText().toString().trim();
		newPassword = edittext_new_password.getText().toString().trim();
		if (StringHelper.isNullOrEmpty(oldPassword)) {
			showTipError(edittext_old_password, "请输入旧密码");
		} else if (StringHelper.isNullOrEmpty(newPassword)) {
			showTipError(edittext_new_password, "请输入新密码");
		} else if (newPassword.length() < 6 || newPassword.length() > 16) {
			showTipError(edittext_new_password, "请输入6到16位密码");
		} else if (newPassword.length() < 6 || newPassword.length() > 18) {
			showTipError(edittext_new_password, "请输入正确的密码");
		} else {
			sendChangePasswordReq();
		}

	}

	/**
	 * 发送修改密码请求
	 */
	private void sendChangePasswordReq() {
		// When offline, only a toast is shown and no request is made.
		if (isConnNet(this)) {
			String params = initParams(userId, oldPassword, newPassword, "android");
			// The signed headers are built from the same params string that is sent as the body.
			RetrofitManager.getInstance().getPublicApiService().sendChangePasswordReq(SignLogicUtils.setHeaders(params),params)
					.compose(TransformUtils.<JSONObject>defaultSchedulers())
					.subscribe(new Subscriber<JSONObject>() {
						@Override
						public void onStart() {
							// onStart runs on subscription, before the response arrives, so the
							// loading dialog covers the whole request.
							showLoadingDialog("正在修改中...");
						}
						@Override
						public void onCompleted() {
							dismissLoadingDialog();
						}
						@Override
						public void onError(Throwable e) {
							// Errors close the dialog and show a failure message.
							dismissLoadingDialog();
							showToast("修改失败");
						}
						@Override
						public void onNext(JSONObject result) {
							// When sendSecretBroadcast returns true, this handler does nothing
							// further with the result.
							if(!SignLogicUtils.sendSecretBroadcast(result)){
								if(result != null){
									String code = result.optString("status");
									if (!StringHelper.isNullOrEmpty(code)&&code.equals("100")) {
										showToast("修改成功");
										edittext_old_password.setText("");
										edittext_new_password.setText("");
										// Clears the saved account fields and the keepPassword
										// flag before routing to the login screen.
										setStringSharedPreferences("settings", "userid", "");
										setStringSharedPreferences("settings", "password", "");
										setStringSharedPreferences("settings", "userPhoto", "");
										setStringSharedPreferences("settings", "userPhone", "");
										setBooleanSharedPreferences("settings", "keepPassword", false);
										setStringSharedPreferences("settings", "username", "");
										setStringSharedPreferences("settings", "sex", "");
										setStringSharedPreferences("settings", "birthDate", "");
										Bundle bundle = new Bundle();
										// Flag 2 is passed to LoginActivity in the bundle.
										bundle.putInt("flag", 2);
										openActivity(LoginActivity.class, bundle);
										// MainActivity is killed and this page is finished, which
										// leaves LoginActivity on top.
										AppActivityManager.getInstance().killActivity(MainActivity.class);
										finishactivity();
									} else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
										showToast("原密码错误");
										edittext_old_password.setText("");
										edittext_new_password.setText("");
									} else if(!StringHelper.isNullOrEmpty(code)&&code.equals("-100")){
										showToast("修改失败");
									}else{
										showToast("修改失败");
									}
								}else{
									showToast("修改失败");
								}
							}
						}
					});
		} else {
			showToast("网络异常了~请检查您的网络");
		}
	}

	/**
	 * 封装请求参数
	 */
	private String initParams(String userId,String oldPassword,String newPassword,String mobileType){
		// If a put fails, the exception is only printed and whatever was already added is still
		// serialized and returned.
		JSONObject object = new JSONObject();
		try {
			object.put("userId",userId);
			object.put("oldPassword",oldPassword);
			object.put("newPassword",newPassword);
			object.put("mobileType",mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	/**
	 * 初始化标题栏
	 */
	private void initTopBar() {
		TextView tv_topTv = (TextView) findViewById(R.id.public_topTv);
		tv_topTv.setText("修改密码");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The analytics page is named "修改密码", and onPause ends it with the same name.
		MobclickAgent.onPageStart("修改密码");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("修改密码");
		MobclickAgent.onPause(this);
	}
}
