/*
 * Shows a paged feed of circle posts in a RecyclerView and lets the user open pictures, profiles
 * and links, like, comment and delete posts or comments. The fragment's title picks one of two
 * list endpoints through sendSwitchReq, and each list response is routed by its status to
 * showCourseSuccessView, showCourseNoData or showCourseException. Paging is tracked by pageNo,
 * curPageNo and isRerensh: pull-to-refresh resets pageNo to 1 and sets isRerensh so that the next
 * successful page replaces allLists, while load-more appends. Adapter callbacks save their target
 * (circleInfoId, toUserId, delId, delflg) in fields, and the comment popup, like request and
 * delete dialog read those fields later. onActivityCreated sets up the views, dialog and reload
 * layout before the first request, because the request callbacks update them.
 */
package com.alvotia.dlpartyun.fragment.courselearnpage;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.CourseHomePageActivity;
import com.alvotia.dlpartyun.activity.HomeCircleActivity;
import com.alvotia.dlpartyun.activity.ImagePagerActivity;
import com.alvotia.dlpartyun.activity.PostLinkMessageActivity;
import com.alvotia.dlpartyun.activity.PostMessageActivity;
import com.alvotia.dlpartyun.activity.RelateToMeActivity;
import com.alvotia.dlpartyun.adapter.MyCirclesAdapter;
import com.alvotia.dlpartyun.base.BaseFragment;
import com.alvotia.dlpartyun.bean.CircleComments;
import com.alvotia.dlpartyun.bean.CirclePic;
import com.alvotia.dlpartyun.bean.Circles;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.tengxunx5.BrowserActivity;
import com.alvotia.dlpartyun.widget.recycleview.OnItemClickListener;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

public class CircleFragment extends BaseFragment {
	private View layout_location;
	private RecyclerView recyclerview;
	private MyCirclesAdapter adapter;

	private String title = "";
	/**
	 * Holds every row on screen. The adapter is built with this same list object, so removing from
	 * it also changes what the adapter sees.
	 */
	List<Circles> allLists = new ArrayList<>();
	/**
	 * Holds the page parsed from the latest successful list response. It is replaced on each
	 * status "100" response and merged into allLists by showCourseSuccessView.
	 */
	List<Circles> temLists = new ArrayList<>();
	/**
	 * Only used as a parser: its toParse turns a list response into a list of rows.
	 */
	Circles circle = new Circles();
	/**
	 * When true, the next non-empty page clears allLists before it is added. It is reset to false
	 * once that has happened.
	 */
	boolean isRerensh = false;
	/**
	 * pageNo is the page the next list request asks for and grows by one after each non-empty
	 * page. curPageNo keeps the value reached after the last good page. For example, with pages 1
	 * and 2 loaded both are 3; a refresh sets pageNo to 1, and if that request fails,
	 * showCourseException puts pageNo back to 3.
	 */
	int pageNo = 1;
	int curPageNo = 1;
	MaterialRefreshLayout materialRefreshLayout;
	PopupWindow commentPopWindow;
	LayoutInflater inflater;
	EditText edit_comment;
	InputMethodManager imm;
	Button send_comment;
	String userId;
	String userName;

	/**
	 * circleInfoId, toUserId and toUserName are set by the comment and like callbacks just before
	 * the popup or request that reads them. toUserId is empty for a top-level comment and holds a
	 * user id for a reply.
	 */
	String circleInfoId = "";
	String fromUserId = "";
	String toUserId = "";
	String toUserName = "";
	/**
	 * Chooses what the dialog's confirm button deletes: 0 deletes the circle and 1 deletes the
	 * comment whose id is in delId.
	 */
	int delflg = 0;
	String delId = "";
	String praiseState;
	/**
	 * Overwritten in onActivityCreated from the settings preference. A null, empty or "1" value
	 * blocks both posting buttons.
	 */
	private String circleStatus = "1";

	/**
	 * The title goes into the arguments so that onCreate can read it back. Create the fragment
	 * through this method, because onCreate reads getArguments() without a null check.
	 */
	public static CircleFragment newInstance(String title) {
		CircleFragment pageFragment = new CircleFragment();
		Bundle bundle = new Bundle();
		bundle.putString("title", title);
		pageFragment.setArguments(bundle);
		return pageFragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getArguments().getString("title");
	}

	/**
	 * Runs after a status "100" list response. A non-empty page advances pageNo, replaces allLists
	 * if a refresh is pending, appends the page and binds it. An empty or null page is handled as
	 * "no data". Example: with isRerensh true and a 10-row page, allLists is cleared, then holds
	 * 10 rows, and pageNo goes from 1 to 2.
	 */
	private void showCourseSuccessView() {
		if (temLists != null && temLists.size() > 0) {
			pageNo++;
			curPageNo = pageNo;
			if (isRerensh) {
				allLists.clear();
				isRerensh = false;
			}
			allLists.addAll(temLists);
			recyclerview.setVisibility(View.VISIBLE);
			// The adapter is created once, from allLists and the user fields. Later pages hand it
			// the list again and redraw everything.
			if (adapter == null) {
				adapter = new MyCirclesAdapter(allLists,userId,userName,mContent);
				recyclerview.setAdapter(adapter);
			} else {
				adapter.setAllCircles(allLists);
				adapter.notifyDataSetChanged();
			}
			// The listeners are registered again after every successful page, each time replacing
			// the previous ones on the same adapter.
			adapter.setOnCirclesClickListener(new MyCirclesAdapter.OnCirclesClickListener() {
				@Override
				public void onPicClick(int position, List<CirclePic> circlePic) {
					// Both the small and big URL lists get the same picUrl of each picture. The
					// position tells the pager which picture to show first.
					ArrayList<String> imageSmallUrls=new ArrayList<>();
					ArrayList<String> imageBigUrls=new ArrayList<>();
					Intent intent=new Intent(mContent,ImagePagerActivity.class);

					for (CirclePic item:circlePic) {
						imageSmallUrls.add(item.getPicUrl());
						imageBigUrls.add(item.getPicUrl());
					}
					intent.putStringArrayListExtra("imageSmall",imageSmallUrls);
					intent.putStringArrayListExtra("imageBig",imageBigUrls);
					intent.putExtra("position",position);
					mContent.startActivity(intent);
				}

				@Override
				public void onUserClick(View view, String userId, String username) {
					Bundle bundle = new Bundle();
					bundle.putString("userId", userId);
					bundle.putString("userName", username);
					openActivity(HomeCircleActivity.class, bundle);
				}

				@Override
				public void onCommentClick(int position, CircleComments commentItem) {
					// Replying to an existing comment: the circle id comes from the adapter's list
					// at this position, and the reply goes to the comment's author.
					circleInfoId = adapter.getAllCircles().get(position).getCircleInfoId();
					fromUserId = userId;
					toUserId = commentItem.getFromUserId();
					toUserName = commentItem.getFromUserName();
					String displayName = toUserName;
					// A name that passes the phone check is masked by keeping characters 0–2 and
					// 7–10, so an 11-digit name like 13800001234 is shown as 138****1234.
					if (StringHelper.isPhoneCDMAValid(toUserName)) {
						displayName = toUserName.substring(0, 3) + "****" + toUserName.substring(7, 11);
					}
					showPopComment(displayName);
				}

				@Override
				public void onDelClick(int type, String selectId) {
					// delId holds a circle id for type 0 or a comment id for type 1. Any other
					// type leaves delflg and the dialog text as they were but still opens the
					// dialog.
					delId = selectId;
					switch (type)
					{
						case 0:
							delflg = 0;
							dialog_dec.setText("是否删除该圈子？");
							break;
						case 1:
							delflg = 1;
							dialog_dec.setText("是否删除该评论？");
							break;
					}
					alertDialog.show();
				}

				@Override
				public void onHttpLink(String httpUrl, String linkTitle) {
					Intent intent = new Intent(mContent, BrowserActivity.class);
					intent.putExtra("httpUrl", httpUrl);
					intent.putExtra("linkTitle", linkTitle);
					mContent.startActivity(intent);
					getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}

				@Override
				public void onPiarseClick(Circles circles) {
					praiseState = circles.getPraiseState();
					circleInfoId = circles.getCircleInfoId();
					// The post's current praiseState is sent as the like type. Values other than
					// "0" and "1" send no request.
					if ("0".equals(praiseState)) {
						sendCircleLike("0");
					} else if ("1".equals(praiseState)) {
						sendCircleLike("1");
					}
				}

				@Override
				public void onCommentClick(int position) {
					circleInfoId = adapter.getAllCircles().get(position).getCircleInfoId();
					fromUserId = userId;
					toUserId = "";
					toUserName = "";
					showPopComment("");
				}
			});
			adapter.setmOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(int position) {

				}
			});
		} else {
			showCourseNoData();
		}
	}

	/**
	 * 处理无数据状态
	 */
	private void showCourseNoData() {
		// Rows already on screen mean paging has reached its end: pageNo goes back to curPageNo
		// and a toast is shown. With no rows, the list is hidden and the reload layout shows the
		// message.
		if (allLists != null && allLists.size() > 0) {
			pageNo = curPageNo;
			recyclerview.setVisibility(View.VISIBLE);
			showToast("没有更多数据");
		} else {
			recyclerview.setVisibility(View.GONE);
			showNoData("亲~暂没有数据~查看其它功能吧~");
		}
	}

	/**
	 * 数据异常状态处理
	 */
	private void showCourseException(String msg) {
		// Also stops the progress view and both refresh animations itself. In RxJava, onError ends
		// a stream without calling onCompleted, so the cleanup there would not run.
		pageNo = curPageNo;
		progressView.setVisibility(View.GONE);
		materialRefreshLayout.finishRefresh();
		materialRefreshLayout.finishRefreshLoadMore();

		if (allLists != null && allLists.size() > 0) {
			recyclerview.setVisibility(View.VISIBLE);
			showToast(msg);
		} else {
			recyclerview.setVisibility(View.GONE);
			showNoData(msg);
		}
	}

	private void showNoData(String string) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(string);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		this.inflater = inflater;
		return inflater.inflate(R.layout.fragment_circle, container, false);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// userId and userName come from the settings preferences. userId goes into every request
		// and into the adapter.
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		userId = getStringSharePreferences("settings", "userid");
		userName = getStringSharePreferences("settings", "username");
		circleStatus = getStringSharePreferences("settings", "CircleStatus");
		initTopBar();
		initReloadView();
		initAlertDialog();
		initView();
		// The views, dialog and reload layout must exist before the first request, because its
		// callbacks update them. This first load is fresh, so a refresh flag set earlier (by the
		// detail screen) must not make onResume load page 1 a second time.
		Constants.isRefreshCircle = false;
		sendSwitchReq();
	}

	/**
	 * A title equal to "与我相关" selects the joined-circle endpoint. Any other title uses the general
	 * circle list. Both send the current pageNo and handle the response the same way.
	 */
	private void sendSwitchReq() {
		if ("与我相关".equals(title)) {
			sendJionCircleReq();
		} else {
			sendCirlcesReq();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Constants.isRefreshCircle is a shared static flag. When it is set, the list is reloaded
		// from page 1 and replaces the current rows, and the flag is cleared so later resumes do
		// not reload again.
		if (Constants.isRefreshCircle) {
			if (allLists.size() == 0) {
				// With no rows, the progress view shows while sendSwitchReq below loads directly.
				// With rows, autoRefresh shows the refresh animation, and its onRefresh sends the
				// request.
				progressView.setVisibility(View.VISIBLE);
			} else if (allLists.size() > 0) {
				progressView.setVisibility(View.GONE);
				materialRefreshLayout.autoRefresh();
			}
			Constants.isRefreshCircle = false;
			isRerensh = true;
			pageNo = 1;
			reloadLayout.setVisibility(View.GONE);
			// With rows shown, autoRefresh's onRefresh sends the request; a second one would append
			// page 1 again.
			if (allLists.size() == 0) {
				sendSwitchReq();
			}
		}
		//友盟页面统计--页面开始
		MobclickAgent.onPageStart("学习圈fragment");
	}

	@Override
	public void onPause() {
		super.onPause();
		//友盟页面统计--页面结束
		MobclickAgent.onPageEnd("学习圈fragment");
	}

	@Override
	protected void initAlertDialog() {
		super.initAlertDialog();
		// Confirm reads delflg, which onDelClick set, to choose the delete request. The dialog is
		// dismissed whether or not a request was sent.
		dialogConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (delflg == 0) {
					sendDeleteCirlceReq();
				} else if (delflg == 1) {
					sendDeleteCirlceCommentReq();
				}
				alertDialog.dismiss();
			}
		});
		dialogCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});
	}

	@Override
	protected void onReloadClick() {
		super.onReloadClick();
		// Does not set isRerensh. The reload layout is shown by this class only when allLists is
		// empty, so the page it loads has no rows to replace.
		pageNo = 1;
		sendSwitchReq();
	}

	private void initView() {
		layout_location = getView().findViewById(R.id.layout_location);
		materialRefreshLayout = (MaterialRefreshLayout) getView().findViewById(R.id.refresh);
		recyclerview = (RecyclerView) getView().findViewById(R.id.recyclerview_refresh);
		recyclerview.setLayoutManager(new LinearLayoutManager(mContent));
		recyclerview.setHasFixedSize(true);
		recyclerview.setItemAnimator(new DefaultItemAnimator());

		materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {
			@Override
			public void onRefresh(final MaterialRefreshLayout materialRefreshLayout) {
				// Pull-to-refresh asks for page 1 and marks the result to replace the list.
				pageNo = 1;
				isRerensh = true;
				sendSwitchReq();
			}

			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				// Load-more sends the current pageNo, which already points past the last page
				// loaded.
				isRerensh = false;
				sendSwitchReq();
			}
		});
	}

	private void initTopBar() {
		TextView topTitle = (TextView) getView().findViewById(R.id.public_topTv);
		topTitle.setText(title);
		// 发链
		ImageView sendLinkView = (ImageView) getView().findViewById(R.id.imageview_send_link);
		//发圈
		ImageView sendCircleView = (ImageView) getView().findViewById(R.id.imageview_send_circle);
		// The joined-circle view hides both posting buttons. Their click listeners are still
		// attached below.
		if ("与我相关".equals(title)) {
			sendLinkView.setVisibility(View.GONE);
			sendCircleView.setVisibility(View.GONE);
		} else{
			sendLinkView.setVisibility(View.VISIBLE);
			sendCircleView.setVisibility(View.VISIBLE);
		}

		sendLinkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posting needs a circleStatus that is neither null, empty nor "1". sendType "1"
				// opens the link-post screen and sendType "0" below opens the message-post screen.
				if (StringHelper.isNullOrEmpty(circleStatus) || "1".equals(circleStatus)) {
					showToast("对不起~您还木有发圈子的权限吆");
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("sendType", "1");
					openActivity(PostLinkMessageActivity.class, bundle);
				}
			}
		});
		sendCircleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (StringHelper.isNullOrEmpty(circleStatus) || "1".equals(circleStatus)) {
					showToast("对不起~您还木有发圈子的权限吆");
				} else {
					Bundle bundle = new Bundle();
					bundle.putString("sendType", "0");
					openActivity(PostMessageActivity.class, bundle);
				}
			}
		});
		// What Back does depends on the host activity type. Any other host gets no action.
		ImageView topBack = (ImageView) getView().findViewById(R.id.public_topBackButton);
		topBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				//返回主界面
				if (mContent instanceof CourseHomePageActivity)
					((CourseHomePageActivity) mContent).returnMainFragment();
				else if (mContent instanceof RelateToMeActivity)
					((RelateToMeActivity) mContent).finishactivity();
			}
		});
	}

	/**
	 * The popup is built lazily. Its dismiss listener sets commentPopWindow to null, so every
	 * later call builds a new popup and a new empty edit_comment. The send handler and hint are
	 * set again on each call to match the current target.
	 */
	private void showPopComment(String dispName) {
		if (commentPopWindow == null) {
			View commonView = LayoutInflater.from(mContent).inflate(R.layout.pop_comment, null);
			edit_comment = (EditText) commonView.findViewById(R.id.edit_comment);
			send_comment = (Button) commonView.findViewById(R.id.send_comment);
			//设置popupWindow高度为包裹元素的高度
			commentPopWindow = new PopupWindow(commonView, Constants.windowWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
			//将popupWindow获取焦点
			commentPopWindow.setFocusable(true);
			//点击外部popueWindow消失
			commentPopWindow.setOutsideTouchable(true);
			//设置popupWindow背景
			ColorDrawable dw = new ColorDrawable(mResources.getColor(R.color.transperant));
			commentPopWindow.setBackgroundDrawable(dw);
			//软键盘弹出时调整窗口大小
			commentPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}

		if (commentPopWindow.isShowing()) {
			commentPopWindow.dismiss();
		}

		//弹出时软键盘自动弹出
		edit_comment.requestFocus();
		// Toggling the keyboard here makes it open as the popup appears. edit_comment requests
		// focus first so typing goes into it.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		commentPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				commentPopWindow = null;
			}
		});
		// An empty name gives the plain prompt, and a name gives a "回复name:" prompt to show that
		// this is a reply.
		edit_comment.setHint(StringHelper.isNullOrEmpty(dispName) ? "说点什么吧" : "回复" + dispName + ":");
		send_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The trimmed text is kept in commentContent because the success handler in
				// sendCircleComment reads it to add the comment to the adapter. Text of only
				// spaces is rejected.
				commentContent = edit_comment.getText().toString().trim();
				if (StringHelper.isNullOrEmpty(commentContent)) {
					showToast("说点什么吧！");
				} else {
					sendCircleComment();
					// The popup closes as soon as the request is sent, without waiting for the
					// response.
					commentPopWindow.dismiss();
				}
			}
		});

		//设置popupWindow显示位置
		commentPopWindow.showAtLocation(layout_location, Gravity.BOTTOM, 0, 0);
	}

	//=======================网络请求部分====================================
	private void sendCirlcesReq() {
		// Sends the list request with the body JSON and headers built from that same body. Without
		// a network connection, it goes straight to the exception path so that pageNo and the
		// refresh animations are restored.
		if (isConnNet(this)) {
			final String circlesReq = initParams(userId, pageNo, "android");
			RetrofitManager.getInstance().getPublicApiService().sendCirlcesReq(SignLogicUtils.setHeaders(circlesReq),circlesReq)
					.compose(TransformUtils.<JSONObject>defaultSchedulers())
					.subscribe(new Subscriber<JSONObject>() {
						@Override
						public void onStart() {

						}

						@Override
						public void onCompleted() {
							// Runs after onNext when the stream ends normally, so every status
							// branch ends with the progress view and both refresh animations
							// stopped.
							progressView.setVisibility(View.GONE);
							materialRefreshLayout.finishRefresh();
							materialRefreshLayout.finishRefreshLoadMore();
						}

						@Override
						public void onError(Throwable e) {
							showCourseException("数据异常，稍后请重新加载");
						}

						@Override
						public void onNext(JSONObject jsonObject) {
							// When sendSecretBroadcast returns true, this response is not
							// processed further. onCompleted still stops the animations.
							if (SignLogicUtils.sendSecretBroadcast(jsonObject))
								return;

							if (jsonObject != null) {
								// Status "100" carries a page, "200" is treated as no data, and
								// "-100" or any other value takes the exception path with a
								// different message.
								String status = jsonObject.optString("status");
								if (!StringHelper.isNullOrEmpty(status) && status.equals("100")) {
									if (temLists != null) {
										temLists.clear();
									}
									temLists = circle.toParse(jsonObject);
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
					});
		} else {
			showCourseException("网络异常了~请检查您的网络");
		}
	}

	/**
	 * Same handling as sendCirlcesReq but for the joined-circle endpoint. A change to how
	 * responses are handled must be made in both methods.
	 */
	private void sendJionCircleReq() {
		if (isConnNet(this)) {
			final String circlesReq = initParams(userId, pageNo, "android");
			RetrofitManager.getInstance().getPublicApiService().sendJionCircleReq(SignLogicUtils.setHeaders(circlesReq),circlesReq)
					.compose(TransformUtils.<JSONObject>defaultSchedulers())
					.subscribe(new Subscriber<JSONObject>() {
						@Override
						public void onStart() {

						}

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
						public void onNext(JSONObject jsonObject) {
							if (SignLogicUtils.sendSecretBroadcast(jsonObject))
								return;

							if (jsonObject != null) {
								String status = jsonObject.optString("status");
								if (!StringHelper.isNullOrEmpty(status) && status.equals("100")) {
									if (temLists != null) {
										temLists.clear();
									}
									temLists = circle.toParse(jsonObject);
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
					});
		} else {
			showCourseException("网络异常了~请检查您的网络");
		}
	}

	/**
	 * Builds the list request body from userId, pageNo, a fixed versionIdentifiers value and
	 * mobileType. A JSONException is only logged, and whatever was put in before it is still
	 * returned.
	 */
	private String initParams(String userid, int pageno, String mobileType) {
		JSONObject reqObject = new JSONObject();
		try {
			reqObject.put("userId", userid);
			reqObject.put("pageNo", pageno);
			reqObject.put("versionIdentifiers","96");
			reqObject.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reqObject.toString();
	}

	//提交评论和回复
	String commentContent = "";

	private void sendCircleComment() {
		if (isConnNet(this)) {
			// The circle and target come from the fields set by the last comment click. userId is
			// passed directly as the author.
			final String commentReq = initCommentParams(circleInfoId, userId, toUserId, commentContent, "android");
			RetrofitManager.getInstance().getPublicApiService().sendCircleComment(SignLogicUtils.setHeaders(commentReq),commentReq)
					.compose(TransformUtils.<JSONObject>defaultSchedulers())
					.subscribe(new Subscriber<JSONObject>() {
						@Override
						public void onStart() {
							// The loading dialog opens when the subscription starts and closes in
							// onCompleted or onError.
							showLoadingDialog("正在提交中...");
						}

						@Override
						public void onCompleted() {
							dismissLoadingDialog();
						}

						@Override
						public void onError(Throwable e) {
							dismissLoadingDialog();
							showToast("对不起，服务器出问题了");
						}

						@Override
						public void onNext(JSONObject jsonObject) {
							if (SignLogicUtils.sendSecretBroadcast(jsonObject))
								return;

							if (jsonObject != null) {
								String status = jsonObject.optString("status");
								JSONObject resultObject = jsonObject.optJSONObject("result");
								if (!StringHelper.isNullOrEmpty(status) && status.equals("100")) {
									if (adapter != null) {
										// On success, the adapter gets the new commentId from the
										// result object and adds the comment locally, so the list
										// is not reloaded.
										adapter.setCommentSuccessId(resultObject.optString("commentId"));
										adapter.updateCommentsWidget(toUserId, toUserName, commentContent);
									}
								} else if (!StringHelper.isNullOrEmpty(status) && status.equals("200")) {
									showToast("评论失败~");
								} else if (!StringHelper.isNullOrEmpty(status) && status.equals("-100")) {
									showToast("对不起，服务器出问题了");
								} else {
									showToast("对不起，服务器出问题了");
								}
							} else {
								showToast("对不起，服务器出问题了");
							}
						}
					});
		} else {
			showToast("您网络出问题了~");
		}
	}

	private String initCommentParams(String circleId, String fromuserId, String touserid, String commentContent, String mobileType) {
		JSONObject reqObject = new JSONObject();
		try {
			reqObject.put("circleInfoId", circleId);
			reqObject.put("fromUserId", fromuserId);
			reqObject.put("toUserId", touserid);
			reqObject.put("commentContent", commentContent);
			reqObject.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reqObject.toString();
	}

	//点赞
	private void sendCircleLike(String type) {
		if (isConnNet(this)) {
			// The type is the post's praiseState at the moment of the click, and circleInfoId is
			// the post clicked.
			final String likeReq = initLikesParams(type, userId, circleInfoId, "android");
			RetrofitManager.getInstance().getPublicApiService().sendCircleLike(SignLogicUtils.setHeaders(likeReq),likeReq)
					.compose(TransformUtils.<JSONObject>defaultSchedulers())
					.subscribe(new Subscriber<JSONObject>() {
						@Override
						public void onStart() {
							showLoadingDialog("正在提交中...");
						}

						@Override
						public void onCompleted() {
							dismissLoadingDialog();
						}

						@Override
						public void onError(Throwable e) {
							dismissLoadingDialog();
							showToast("对不起，服务器出问题了");
						}

						@Override
						public void onNext(JSONObject jsonObject) {
							if (SignLogicUtils.sendSecretBroadcast(jsonObject))
								return;

							if (jsonObject != null) {
								String status = jsonObject.optString("status");
								if (!StringHelper.isNullOrEmpty(status) && status.equals("100")) {
									if (adapter != null) {
										// On success, the adapter updates the praise display
										// itself instead of the list being reloaded.
										adapter.updatePraiseWidget();
									}
								} else if (!StringHelper.isNullOrEmpty(status) && status.equals("200")) {
									showToast("评论失败~");
								} else if (!StringHelper.isNullOrEmpty(status) && status.equals("-100")) {
									showToast("对不起，服务器出问题了");
								} else {
									showToast("对不起，服务器出问题了");
								}
							} else {
								showToast("对不起，服务器出问题了");
							}
						}
					});
		} else {
			showToast("您网络出问题了~");
		}
	}

	private String initLikesParams(String type, String fromuserId, String circleInfoId, String mobileType) {
		JSONObject reqObject = new JSONObject();
		try {
			reqObject.put("type", type);
			reqObject.put("userId", fromuserId);
			reqObject.put("circleInfoId", circleInfoId);
			reqObject.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reqObject.toString();
	}

	//删除圈子
	private void sendDeleteCirlceReq() {
		if (isConnNet(this)) {
			final String delReq = initDeleteCircleParams(delId, "android");
			// The body holds the circle id from delId. Unlike the list, comment and like requests,
			// it is sent without the headers from setHeaders.
			RetrofitManager.getInstance().getPublicApiService().sendDeleteCirlceReq(delReq)
					.compose(TransformUtils.<JSONObject>defaultSchedulers())
					.subscribe(new Subscriber<JSONObject>() {
						@Override
						public void onStart() {
							showLoadingDialog("正在提交中...");
						}

						@Override
						public void onCompleted() {
							dismissLoadingDialog();
						}

						@Override
						public void onError(Throwable e) {
							dismissLoadingDialog();
							showToast("对不起，服务器出问题了");
						}

						@Override
						public void onNext(JSONObject jsonObject) {
							if (jsonObject != null) {
								String status = jsonObject.optString("status");
								if (!StringHelper.isNullOrEmpty(status) && status.equals("100")) {
									// The row at the adapter's selected index is removed, the
									// removal is animated, and the rows after it are re-bound so
									// their positions update. Example: with 5 rows and index 1, 4
									// rows remain and rows 1 to 3 are notified. If the last row
									// was removed, the index equals the new size and no range is
									// notified. An already empty allLists goes to
									// showCourseNoData.
									if (allLists.size() > 0) {
										if (adapter != null) {
											allLists.remove(adapter.getSelectIndex());
											adapter.notifyItemRemoved(adapter.getSelectIndex());
											adapter.setAllCircles(allLists);
											if (adapter.getSelectIndex() != allLists.size()) {
												adapter.notifyItemRangeChanged(adapter.getSelectIndex(), allLists.size() - adapter.getSelectIndex());
											}
										}
									} else {
										showCourseNoData();
									}
								} else if (!StringHelper.isNullOrEmpty(status) && status.equals("200")) {
									showToast("删除失败~");
								} else if (!StringHelper.isNullOrEmpty(status) && status.equals("-100")) {
									showToast("对不起，服务器出问题了");
								} else {
									showToast("对不起，服务器出问题了");
								}
							} else {
								showToast("对不起，服务器出问题了");
							}
						}
					});
		} else {
			showToast("您网络出问题了~");
		}
	}

	/**
	 * Builds the delete-circle body from the circle id and mobileType. A JSONException is only
	 * logged.
	 */
	private String initDeleteCircleParams(String circleId, String mobileType) {
		JSONObject reqObject = new JSONObject();
		try {
			reqObject.put("circleInfoId", circleId);
			reqObject.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reqObject.toString();
	}

	//删除评论
	private void sendDeleteCirlceCommentReq() {
		if (isConnNet(this)) {
			final String delReq = initDeleteCircleCommentParams(delId, "android");
			// The body holds the comment id from delId. On success, the adapter's updateComments
			// changes the display locally instead of the list being reloaded.
			RetrofitManager.getInstance().getPublicApiService().sendDeleteCirlceCommentReq(delReq)
					.compose(TransformUtils.<JSONObject>defaultSchedulers())
					.subscribe(new Subscriber<JSONObject>() {
						@Override
						public void onStart() {
							showLoadingDialog("正在提交中...");
						}

						@Override
						public void onCompleted() {
							dismissLoadingDialog();
						}

						@Override
						public void onError(Throwable e) {
							dismissLoadingDialog();
							showToast("对不起，服务器出问题了");
						}

						@Override
						public void onNext(JSONObject jsonObject) {
							if (jsonObject != null) {
								String status = jsonObject.optString("status");
								if (!StringHelper.isNullOrEmpty(status) && status.equals("100")) {
									if (adapter != null) {
										adapter.updateComments();
									}
								} else if (!StringHelper.isNullOrEmpty(status) && status.equals("200")) {
									showToast("删除失败~");
								} else if (!StringHelper.isNullOrEmpty(status) && status.equals("-100")) {
									showToast("对不起，服务器出问题了");
								} else {
									showToast("对不起，服务器出问题了");
								}
							} else {
								showToast("对不起，服务器出问题了");
							}
						}
					});
		} else {
			showToast("您网络出问题了~");
		}
	}

	/**
	 * Builds the delete-comment body from the comment id and mobileType. A JSONException is only
	 * logged.
	 */
	private String initDeleteCircleCommentParams(String commentid, String mobileType) {
		JSONObject reqObject = new JSONObject();
		try {
			reqObject.put("commentId", commentid);
			reqObject.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return reqObject.toString();
	}
}
