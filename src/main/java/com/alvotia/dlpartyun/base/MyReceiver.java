/*
 * Handles JPush broadcasts. Each incoming intent's extras JSON is read into msgType and
 * notificationMessages, and a red-dot flag is stored in the "settings" preferences. A
 * NOTIFICATION_RECEIVE_ACTION broadcast carrying msgType is then sent. For a notification-opened
 * event, a second broadcast sends showRed false, and msgType picks the detail, review-list or
 * login screen to open, with the ids written into the push's own bundle. getExtrasString must run
 * before the broadcasts and navigation, because both read the fields it sets. setAliasAndTags is a
 * separate static entry that registers the stored user id as the alias and as user and party tags.
 */
package com.alvotia.dlpartyun.base;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alvotia.dlpartyun.activity.ActivityDetailActivity;
import com.alvotia.dlpartyun.activity.LoginActivity;
import com.alvotia.dlpartyun.activity.NewsDetailActivity;
import com.alvotia.dlpartyun.activity.OnlineGetReviewListActivity;
import com.alvotia.dlpartyun.bean.NotificationMessages;
import com.alvotia.dlpartyun.widget.utils.GsonUtil;
import com.alvotia.dlpartyun.widget.utils.StringHelper;
import com.alvotia.dlpartyun.widget.utils.StringUtils;

import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义 JPush 推送接收器
 */
public class MyReceiver extends BroadcastReceiver {
	/**
	 * Log tag used by setAliasAndTags and onReceive; every message in this class is logged at error level.
	 */
	private static final String TAG = "JPush";
	/**
	 * Set from the context of each onReceive call; the review branch reads the login preferences
	 * through it.
	 */
	private Context mcontext;
	/**
	 * Action given to the shared notification intent, so only receivers filtering on this string
	 * get its msgType and showRed extras.
	 */
	public static final String NOTIFICATION_RECEIVE_ACTION = "com.std.wky.RECEIVE";
	//消息类型（0：系统公告；1：活动；2：审核消息；3：支部公告）
	private String msgType="";
	//消息对象
	private NotificationMessages notificationMessages = new NotificationMessages();

	//广播
	private Intent notification = new Intent();

	/**
	 * Runs for every JPush action, not only notifications: the parse and the showRed=true
	 * broadcast happen before the action is checked, so registration and connection events also
	 * send one.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		mcontext = context;
		// Any exception ends handling and is logged. The broadcast and navigation after the
		// failing line do not run.
		try {
			Bundle bundle = intent.getExtras();

			//解析获取推送的消息内容
			if (bundle != null) {
				// Fills msgType and notificationMessages; with no extras both keep the values this
				// instance already holds, starting from "" and an empty message object.
				getExtrasString(context, bundle);
			}

			//拿到当前的时间
			Date date = new Date();
			StringUtils.formatDate(date,"yyyy-MM-dd HH:mm:ss");

			//发送广播
			notification.setAction(NOTIFICATION_RECEIVE_ACTION);
			// Empty when the push carried no msgType, since optString returns "" for a missing
			// key.
			notification.putExtra("msgType",msgType);
			notification.putExtra("showRed",true);
			context.sendBroadcast(notification);

			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
				String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {

			} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
				int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
				String alert = bundle.getString(JPushInterface.EXTRA_ALERT);
				String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
				//发送广播
				notification.putExtra("showRed",false);
				// Same intent object as the first broadcast: putting showRed again replaces the
				// earlier true, so an opened notification is announced twice, first with true and
				// then with false.
				context.sendBroadcast(notification);

				new Bundle();
				//跳转参数写入推送自带的 bundle 中（0：系统公告；1：活动；2：审核消息；3：支部公告）
				if("0".equals(msgType)){
					//系统公告
					bundle.putString("informationId",notificationMessages.getNoticeId());
					bundle.putString("informationBrief",notificationMessages.getNoticeDec());
					bundle.putString("informationLogo","");
					bundle.putString("title","公告详情");
					// Type 0 and type 3 both open NewsDetailActivity with the same keys and an
					// empty informationLogo; only the title text differs.
					openActivity(context,NewsDetailActivity.class,bundle);
				}else if("1".equals(msgType)){
					//活动
					bundle.putString("activityId",notificationMessages.getActivityId());
					bundle.putString("activityTitle",notificationMessages.getActivityTitle());
					bundle.putString("activityContent",notificationMessages.getActivityContent());
					bundle.putString("activityTime",notificationMessages.getActivityTime());
					bundle.putString("activityType",notificationMessages.getActivityType());
					bundle.putString("activtityStatus",notificationMessages.getActivtityStatus());
					bundle.putString("endTime",notificationMessages.getEndTime());
					// Activity keys mirror the NotificationMessages getters one to one, including
					// the activtityStatus spelling.
					openActivity(context,ActivityDetailActivity.class, bundle);
				}else if("2".equals(msgType)){
					//审核消息
					SharedPreferences pref = mcontext.getSharedPreferences("settings",
							Context.MODE_PRIVATE);
					// An empty userid in "settings" means no stored login, which sends the user to
					// LoginActivity with no extras instead of the review list.
					String userId = pref.getString("userid", "");
					String partyId = pref.getString("partyId", "");
					if(StringHelper.isNullOrEmpty(userId)){
						openActivity(context,LoginActivity.class,null);
					}else{
						String type = notificationMessages.getReviewType();//0 表示支部审核，使用支部id
						bundle.putString("activityId",notificationMessages.getActivityId());
						bundle.putString("type",notificationMessages.getReviewType());
						// Review type "0" targets the branch, so objectId is the stored partyId;
						// any other type, including a missing one, uses the userId. Example:
						// reviewType "0" with partyId "17" sends objectId "17".
						bundle.putString("objectId","0".equals(type)?partyId:userId);
						openActivity(context, OnlineGetReviewListActivity.class, bundle);
					}
				}else if("3".equals(msgType)){
					//支部公告
					bundle.putString("informationId",notificationMessages.getNoticeId());
					bundle.putString("informationBrief",notificationMessages.getNoticeDec());
					bundle.putString("informationLogo","");
					bundle.putString("title","支部公告详情");
					openActivity(context,NewsDetailActivity.class,bundle);
				}
			} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {

			} else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
				boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			}
		} catch (Exception e){
			Log.e(TAG, "onReceive failed", e);
		}

	}
    /**
     * Stores one boolean under subKey in the preferences file named key. apply writes in the
     * background, so the value is visible in memory at once but may not be on disk yet.
     */
    protected void setBooleanSharedPreferences(Context mContext,String key, String subKey, boolean val){
        SharedPreferences settings = mContext.getSharedPreferences(key, mContext.MODE_PRIVATE);
        android.content.SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(subKey, val);
        editor.apply();
    }
	/**
	 * 打开activity
	 *
	 * @param mcontext
	 * @param mClass
	 */
	protected void openActivity(Context mcontext, Class<?> mClass,
								Bundle pBundle) {
		Intent pIntent = new Intent(mcontext, mClass);
		// A null bundle, as in the login case, starts the activity with no extras.
		if (pBundle != null) {
			pIntent.putExtras(pBundle);
		}
		// NEW_TASK is required because the start comes from a receiver context rather than an
		// Activity; CLEAR_TOP finishes any activities above an existing instance of the target in
		// its task.
		pIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mcontext.startActivity(pIntent);
	}
	/**
	 * Parses the extras JSON twice. The first pass uses JSONObject to read msgType, which picks
	 * the red-dot key to set true (Sys, Activity, Review or Notice). The second pass parses the
	 * full JSON into notificationMessages. An unknown type sets no flag but is still parsed. A
	 * JSONException from the first parse is printed and leaves both fields unchanged.
	 */
	private void getExtrasString(Context context,Bundle bundle){
		String extras = bundle.getString(JPushInterface.EXTRA_EXTRA);
		try {
			if(!StringHelper.isNullOrEmpty(extras)){
				//消息类型
				msgType = new JSONObject(extras).optString("msgType");
                if("0".equals(msgType)){
                    setBooleanSharedPreferences(context,"settings","Sys_redDot",true);
                }else if("1".equals(msgType)){
                    setBooleanSharedPreferences(context,"settings","Activity_redDot",true);
                }else if("2".equals(msgType)){
                    setBooleanSharedPreferences(context,"settings","Review_redDot",true);
                }else if("3".equals(msgType)){
                    setBooleanSharedPreferences(context,"settings","Notice_redDot",true);
                }
				notificationMessages = GsonUtil.parseJsonWithGson(extras,NotificationMessages.class);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	// 判断当前栈顶的Activity是不是自己的Activity
	private boolean isTopActivity(Context context) {
		ActivityManager am = (ActivityManager)
				context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for at most one running task and takes its top activity; the result is true only
		// when that activity's package equals this app's package.
		ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
		String currentPackageName = cn.getPackageName();
		if (!TextUtils.isEmpty(currentPackageName) && currentPackageName.equals(context.getPackageName())) {
			return true;
		}
		return false;
	}
	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		// Builds one line per key: the notification id as an int, the connection flag as a
		// boolean, other keys as strings, and the extras JSON expanded into one line per inner
		// key. Empty or unparsable extras add nothing.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
				if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
					continue;
				}

				try {
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it =  json.keys();

					while (it.hasNext()) {
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" +
								myKey + " - " +json.optString(myKey) + "]");
					}
				} catch (JSONException e) {
				}

			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}


	//设置推送别名和标签
	public static void setAliasAndTags(final Context mContext) {
		//初始化推送
		JPushInterface.init(mContext);
		SharedPreferences pref = mContext.getSharedPreferences("settings",
				Context.MODE_PRIVATE);
		String userId = pref.getString("userid", "");
		String reg_pid = pref.getString("partyId", "");

		// Insertion-ordered set; the "u_" and "p_" prefixes keep the two tags distinct, so it
		// holds two entries even when both ids are empty ("u_" and "p_").
		Set<String> tagSet = new LinkedHashSet<String>();

		tagSet.add("u_" + userId);
		tagSet.add("p_" + reg_pid);

		Log.e(TAG, "*****userId= u_" + userId);
		Log.e(TAG, "*****reg_pid= p_" + reg_pid);

		// The raw user id is the alias; the result callback only logs the status code, alias and
		// tags it receives.
		JPushInterface.setAliasAndTags(mContext, userId, tagSet, new TagAliasCallback(){
			@Override
			public void gotResult(int arg0, String arg1, Set<String> arg2) {
				Log.e(TAG, "*****Jpush arg0 status: " + arg0);
				Log.e(TAG, "*****Jpush arg1 status: " + arg1);
				Log.e(TAG, "*****Jpush arg1 status: " + arg2);
			}

		});


	}

}
