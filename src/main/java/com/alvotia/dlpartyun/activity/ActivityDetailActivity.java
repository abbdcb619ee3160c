/*
 * Displays one activity item whose fields arrive as string extras, then sets up two mutually
 * exclusive action buttons. btn_submit needs a logged-in user and branches on activityType to a
 * vote page in the in-app browser, a data-upload screen or a QR-code screen. Visibility is decided
 * in sequence: the status chooses whether btn_submit shows, then a non-empty historyactivity hides
 * it and shows btn_submit_detail instead. btn_submit_detail passes party and user values read from
 * "settings" to OnlineReviewPersonInfoActivity.
 */
package com.alvotia.dlpartyun.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.tengxunx5.BrowserActivity;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

public class ActivityDetailActivity extends BaseActivity {
	TextView activity_detail_title;
	TextView activity_detail_time;
	TextView activity_detail_status;
	TextView activity_detail_content;
	TextView activity_detail_endtime;
	View view_endtime;


	/**
	 * The empty defaults survive only when there are no extras; a missing key in a present bundle
	 * yields null, which the equals checks and isNullOrEmpty below accept.
	 */
	String activityId = "";
	String activityTitle = "";
	String activityContent = "";
	String activityTime = "";
	String activityPhoto = "";
	String activityUrl = "";
	String activityType = "";
	String activtityStatus = "";
	String activitySource = "";
	String endTime = "";
	String historyactivity = "";
	Button btn_submit;//参与活动
	Button btn_submit_detail;//线上点评

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_activity);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			activityId = bundle.getString("activityId");
			activityTitle = bundle.getString("activityTitle");
			activityContent = bundle.getString("activityContent");
			activityTime = bundle.getString("activityTime");
			activityPhoto = bundle.getString("activityPhoto");
			activityUrl = bundle.getString("activityUrl");
			activityType = bundle.getString("activityType");
			activtityStatus = bundle.getString("activtityStatus");
			activitySource = bundle.getString("activitySource");
			endTime = bundle.getString("endTime");
			historyactivity = bundle.getString("historyactivity");
		}
		// Both run after setContentView, because findViewById needs the inflated layout.
		initTopBar();
		initView();
	}

	private void initView() {
		activity_detail_title = (TextView) findViewById(R.id.activity_detail_title);
		activity_detail_time = (TextView) findViewById(R.id.activity_detail_time);
		activity_detail_status = (TextView) findViewById(R.id.activity_detail_status);
		activity_detail_content = (TextView) findViewById(R.id.activity_detail_content);
		activity_detail_endtime = (TextView) findViewById(R.id.activity_detail_endtime);
		view_endtime= (View) findViewById(R.id.view_endtime);
		btn_submit_detail= (Button) findViewById(R.id.btn_submit_detail);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no stored user id, the click shows a toast, opens login and does nothing
				// else.
				if (StringHelper.isNullOrEmpty(getUserId_2()) ) {
					showToast("去登录！");
					openActivity(LoginActivity.class);
					return;
				} else {
					Bundle bundle = new Bundle();
					if ("3".equals(activityType)) {
						Intent intent = new Intent(ActivityDetailActivity.this,
								BrowserActivity.class);
						// The vote page URL is WEB_BASE_URL plus the user id and activityId as
						// query parameters, and the title is passed as linkTitle.
						intent.putExtra("httpUrl", Constants.WEB_BASE_URL+"h5/h5_showVoteDetail.action?userID="+getUserId_2()+
								"&promotionID="+activityId);
						intent.putExtra("linkTitle", activityTitle);
						startActivity(intent);
					} else if ("0".equals(activityType)) {
						bundle.putString("activityId", activityId);
						bundle.putString("activityTitle", activityTitle);
						openActivity(DataUploadActivity.class, bundle);
					} else if ("1".equals(activityType)) {
						openActivity(ZXingCodeActivity.class);
					} else if ("2".equals(activityType)) {
						bundle.putString("activityId", activityId);
					}

				}
			}
		});
		activity_detail_title.setText(activityTitle);
		activity_detail_time.setText(activityTime);
		activity_detail_content.setText(activityContent);


		// This first pass can be overridden below; for example, an empty historyactivity with
		// status "1" shows btn_submit here, then the status block hides it, leaving both buttons
		// hidden.
		if(StringHelper.isNullOrEmpty(historyactivity)) {
			btn_submit.setVisibility(View.VISIBLE);
			btn_submit_detail.setVisibility(View.GONE);
		}

		// "0" means in progress (green), "1" ended (red), and any other value, including null, not
		// started (gray); btn_submit stays visible only for "0".
		if ("0".equals(activtityStatus)) {
			activity_detail_status.setText("进行中");
			activity_detail_status.setTextColor(Color.GREEN);
			btn_submit.setVisibility(View.VISIBLE);
		} else if ("1".equals(activtityStatus)) {
			activity_detail_status.setText("已结束");
			activity_detail_status.setTextColor(Color.RED);
			btn_submit.setVisibility(View.GONE);
		} else {
			activity_detail_status.setText("未开始");
			activity_detail_status.setTextColor(Color.GRAY);
			btn_submit.setVisibility(View.GONE);
		}
		// The end-time row is hidden entirely when no end time was passed.
		if (StringHelper.isNullOrEmpty(endTime)) {
			view_endtime.setVisibility(View.GONE);
			activity_detail_endtime.setText("");
		}else {
			view_endtime.setVisibility(View.VISIBLE);
			activity_detail_endtime.setText(endTime);
		}
		//线上点评 按钮显示
		if (!StringHelper.isNullOrEmpty(historyactivity)) {
			// Runs after the status block, so history wins; for example, status "0" with a history
			// value shows only btn_submit_detail.
			btn_submit.setVisibility(View.GONE);
			btn_submit_detail.setVisibility(View.VISIBLE);
		}
		//线上点评跳转页面
		btn_submit_detail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The values are read at click time from the keys SplashActivity saves after a
				// successful login, so they reflect the latest login.
				Bundle bundle=new Bundle();
				bundle.putString("partyId",getStringSharePreferences("settings","partyId"));
				bundle.putString("activityId",activityId);
				bundle.putString("activityTitle",activityTitle);
				bundle.putString("personId",getStringSharePreferences("settings","userid"));
				bundle.putString("personName",getStringSharePreferences("settings","username"));
				openActivity(OnlineReviewPersonInfoActivity.class,bundle);
			}
		});
	}

	private void initTopBar() {
		TextView public_topTv = (TextView) findViewById(R.id.public_topTv);
		public_topTv.setText("活动详情");
	}

	/**
	 * Takes a View so it can serve as a layout click handler; it closes the screen through
	 * finishactivity.
	 */
	public void finishActivity(View v) {
		finishactivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics page tracking under "活动详情", paired with onPause.
		MobclickAgent.onPageStart("活动详情");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("活动详情");
		MobclickAgent.onPause(this);
	}
}
