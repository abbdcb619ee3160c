/*
 * Shows a paged list of circle posts for one user: the user passed in the intent extras, or the
 * signed-in user read from preferences when there are no extras. onCreate sets the title, wires
 * the views and sends the first request. sendHomeCirlcesReq posts a JSON body built by initParams
 * and routes the response status to the success, no-data or exception handlers. Those handlers
 * share pageNo, curPageNo, isRerensh and the two lists. Together these track the next page to
 * fetch, the last page that returned rows, and whether the next good page replaces or extends
 * allLists.
 */
package com.alvotia.dlpartyun.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.adapter.HomeCirleAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.CircleHome;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class HomeCircleActivity extends BaseActivity {
	private Bundle bundle = null;
	private String userId = "";
	private String userName = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_homecircle);
		// With extras this shows another user's page, titled with their name or a generic label if
		// it is empty; without extras it shows the signed-in user's own page.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userId = bundle.getString("userId");
			userName = bundle.getString("userName");
			initTopBar(StringHelper.isNullOrEmpty(userName) ? "个人主页" : userName);
		} else {
			initTopBar("我的主页");
			userId = getStringSharePreferences("settings", "userid");
		}

		initReloadView();
		initView();
		sendHomeCirlcesReq();
	}

	/**
	 * A non-empty page moves the cursor forward: if page 1 returns rows, pageNo and curPageNo both
	 * become 2, so load-more asks for page 2. The refresh flag clears the old rows before
	 * appending. The adapter is created once and then refreshed in place.
	 */
	private void showCourseSuccessView() {
		if (temLists != null && temLists.size() > 0) {
			pageNo = pageNo + 1;
			curPageNo = pageNo;
			if (isRerensh) {
				allLists.clear();
				isRerensh = false;
			}
			allLists.addAll(temLists);
			listView.setVisibility(View.VISIBLE);
			if (null == adapter) {
				adapter = new HomeCirleAdapter(HomeCircleActivity.this, allLists);
				listView.setAdapter(adapter);
			} else {
				adapter.initDateHead(allLists);
				adapter.notifyDataSetChanged();
			}
		} else {
			// 没有数据
			showCourseNoData();
		}
	}

	/**
	 * An empty page rolls pageNo back to curPageNo. If rows are already shown it only toasts;
	 * otherwise it hides the list and shows the reload layout.
	 */
	private void showCourseNoData() {
		if (allLists != null && allLists.size() > 0) {
			pageNo = curPageNo;
			listView.setVisibility(View.VISIBLE);
			showToast("没有更多数据");
		} else {
			listView.setVisibility(View.GONE);
			showNoData("亲~暂没有数据~查看其它功能吧~");
		}
	}

	/**
	 * Spinners are stopped here because RxJava does not call onCompleted after onError, so this is
	 * the only place a failed request ends them.
	 */
	private void showCourseException(String msg) {
		pageNo = curPageNo;
		progressView.setVisibility(View.GONE);
		materialRefreshLayout.finishRefresh();
		materialRefreshLayout.finishRefreshLoadMore();
		if (allLists != null && allLists.size() > 0) {
			listView.setVisibility(View.VISIBLE);
			showToast(msg);
		} else {
			listView.setVisibility(View.GONE);
			showNoData(msg);
		}
	}

	private void showNoData(String message) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(message);
	}

	@Override
	protected void onReloadClick() {
		super.onReloadClick();
		// Reload starts again from page 1 and sets the flag, so the first good page replaces
		// whatever was listed.
		pageNo = 1;
		isRerensh = true;
		sendHomeCirlcesReq();
	}

	MaterialRefreshLayout materialRefreshLayout;
	List<CircleHome> allLists = new ArrayList<CircleHome>();
	List<CircleHome> temLists = new ArrayList<CircleHome>();
	CircleHome circleHome = new CircleHome();
	boolean isRerensh = false;
	int pageNo = 1;
	int curPageNo = 1;
	private HomeCirleAdapter adapter;
	private ListView listView;

	private void initView() {
		materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
		listView = (ListView) findViewById(R.id.listview_refresh);
		materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				pageNo = 1;
				isRerensh = true;
				sendHomeCirlcesReq();
			}

			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				// Load-more leaves pageNo alone because a success has already advanced it to the
				// next page.
				isRerensh = false;
				sendHomeCirlcesReq();
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Bundle bundle = new Bundle();
				// The click position is used directly as an index into allLists, the list the
				// adapter displays.
				bundle.putString("circleInfoId", allLists.get(position).getCircleInfoId());
				openActivity(PersonCircleDatailsActivity.class, bundle);
			}
		});
	}

	private void initTopBar(String title) {
		TextView topTitle = (TextView) findViewById(R.id.public_topTv);
		topTitle.setText(title);
	}

	public void finishActivity(View view) {
		this.finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	private void sendHomeCirlcesReq() {
		if (isConnNet(HomeCircleActivity.this)) {
			String data = initParams(userId, pageNo, "android");
			RetrofitManager.getInstance().getPublicApiService().sendHomeCirlcesReq(SignLogicUtils.setHeaders(data), data)
					.compose(TransformUtils.defaultSchedulers()).subscribe(new Subscriber<JSONObject>() {
						@Override
						public void onCompleted() {
							progressView.setVisibility(View.GONE);
							materialRefreshLayout.finishRefresh();
							materialRefreshLayout.finishRefreshLoadMore();
						}

						@Override
						public void onError(Throwable e) {
							showCourseException("数据异常，稍后请重新加载");
						}

						@Override
						public void onNext(JSONObject result) {
							// When sendSecretBroadcast returns true, the response is not processed
							// any further here.
							if (!SignLogicUtils.sendSecretBroadcast(result)) {
								if (result != null) {
									// 100: 有数据, 200: 无数据, -100: 数据异常
									String code = result.optString("status");
									if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
										if (temLists != null)
											temLists.clear();
										// temLists is replaced by the newly parsed page, and
										// showCourseSuccessView then reads it.
										temLists = circleHome.toParse(result);
										showCourseSuccessView();
									} else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
										showCourseNoData();
									} else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
										showCourseException("数据异常，稍后请重新加载");
									} else {
										showCourseException("网络异常了~请检查您的网络");
									}
								} else {
									showCourseException("数据异常，稍后请重新加载");
								}
							}
						}

						@Override
						public void onStart() {
						}
					});
		} else {
			// The offline case reuses the exception path, so spinners stop and pageNo is rolled
			// back just as for a failed request.
			showCourseException("网络异常了~请检查您的网络");
		}
	}

	/**
	 * The userId argument is sent as curuserId (the user being viewed), while the userId key
	 * always holds the signed-in id from preferences. If a put throws, the partly filled object is
	 * still serialized.
	 */
	private String initParams(String userId, int pageNo, String mobileType) {

		JSONObject object = new JSONObject();
		try {
			object.put("userId", getStringSharePreferences("settings", "userid"));
			object.put("pageNo", pageNo);
			object.put("curuserId", userId);
			object.put("versionIdentifiers", "96");
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each page-start and resume call here pairs with the page-end and pause call in onPause.
		MobclickAgent.onPageStart("个人主页");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("个人主页");
		MobclickAgent.onPause(this);
	}
}
