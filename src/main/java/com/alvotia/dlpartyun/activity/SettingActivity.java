/*
 * Drives the settings screen: onCreate reads stored flags from the "settings" preferences, then
 * initView wires switches that write each change straight back to preferences, to the chat model
 * from DemoHelper, or to JPush. It also shows this month's mobile data use against a baseline kept
 * in preferences, and the size of two cache folders on external storage. A confirmed click deletes
 * that cache on a worker thread, which reports back through mHandler. The update row sends a
 * version request whose result also goes through mHandler, which may open an optional or forced
 * update dialog that starts UpdateService.
 */
package com.alvotia.dlpartyun.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.wth.trafic.bean.TraficResultBean;
import cn.wth.trafic.util.TraficUtil;

import com.hyphenate.chatuidemo.DemoHelper;
import com.hyphenate.chatuidemo.DemoModel;
import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.AppActivityManager;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.VersonInfo;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.service.UpdateService;
import com.alvotia.dlpartyun.widget.button.SwitchButtons;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.StringHelper;
import com.alvotia.dlpartyun.widget.utils.StringUtils;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class SettingActivity extends BaseActivity implements OnClickListener{
	private static final int UPDATEINFO_SUCCESS = 0x000b;
	private static final int UPDATEINFO_FAILURE = 0x0016;
	/**
	 * Holds this app's uid, set by initPackageInfos from the package manager.
	 */
	int appid;
	//wifi
	private SwitchButtons btn_switch;
	/**
	 * Copy of the "iswifi" preference taken in onCreate; it only sets the switch's starting state,
	 * and later changes go straight to preferences.
	 */
	boolean ISWIFI = false;
	//离线视频
	private SwitchButtons btn_switch_vedio;
	/**
	 * Copy of the "offline" preference, used the same way as ISWIFI.
	 */
	boolean OFFLINE = false;
	//推送
	private SwitchButtons btn_switch_jpush;
	/**
	 * Copy of "ispush", which is stored inverted: true means the user turned push off.
	 */
	boolean isPush = false;
	//通知
	private SwitchButtons btn_switch_chat_notify;
	//声音
	private SwitchButtons btn_switch_chat_voice;
	//震动
	private SwitchButtons btn_switch_chat_vibrate;
	RelativeLayout chatVoiceLayout;
	RelativeLayout chatVibrateLayout;
	//扬声器
	private SwitchButtons btn_switch_chat_big_voice;
	// 声明控件
	TextView totalFlow = null;
	TextView totalCookieText = null;
	TextView check_appId;
	String videoFilePath = "";
	String documentPath = "";
	SharedPreferences sp;
	RelativeLayout totalCookieSizeLayout;
	RelativeLayout monthFlowLayout;
	RelativeLayout feedBackLayout;
	RelativeLayout view_check;
	String userId = "";
	String versionId = "";
	String customerId = "";
	/**
	 * Byte total of both cache folders, written by initTotalCookie and checkCookieSize.
	 */
	float totalCookie = 0;
	/**
	 * Cache size in megabytes rounded to two decimals; zero keeps the cache row from opening the
	 * delete dialog.
	 */
	double cookieTotalDouble = 0;
	View lineLayout01;
	View lineLayout02;
	View lineLayout03;
	DemoModel settingsModel;
	/**
	 * Cache folder handles and their last listings; initTotalCookie fills the arrays and
	 * checkCookieSize relists them during deletion.
	 */
	File videoFile;
	File[] videoFiles;
	File downloadDir;
	File[] downloadFiles;
	/**
	 * Deletes the top-level files of both cache folders on a worker thread. It repeats until
	 * checkCookieSize finds zero bytes left or a pass deletes nothing, so a file that cannot be
	 * deleted ends the loop instead of spinning. It relies on the arrays from initTotalCookie,
	 * which runs only when both folders existed, and the dialog that starts it opens only when the
	 * measured size was nonzero.
	 */
	Runnable run = new Runnable() {
		boolean isZero = false;

		@Override
		public void run() {
			while (!isZero) {
				boolean deleted = false;
				for (int j = 0; j < videoFiles.length; j++) {
					File file = videoFiles[j];
					if (file.isFile()) {
						// delete() is evaluated before ||, so every file is tried even after one
						// has already been deleted.
						deleted = file.delete() || deleted;
					}
				}
				for (int k = 0; k < downloadFiles.length; k++) {
					File file = downloadFiles[k];
					if (file.isFile()) {
						deleted = file.delete() || deleted;
					}
				}
				// Relists both folders, so the next pass also sees files that appeared meanwhile.
				boolean isCheck = checkCookieSize();
				if (isCheck || !deleted) {
					isZero = true;
				}
			}
			// Views may only be touched on the main thread, so the finish is posted to mHandler.
			mHandler.sendEmptyMessage(1000);
		}
	};
	/**
	 * Runs on the thread that created it, the main thread here, so the worker thread and network
	 * callbacks route all UI work through these message codes.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1000:
					dismissLoadingDialog();
					showToast("清除完毕");
					// Displays zero without recounting the folders.
					totalCookieText.setText("0.0Mb");
					break;
				case Constants.NETWORK_ERROR:
					showToast("请检查您的网络~");
					break;
				case UPDATEINFO_SUCCESS:
					updateapp();
					break;
				case UPDATEINFO_FAILURE:
					showToast("当前已是最新版本");
					break;
			}
		}
	};
	/**
	 * Replaced by the parsed server reply in onNext, then read by updateapp and both update
	 * dialogs.
	 */
	VersonInfo versonInfo = new VersonInfo();

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		userId = getStringSharePreferences("settings", "userid");
		versionId = String.valueOf(getVersionCode());
		customerId = getResources().getString(R.string.versionIdentifiers);
		sp = getSharedPreferences("settings", MODE_PRIVATE);
		settingsModel = DemoHelper.getInstance().getModel();
		ISWIFI = getBooleanSharePreferences("settings", "iswifi");
		OFFLINE = getBooleanSharePreferences("settings", "offline");
		isPush = getBooleanSharePreferences("settings", "ispush");
		// initAlertDialog must run before any click in initView can show alertDialog, and initView
		// needs the preference copies read above.
		initTopBar();
		initPackageInfos();
		initAlertDialog();
		initView();
	}

	private void initView() {
		lineLayout01 = findViewById(R.id.line_01);
		lineLayout02 = findViewById(R.id.line_02);
		lineLayout03 = findViewById(R.id.line_03);
		chatVoiceLayout = (RelativeLayout)findViewById(R.id.layout_chat_voice);
		chatVibrateLayout = (RelativeLayout) findViewById(R.id.layout_chat_vibrate);
		totalCookieText = (TextView) findViewById(R.id.textview_setting_cookie_total);
		totalCookieSizeLayout = (RelativeLayout) findViewById(R.id.layout_setting_cookie_total);
		totalCookieSizeLayout.setOnClickListener(
				SettingActivity.this);
		feedBackLayout = (RelativeLayout) findViewById(R.id.layout_setting_feendback);
		feedBackLayout.setOnClickListener(SettingActivity.this);
		// 月流量
		monthFlowLayout = (RelativeLayout) findViewById(R.id.layout_setting_monthly_total_flow);
		monthFlowLayout
				.setOnClickListener(SettingActivity.this);
		view_check = (RelativeLayout) findViewById(R.id.view_check);
		view_check.setOnClickListener(SettingActivity.this);

		totalFlow = (TextView) findViewById(R.id.textview_setting_month_total_flow);
		check_appId = (TextView) findViewById(R.id.check_appId);
		// 获取某个程序产生的流量的信息
		try {
			List<String> packageNames = new ArrayList<String>();
			packageNames.add("com.alvotia.dlpartyun");

			// Looks up this package's traffic entry; if it is missing, the exception is caught
			// below and the flow text keeps its layout value.
			TraficResultBean beans = (TraficResultBean) TraficUtil.getTraficInfo(this, packageNames)
					.get("com.alvotia.dlpartyun");
			// 当前应用程序的流量总和
			float curAppTotalFlow = beans.getMobileNet();
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			// In "yyyy-MM-dd HH:mm:ss", characters 8 to 10 are the day and 0 to 7 are the
			// "yyyy-MM" month.
			String day = dateFormat.format(new Date()).substring(8, 10);
			String time = dateFormat.format(new Date()).substring(11,
					dateFormat.format(new Date()).length());
			DecimalFormat df = new DecimalFormat("#.##");
			String month = dateFormat.format(new Date()).substring(0, 7);
			// On the first open in a new month the current counter becomes the baseline, so usage
			// is counted from that visit.
			if (!month.equals(sp.getString("flowMonth", ""))) {
				sp.edit().putFloat("mouthFlow", curAppTotalFlow).putString("flowMonth", month).commit();
			}
			// 当前流量减去月初记录的流量，求出当月流量
			
			if (day.equals("01")) {
				// isSaveFlow makes the reset happen once on the 1st: the first visit that day
				// shows 0 and resets the baseline, and later visits show the difference. Any other
				// day clears the flag for next month.
				if (!getBooleanSharePreferences("settings", "isSaveFlow")) {
					totalFlow.setText(0 + "Mb");

					sp.edit().putFloat("mouthFlow", curAppTotalFlow).commit();
					setBooleanSharedPreferences("settings", "isSaveFlow", true);

				} else {
					// Absolute gap between the baseline and the current counter, treated as bytes.
					// For example, 1536 gives 1.5Kb and 3145728 gives 3.0Mb, with DecimalFormat
					// keeping at most two decimals.
					float m = (Math.abs(sp.getFloat("mouthFlow", 0) - curAppTotalFlow));
					// 将byte装换为KB
					if (m < 1024) {
						float a = Float.parseFloat(df.format(m));
						totalFlow.setText(a + "b");

					}
					if (m < 1024 * 1024 && m >= 1024) {
						double km = m / 1024;
						float a = Float.parseFloat(df.format(km));
						totalFlow.setText(a + "Kb");
					} else if (m >= 1024 * 1024) {
						// 将KB装换为M

						double mm = m / (1024 * 1024);
						float a = Float.parseFloat(df.format(mm));
						totalFlow.setText(a + "Mb");
					}
				}
				
			}else{
				// 月初之后清除标记，下月1日重新记录
				setBooleanSharedPreferences("settings", "isSaveFlow", false);
				// Same conversion as on the 1st; for example, a gap of 512 shows "512.0b".
				float m = (Math.abs(sp.getFloat("mouthFlow", 0) - curAppTotalFlow));
				// 将byte装换为KB
				if (m < 1024) {
					float a = Float.parseFloat(df.format(m));
					totalFlow.setText(a + "b");

				}
				if (m < 1024 * 1024 && m >= 1024) {
					double km = m / 1024;
					float a = Float.parseFloat(df.format(km));
					totalFlow.setText(a + "Kb");
				} else if (m >= 1024 * 1024) {
					// 将KB装换为M

					double mm = m / (1024 * 1024);
					float a = Float.parseFloat(df.format(mm));
					totalFlow.setText(a + "Mb");
				}
				
			}
		} catch (Exception e) {
		}

		// Both cache folders live under external storage and are measured only when it is mounted.
		// If either folder is missing, both are created and no size is computed, so
		// cookieTotalDouble stays 0 and the cache row does nothing.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			videoFilePath = Environment
					.getExternalStorageDirectory()
					.getPath()
					+ "/dlpartyun/Cache/VIDEO/";
			documentPath = Environment
					.getExternalStorageDirectory()
					.getPath() + "/dlpartyun/Cache/TEXT/";
			downloadDir = new File(documentPath);

			videoFile = new File(videoFilePath);

			if (videoFile.exists() && downloadDir.exists()) {

				initTotalCookie(videoFile, downloadDir);
			} else {
				videoFile.mkdirs();
				downloadDir.mkdirs();
			}

		} else {
			showToast("对不起，当前SD卡不可用");
		}
		check_appId.setText("" + getVersionName());

		// wifi
		btn_switch = (SwitchButtons) this.findViewById(R.id.btn_switch);
		btn_switch.setCheck(ISWIFI);
		btn_switch.SetOnChangedListener(new SwitchButtons.OnChangedListener() {
			@Override
			public void OnChanged(boolean CheckState) {

				// Reads isChoosed() rather than the CheckState argument and writes the preference
				// at once, so nothing is saved on leaving the screen.
				if (btn_switch.isChoosed()) {
					setBooleanSharedPreferences("settings", "iswifi", true);
				} else if (!btn_switch.isChoosed()) {
					setBooleanSharedPreferences("settings", "iswifi", false);
				}
			}
		});

		// 离线视频
		btn_switch_vedio = (SwitchButtons) this
				.findViewById(R.id.btn_switch_vedio);
		btn_switch_vedio.setCheck(OFFLINE);
		btn_switch_vedio
				.SetOnChangedListener(new SwitchButtons.OnChangedListener() {
					@Override
					public void OnChanged(boolean CheckState) {

						if (btn_switch_vedio.isChoosed()) {
							setBooleanSharedPreferences("settings", "offline",
									true);
						} else if (!btn_switch_vedio.isChoosed()) {
							setBooleanSharedPreferences("settings", "offline",
									false);
						}
					}
				});

		// 推送
		btn_switch_jpush = (SwitchButtons) this
				.findViewById(R.id.btn_switch_jpush);
		// Applies the stored state on each open: false (push wanted) checks the switch and resumes
		// JPush, while true stops it.
		if (!isPush) {
			btn_switch_jpush.setCheck(true);
			JPushInterface.resumePush(this);
		} else {
			btn_switch_jpush.setCheck(false);
			JPushInterface.stopPush(this);

		}

		btn_switch_jpush
				.SetOnChangedListener(new SwitchButtons.OnChangedListener() {
					@Override
					public void OnChanged(boolean CheckState) {
						// Checked means push is on, so "ispush" is stored as false, keeping the
						// inverted meaning read in onCreate.
						if (btn_switch_jpush.isChoosed()) {
							setBooleanSharedPreferences("settings", "ispush",
									false);
							JPushInterface.resumePush(SettingActivity.this);
						} else if (!btn_switch_jpush.isChoosed()) {
							setBooleanSharedPreferences("settings", "ispush",
									true);

							JPushInterface.stopPush(SettingActivity.this);
						}
					}
				});

		// 通知
		btn_switch_chat_notify = (SwitchButtons) this
				.findViewById(R.id.btn_switch_chat_notify);
		// The chat settings are read and written only when DemoHelper reports a successful init.
		// Otherwise the switches keep their layout default, and toggling them stores nothing.
		if (DemoHelper.getInstance().isInitSuccess) {
			if (settingsModel.getSettingMsgNotification()) {
				btn_switch_chat_notify.setCheck(true);
				// The sound and vibrate rows and their dividers show only while notifications are
				// on; line_03 stays visible either way.
				chatVoiceLayout.setVisibility(View.VISIBLE);
				chatVibrateLayout.setVisibility(View.VISIBLE);
				lineLayout01.setVisibility(View.VISIBLE);
				lineLayout02.setVisibility(View.VISIBLE);
				lineLayout03.setVisibility(View.VISIBLE);
			} else {
				btn_switch_chat_notify.setCheck(false);
				chatVoiceLayout.setVisibility(View.GONE);
				chatVibrateLayout.setVisibility(View.GONE);
				lineLayout01.setVisibility(View.GONE);
				lineLayout02.setVisibility(View.GONE);
				lineLayout03.setVisibility(View.VISIBLE);
			}
		}
		btn_switch_chat_notify
				.SetOnChangedListener(new SwitchButtons.OnChangedListener() {
					@Override
					public void OnChanged(boolean CheckState) {
						if (btn_switch_chat_notify.isChoosed()) {
							if (DemoHelper.getInstance().isInitSuccess) {
								settingsModel.setSettingMsgNotification(true);
								chatVoiceLayout.setVisibility(View.VISIBLE);
								chatVibrateLayout.setVisibility(View.VISIBLE);
								lineLayout01.setVisibility(View.VISIBLE);
								lineLayout02.setVisibility(View.VISIBLE);
								lineLayout03.setVisibility(View.VISIBLE);
							}
						} else if (!btn_switch_chat_notify.isChoosed()) {
							if (DemoHelper.getInstance().isInitSuccess) {
								settingsModel.setSettingMsgNotification(false);
								chatVoiceLayout.setVisibility(View.GONE);
								chatVibrateLayout.setVisibility(View.GONE);
								lineLayout01.setVisibility(View.GONE);
								lineLayout02.setVisibility(View.GONE);
								lineLayout03.setVisibility(View.VISIBLE);
							}
						}
					}
				});

		// 声音
		btn_switch_chat_voice = (SwitchButtons) this
				.findViewById(R.id.btn_switch_chat_voice);
		if (DemoHelper.getInstance().isInitSuccess) {
			if (settingsModel.getSettingMsgSound()) {
				btn_switch_chat_voice.setCheck(true);
			} else {
				btn_switch_chat_voice.setCheck(false);
			}
		}
		btn_switch_chat_voice
				.SetOnChangedListener(new SwitchButtons.OnChangedListener() {
					@Override
					public void OnChanged(boolean CheckState) {
						if (btn_switch_chat_voice.isChoosed()) {
							if (DemoHelper.getInstance().isInitSuccess) {
								settingsModel.setSettingMsgSound(true);
							}
						} else if (!btn_switch_chat_voice.isChoosed()) {
							if (DemoHelper.getInstance().isInitSuccess) {
								settingsModel.setSettingMsgSound(false);
							}
						}
					}
				});

		// 震动
		btn_switch_chat_vibrate = (SwitchButtons) this
				.findViewById(R.id.btn_switch_chat_vibrate);
		if (DemoHelper.getInstance().isInitSuccess) {
			if (settingsModel.getSettingMsgVibrate()) {
				btn_switch_chat_vibrate.setCheck(true);
			} else {
				btn_switch_chat_vibrate.setCheck(false);
			}
		}
		btn_switch_chat_vibrate
				.SetOnChangedListener(new SwitchButtons.OnChangedListener() {

					@Override
					public void OnChanged(boolean CheckState) {
						if (btn_switch_chat_vibrate.isChoosed()) {
							if (DemoHelper.getInstance().isInitSuccess) {
								settingsModel.setSettingMsgVibrate(true);
							}
						} else if (!btn_switch_chat_vibrate.isChoosed()) {
							if (DemoHelper.getInstance().isInitSuccess) {
								settingsModel.setSettingMsgVibrate(false);
							}
						}
					}
				});

		// 扬声器
		btn_switch_chat_big_voice = (SwitchButtons) this
				.findViewById(R.id.btn_switch_chat_big_voice);
		if (DemoHelper.getInstance().isInitSuccess) {
			if (settingsModel.getSettingMsgSpeaker()) {
				btn_switch_chat_big_voice.setCheck(true);
			} else {
				btn_switch_chat_big_voice.setCheck(false);
			}
		}
		btn_switch_chat_big_voice
				.SetOnChangedListener(new SwitchButtons.OnChangedListener() {
					@Override
					public void OnChanged(boolean CheckState) {
						if (btn_switch_chat_big_voice.isChoosed()) {
							if (DemoHelper.getInstance().isInitSuccess) {
								settingsModel.setSettingMsgSpeaker(true);
							}
						} else if (!btn_switch_chat_big_voice.isChoosed()) {
							if (DemoHelper.getInstance().isInitSuccess) {
								settingsModel.setSettingMsgSpeaker(false);
							}
						}
					}
				});
	}

	/**
	 * Sums the sizes of plain files directly inside both folders, skipping subfolders rather than
	 * walking them, and shows the total in megabytes. For example, 1048576 + 524288 bytes gives
	 * 1.5, shown as "1.5Mb". It also stores the listings that the delete runnable walks.
	 */
	private void initTotalCookie(File videoFile, File downloadDirectory) {
		long videoCookie = 0;
		long downloadFileCookie = 0;

		long youtuiCookie = 0;

		videoFiles = videoFile.listFiles();
		downloadFiles = downloadDirectory.listFiles();

		for (int k = 0; k < videoFiles.length; k++) {
			File file = videoFiles[k];
			if (file.isFile()) {
				videoCookie = videoCookie + file.length();
			}
		}

		for (int k = 0; k < downloadFiles.length; k++) {

			File file = downloadFiles[k];
			if (file.isFile()) {
				downloadFileCookie = downloadFileCookie + file.length();
			}
		}

		totalCookie = youtuiCookie + videoCookie
				+ downloadFileCookie;
		double m = (totalCookie) / (1024 * 1024);

		DecimalFormat df2 = new DecimalFormat("#.##");
		// Rounding to two decimals means a total under about 5 KB shows as 0.0 and leaves the row
		// unclickable.
		cookieTotalDouble = Double.parseDouble(df2.format(m));
		totalCookieText.setText(cookieTotalDouble + "Mb");
		if (cookieTotalDouble == 0) {
			totalCookieSizeLayout.setClickable(false);
		} else if (cookieTotalDouble != 0) {
			totalCookieSizeLayout.setClickable(true);
		}
	}

	/**
	 * The cache row asks for confirmation only when a nonzero size was measured; the dialog's
	 * confirm button then starts run.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_setting_cookie_total:
				if (cookieTotalDouble != 0) {
					totalCookieSizeLayout.setClickable(true);
					dialog_dec.setText("您确定删除这些缓存吗？");
					alertDialog.show();
				} else {
					totalCookieSizeLayout.setClickable(false);
				}

				break;
			case R.id.layout_setting_feendback:
				openActivity(FeedbackActivity.class);
				break;
			case R.id.view_check:
				// Does nothing when offline, because sendUpdateViersonReq checks the connection
				// first.
				sendUpdateViersonReq();
				break;

		}
	}
	/**
	 * Fills in the shared dialog inherited from BaseActivity. Confirm dismisses it, shows a
	 * loading dialog and starts run on a new thread, which later dismisses the loading dialog
	 * through message 1000.
	 */
	@Override
	protected void initAlertDialog() {
		super.initAlertDialog();
		dialogConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				showLoadingDialog("正在删除...请稍后");
				new Thread(run).start();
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
	 * Stores the app's own uid, taken from PackageManager, into appid.
	 */
	private void initPackageInfos() {
		PackageManager pManager = getPackageManager();
		PackageInfo pInfo = null;

		try {
			pInfo = pManager
					.getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {

			e.printStackTrace();
		}
		appid = pInfo.applicationInfo.uid;
	}

	private void initTopBar() {
		TextView topTitle = (TextView) findViewById(R.id.public_topTv);
		topTitle.setText("设置");
	}

	/**
	 * Public with a View parameter so it can serve as an XML onClick handler; it forwards to the
	 * base class's finishactivity.
	 */
	public void finishActivity(View v) {

		finishactivity();
	}

	/**
	 * Relists both folders, replacing the arrays that run iterates over, and returns true only
	 * when their top-level files total zero bytes. It overwrites totalCookie but leaves the
	 * displayed size unchanged.
	 */
	private boolean checkCookieSize() {
		long videoCookie = 0;
		long youtuiCookie = 0;

		downloadFiles = downloadDir.listFiles();
		videoFiles = videoFile.listFiles();

		for (int l = 0; l < downloadFiles.length; l++) {
			File file = downloadFiles[l];
			if (file.isFile()) {
				youtuiCookie = youtuiCookie + file.length();
			}
		}
		for (int k = 0; k < videoFiles.length; k++) {

			File file = videoFiles[k];
			if (file.isFile()) {
				videoCookie = videoCookie + file.length();
			}
		}
		totalCookie = youtuiCookie + videoCookie;
		if (totalCookie == 0) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Posts a version check carrying this build's version code. Status "100" parses the reply and
	 * triggers updateapp through mHandler. "-100", any other status or a null reply shows the
	 * latest-version toast, and a transport error shows the network toast.
	 */
	private void sendUpdateViersonReq() {
		if (isConnNet(this)) {
			RetrofitManager.getInstance().getPublicApiService()
					.sendUpdateViersonReq(initParams(getVersionCode() + "", "android"))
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
							mHandler.sendEmptyMessage(Constants.NETWORK_ERROR);
						}

						@Override
						public void onNext(JSONObject response) {
							if (response != null) {
								String code = response.optString("status");
								if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
									// versonInfo is replaced before the message is sent, so
									// updateapp reads the new data.
									versonInfo = versonInfo.toParse(response);
									mHandler.sendEmptyMessage(UPDATEINFO_SUCCESS);
								} else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
									mHandler.sendEmptyMessage(UPDATEINFO_FAILURE);
								} else {
									mHandler.sendEmptyMessage(UPDATEINFO_FAILURE);
								}
							} else {
								mHandler.sendEmptyMessage(UPDATEINFO_FAILURE);
							}
						}
					});
		}
	}

	/**
	 * Builds the request body as a JSON string; a JSONException is only printed, so the body may
	 * then lack the remaining keys.
	 */
	private String initParams(String versionId, String mobileType) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("versionId", versionId);
			jsonObject.put("versionIdentifiers", getResources().getString(R.string.versionIdentifiers));
			jsonObject.put("templateId", getResources().getString(R.string.templateId));
			jsonObject.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}


	/**
	 * Offers an update only when the server's version code is higher than the installed one. For
	 * example, server "12" against installed 10 shows a dialog, which is the forced one when
	 * isCompel is 1. An equal or lower code shows nothing.
	 */
	private void updateapp() {
		if (!StringHelper.isNullOrEmpty(versonInfo.getAppVersionId())) {
			int serverVersionId = Integer.valueOf(versonInfo.getAppVersionId());
			String isCompel = versonInfo.getIsCompel() + "";
			int currentAppVersionId = getVersionCode();
			if (currentAppVersionId < serverVersionId) {
				if (isCompel.equals("1")) {
					showMustUpdateDialog();
				} else {
					showVersionUpdateDialog();
				}
			}
		}
	}

	/**
	 * 发现新版本 提示用户下载
	 */

	public void showVersionUpdateDialog() {
		final Dialog dialog = new Dialog(this, R.style.UpdateDialog);
		dialog.setContentView(R.layout.dialog_update_app);

		Button btn1 = (Button) dialog.findViewById(R.id.update_ok);
		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				//下载最新的apk文件
				Intent updateIntent = new Intent(SettingActivity.this,
						UpdateService.class);
				// UpdateService receives the app name and download URL as the extras "titleId" and
				// "appurl".
				updateIntent.putExtra("titleId", versonInfo.getAppName());
				updateIntent.putExtra("appurl", versonInfo.getAppUrl());
				startService(updateIntent);
			}
		});
		Button btn2 = (Button) dialog.findViewById(R.id.update_c);
		// In this optional variant, the layout's second button simply dismisses the dialog.
		btn2.setText("稍后更新");
		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		TextView appSize = (TextView) dialog.findViewById(R.id.dialog_apk_size);
		appSize.setText(StringUtils.KbToMb(versonInfo.getAppSize()));
		TextView codename = (TextView) dialog.findViewById(R.id.dialog_apk_version_code);
		codename.setText("最新版本：" + versonInfo.getAppVersion());
		TextView tv = (TextView) dialog.findViewById(R.id.dialog_apk_update_content);
		tv.setText(versonInfo.getAppDescription());
		dialog.show();

	}

	/**
	 * 发现新版本 用户必须下载安装才可以使用
	 */
	public void showMustUpdateDialog() {
		// Forced variant with the same layout: cancelling or pressing back exits the whole app
		// through AppActivityManager, and touching outside does not close it.
		final Dialog dialog = new Dialog(this, R.style.UpdateDialog);
		dialog.setContentView(R.layout.dialog_update_app);

		Button btn1 = (Button) dialog.findViewById(R.id.update_ok);
		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				//下载最新的apk文件
				Intent updateIntent = new Intent(SettingActivity.this,
						UpdateService.class);
				updateIntent.putExtra("titleId", versonInfo.getAppName());
				updateIntent.putExtra("appurl", versonInfo.getAppUrl());
				startService(updateIntent);
			}
		});
		Button btn2 = (Button) dialog.findViewById(R.id.update_c);
		btn2.setText("取消");
		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AppActivityManager.getInstance().AppExit(SettingActivity.this);
				dialog.dismiss();
			}
		});

		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					AppActivityManager.getInstance().AppExit(SettingActivity.this);
					dialog.dismiss();
					// Returning true consumes the back key, so the dialog's default cancel
					// handling does not run.
					return true;
				}
				return false;
			}
		});

		TextView appSize = (TextView) dialog.findViewById(R.id.dialog_apk_size);
		appSize.setText(StringUtils.KbToMb(versonInfo.getAppSize()));
		TextView codename = (TextView) dialog.findViewById(R.id.dialog_apk_version_code);
		codename.setText("最新版本：" + versonInfo.getAppVersion());
		TextView tv = (TextView) dialog.findViewById(R.id.dialog_apk_update_content);
		tv.setText(versonInfo.getAppDescription());
		dialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// MobclickAgent page tracking: onPageStart and onPageEnd bracket the "设置" page and must
		// stay paired across onResume and onPause.
		MobclickAgent.onPageStart("设置");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("设置");
		MobclickAgent.onPause(this);
	}
}
