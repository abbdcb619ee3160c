/*
 * Shows one circle post, picked by the "circleInfoId" intent extra, in a pull-to-refresh list, and
 * lets the user like or unlike it, comment on it, reply to a comment and delete a comment.
 * sendCircleDetail posts a signed JSON request and routes the reply by its status to
 * showCourseSuccessView, showCourseNoData or showCourseException, which fill allLists through
 * MyCirclesAdapter. The adapter's click callbacks write shared fields (circleInfoId, toUserId,
 * toUserName, delId, delflg), and the comment, like and delete request methods read them later. So
 * each click must set those fields before the popup, dialog or request runs. Each successful write
 * updates the adapter in place and sets the shared Constants refresh flags.
 */
package com.alvotia.dlpartyun.activity;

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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.adapter.MyCirclesAdapter;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.CircleComments;
import com.alvotia.dlpartyun.bean.CirclePic;
import com.alvotia.dlpartyun.bean.Circles;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.sign.SignLogicUtils;
import com.alvotia.dlpartyun.tengxunx5.BrowserActivity;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 
 * 个人主（圈子）页
 * 
 */
public class PersonCircleDatailsActivity extends BaseActivity {

	/**
	 * Created on the first successful load and reused afterwards; later loads hand it allLists
	 * again and notify it.
	 */
	private MyCirclesAdapter adapter;
	/**
	 * allLists is the list the adapter shows; temLists holds only the newest parsed batch, which
	 * is copied into allLists on success.
	 */
	List<Circles> allLists = new ArrayList<Circles>();
	List<Circles> temLists = new ArrayList<Circles>();
	/**
	 * Used only as a parser: its toParseDatails turns a detail response into the batch list.
	 */
	Circles circle = new Circles();
	private View layout_location;
	private RecyclerView recyclerview;
	MaterialRefreshLayout materialRefreshLayout;
	/**
	 * When true, the next successful load clears allLists before adding, so a refresh replaces the
	 * list instead of appending; it is reset once used.
	 */
	boolean isRerensh = false;
	/**
	 * pageNo goes up by one on each successful load and curPageNo records the new value; the empty
	 * and error paths set pageNo back to curPageNo. Example: a first load moves both to 2; a
	 * pull-down sets pageNo to 1, and if that load fails pageNo returns to 2.
	 */
	int pageNo = 1;
	int curPageNo = 1;
	PopupWindow commentPopWindow;
	EditText edit_comment;
	Button send_comment;
	/**
	 * Carry the target of the pending comment or like from an adapter callback to the request
	 * method. circleInfoId starts from the intent and is overwritten by the post that was clicked.
	 */
	String circleInfoId = "", fromUserId = "", toUserId = "", toUserName = "";
	String userId, userName;
	public Context mContent;
	/**
	 * Chooses what the dialog's confirm button does; only 1 sends a request. delId holds the id
	 * passed by onDelClick.
	 */
	int delflg = 0;
	String delId = "";
	LayoutInflater inflater;
	InputMethodManager imm;
	String friendShip = "";
	String praiseState;
	String commentContent = "";

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_center_datails);
		mContent = this;
		inflater = LayoutInflater.from(mContent);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The stored id and name identify the sender in every request and are handed to the
		// adapter.
		userId = getStringSharePreferences("settings", "userid");
		userName = getStringSharePreferences("settings", "username");
		Bundle bundle = getIntent().getExtras();
		// Without extras circleInfoId stays "", and that empty value is sent.
		if (bundle != null) {
			circleInfoId = bundle.getString("circleInfoId");
		}
		initTopBar();
		initReloadView();
		initAlertDialog();
		// initView must come before sendCircleDetail: offline, that call runs showCourseException
		// at once, and it uses materialRefreshLayout.
		initView();
		sendCircleDetail();
	}

	@Override
	protected void onReloadClick() {
		super.onReloadClick();
		// A retry reloads the same post with the current circleInfoId.
		sendCircleDetail();
	}

	@Override
	protected void initAlertDialog() {
		super.initAlertDialog();
		dialogConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// onDelClick sets delflg before it shows the dialog; when delflg is 0, confirm
				// only closes the dialog.
				switch (delflg) {
				case 0:
					break;
				case 1:
					sendDeleteCirlceCommentReq();
					break;
				default:
					break;
				}
				alertDialog.dismiss();
			}
		});
		dialogCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		layout_location = findViewById(R.id.layout_location);
		materialRefreshLayout = (MaterialRefreshLayout) findViewById(R.id.refresh);
		recyclerview = (RecyclerView) findViewById(R.id.recyclerview_refresh);
		recyclerview.setLayoutManager(new LinearLayoutManager(mContent));
		recyclerview.setHasFixedSize(true);
		recyclerview.setItemAnimator(new DefaultItemAnimator()); // 设置 Item 默认动画
		materialRefreshLayout.setMaterialRefreshListener(new MaterialRefreshListener() {

			@Override
			public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
				// A pull-down goes back to the first page and marks the load as a refresh, so the
				// result replaces what is shown.
				pageNo = 1;
				isRerensh = true;
				sendCircleDetail();
			}

			@Override
			public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
				// The detail is one post and takes no page, so load-more reloads it in place.
				isRerensh = true;
				sendCircleDetail();
			}
		});

	}

	private void showPopComment(final String toUserName) {

		// The popup is built lazily. The dismiss listener nulls this field, so each opening after
		// a dismiss inflates a new view and rebinds edit_comment and send_comment.
		if (null == commentPopWindow) {
			View commentView = LayoutInflater.from(mContent).inflate(R.layout.pop_comment, null);
			edit_comment = (EditText) commentView.findViewById(R.id.edit_comment);
			send_comment = (Button) commentView.findViewById(R.id.send_comment);
			commentPopWindow = new PopupWindow(commentView, Constants.windowWidth, LayoutParams.WRAP_CONTENT);
			commentPopWindow.setFocusable(true);
			commentPopWindow.setOutsideTouchable(true);
			// The background drawable lets the outside-touch setting dismiss the popup.
			ColorDrawable cd = new ColorDrawable(mResources.getColor(R.color.transperant));
			commentPopWindow.setBackgroundDrawable(cd);
			// Resize mode keeps the input row above the soft keyboard.
			commentPopWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		}
		if (commentPopWindow.isShowing()) {
			commentPopWindow.dismiss();
		}
		edit_comment.requestFocus();
		// Toggles the keyboard so it opens with the focused input field.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		commentPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Nulling the field makes the next showPopComment build a fresh window.
				commentPopWindow = null;
			}
		});
		// An empty name gives the generic prompt; any other name, which may arrive masked, gives a
		// "reply to name:" hint.
		edit_comment.setHint(StringHelper.isNullOrEmpty(toUserName) ? "说点什么吧" : "回复" + toUserName + ":");
		send_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The trimmed text is stored in a field because sendCircleComment sends it and its
				// success handler passes it to the adapter.
				commentContent = edit_comment.getText().toString().trim();
				if (StringHelper.isNullOrEmpty(commentContent)) {
					showToast("说点什么吧！");
					return;
				} else {
					sendCircleComment();
					// The request runs asynchronously, so the popup closes before any reply
					// arrives.
					commentPopWindow.dismiss();
				}
			}
		});
		// 显示PopupWindow
		commentPopWindow.showAtLocation(layout_location, Gravity.BOTTOM, 0, 0);

	}

	private void initTopBar() {
		TextView tv_title = (TextView) findViewById(R.id.public_topTv);
		tv_title.setText("详情");
	}

	/**
	 * 点击返回事件
	 *
	 * @param view
	 */
	public void finishActivity(View view) {
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	// 加载圈子详情的数据
	private void showCourseSuccessView() {
		// A null or empty parsed batch goes to the no-data path and leaves the shown list alone.
		if (null != temLists && temLists.size() > 0) {
			pageNo = pageNo + 1;
			curPageNo = pageNo;
			if (isRerensh) {
				allLists.clear();
				isRerensh = false;
			}
			// addAll copies the element references, so the later temLists.clear() in onNext does
			// not empty allLists.
			allLists.addAll(temLists);
			recyclerview.setVisibility(View.VISIBLE);
			if (null == adapter) {
				adapter = new MyCirclesAdapter(allLists, userId, userName, mContent);
				recyclerview.setAdapter(adapter);
			} else {
				adapter.setAllCircles(allLists);
				adapter.notifyDataSetChanged();
			}
			// The listener is set again on each successful load; callbacks that take a position
			// index into adapter.getAllCircles().
			adapter.setOnCirclesClickListener(new MyCirclesAdapter.OnCirclesClickListener() {
				@Override
				public void onPicClick(int position, List<CirclePic> circlePic) {
					// Both lists get the same URL for each picture, so the viewer receives
					// matching small and big arrays.
					ArrayList<String> imageSmalls = new ArrayList<>();
					ArrayList<String> imageBigs = new ArrayList<>();
					Intent intent = new Intent(mContent, ImagePagerActivity.class);
					for (CirclePic pic : circlePic) {
						imageSmalls.add(pic.getPicUrl());
						imageBigs.add(pic.getPicUrl());
					}
					intent.putStringArrayListExtra("imageSmall", imageSmalls);
					intent.putStringArrayListExtra("imageBig", imageBigs);
					intent.putExtra("position", position);
					mContent.startActivity(intent);
				}

				@Override
				public void onUserClick(View view, String friendUserId, String name) {

				}

				// 评论某人
				@Override
				public void onCommentClick(final int position, CircleComments comments) {
					// A reply targets the comment's author; the post id comes from the clicked
					// row.
					circleInfoId = adapter.getAllCircles().get(position).getCircleInfoId();
					fromUserId = userId;
					toUserId = comments.getFromUserId();
					toUserName = comments.getFromUserName();
					String displayName = toUserName;
					// Only the hint shows the masked form, while toUserName keeps the full value
					// for the request and the adapter. For an eleven-character name, characters 0
					// to 2 and 7 to 10 stay, with four asterisks between them; the substring
					// indices need at least eleven characters.
					if (StringHelper.isPhoneCDMAValid(toUserName)) {
						displayName = toUserName.substring(0, 3) + "****" + toUserName.substring(7, 11);
					}
					showPopComment(displayName);

				}

				// 删除朋友圈 或评论
				@Override
				public void onDelClick(int flg, String comId) {
					// delId is stored for both kinds, but only flag 1 leads to a request when the
					// user confirms.
					delId = comId;
					switch (flg) {
					case 0:
						delflg = 0; // 删除朋友圈
						dialog_dec.setText("是否删除该圈子？");
						break;
					case 1:
						delflg = 1; // 删除评论
						dialog_dec.setText("是否删除该评论？");
						break;
					default:
						break;
					}
					alertDialog.show();
				}

				// 打开外链
				@Override
				public void onHttpLink(String httpUrl, String linkTitle) {
					Intent intent = new Intent(mContent, BrowserActivity.class);
					intent.putExtra("httpUrl", httpUrl);
					intent.putExtra("linkTitle", linkTitle);
					mContent.startActivity(intent);
					overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				}

				// 点赞
				@Override
				public void onPiarseClick(Circles circles) {
					friendShip = circles.getFriendShip();// 判断好友关系
					// A like is allowed on the user's own post or when friendShip is anything but
					// "0".
					if (userId.equals(circles.getUserId()) || !"0".equals(friendShip)) {
						praiseState = circles.getPraiseState();// 判断是否点过赞
						circleInfoId = circles.getCircleInfoId();
						// praiseState "0" sends type "0" and "1" sends type "1"; any other value
						// sends nothing.
						if ("0".equals(praiseState)) { // 点赞
							sendCircleLike("0");
						} else if ("1".equals(praiseState)) { // 取消点赞
							sendCircleLike("1");
						}
					} else {
						showToast("~你们还不是好友~不能点赞幺~");
					}
				}

				// 评论
				@Override
				public void onCommentClick(int position) {
					friendShip = adapter.getAllCircles().get(position).getFriendShip();// 判断好友关系
					// The same friendship rule as for likes. A top-level comment clears toUserId
					// and toUserName, so the request carries an empty toUserId and the hint is the
					// generic prompt.
					if (!userId.equals(adapter.getAllCircles().get(position).getUserId())	&& "0".equals(friendShip)) {
						showToast("~你们还不是好友~不能评论幺~");
					} else {
						circleInfoId = adapter.getAllCircles().get(position).getCircleInfoId();
						fromUserId = userId;
						toUserId = "";
						toUserName = "";
						showPopComment("");
					}
				}
			});
			adapter.setmOnItemClickListener(null);
		} else {
			showCourseNoData();
		}
	}

	private void showCourseNoData() {
		// If rows are already shown, an empty result keeps them and rolls pageNo back. Otherwise
		// the list is hidden and the reload layout shows the message.
		if (null != allLists && allLists.size() > 0) {
			pageNo = curPageNo;
			recyclerview.setVisibility(View.VISIBLE);
			showToast("没有更多数据");
		} else {
			recyclerview.setVisibility(View.GONE);
			showNoData("亲~暂没有数据~查看其它功能吧~");
		}
	}

	private void showCourseException(String errorMea) {
		// This path also stops both refresh indicators, because RxJava calls no onCompleted after
		// onError.
		pageNo = curPageNo;
		progressView.setVisibility(View.GONE);
		materialRefreshLayout.finishRefresh();
		materialRefreshLayout.finishRefreshLoadMore();
		if (null != allLists && allLists.size() > 0) {
			recyclerview.setVisibility(View.VISIBLE);
			showToast(errorMea);
		} else {
			recyclerview.setVisibility(View.GONE);
			showNoData(errorMea);
		}
	}

	private void showNoData(String errorMea) {
		// reloadLayout and reloadText come from the base class and need initReloadView to have
		// run.
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(errorMea);
	}

	/**
	 * 从网络获取数据刷新布局
	 */
	private void sendCircleDetail() {
		if (isConnNet(this)) {
			// The body holds only the user id, the post id and the platform.
			String params = initParams(userId, circleInfoId, "android");
			// SignLogicUtils.setHeaders signs the same JSON string for the headers, and the string
			// is also sent as the body.
			RetrofitManager.getInstance().getPublicApiService().sendCircleDetail(SignLogicUtils.setHeaders(params), params)
					.compose(TransformUtils.<JSONObject> defaultSchedulers()).subscribe(new Subscriber<JSONObject>() {
						@Override
						public void onStart() {

						}

						@Override
						public void onCompleted() {
							// For the success and no-data paths the spinners stop here; the error
							// path stops them in showCourseException.
							progressView.setVisibility(View.GONE);
							materialRefreshLayout.finishRefresh();
							materialRefreshLayout.finishRefreshLoadMore();
						}

						@Override
						public void onError(Throwable throwable) {
							showCourseException("数据异常，稍后请重新加载");
						}

						@Override
						public void onNext(JSONObject result) {
							// When sendSecretBroadcast returns true, the response is not handled
							// here at all.
							if (!SignLogicUtils.sendSecretBroadcast(result)) {
								if (result != null) {
									String status = result.optString("status");
									// Status "100" parses and shows the post, "200" goes to the
									// no-data path, and "-100" or any other status shows an error.
									// A null result shows the data-error message.
									if (!StringHelper.isNullOrEmpty(status) && status.equals("100")) {
										if (null != temLists) {
											temLists.clear();
										}
										
										// The clear empties the old batch object before the field
										// is pointed at the new parse result.
										temLists = circle.toParseDatails(result);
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
						}
					});
		} else {
			showCourseException("网络异常了~请检查您的网络");
		}
	}

	/**
	 * 组装用户请求Data数据
	 */
	private String initParams(String userId, String circleInfoId, String mobileType) {
		// A JSONException is only printed, so the returned string holds the keys put before the
		// failure; each param builder below does the same.
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", userId);
			obj.put("circleInfoId", circleInfoId);
			obj.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * 发送评论
	 */
	private void sendCircleComment() {
		if (isConnNet(this)) {
			// The sender is always userId. toUserId is "" for a top-level comment and the comment
			// author's id for a reply.
			String params = initCommentParams(circleInfoId, userId, toUserId, commentContent, "android");
			RetrofitManager.getInstance().getPublicApiService().sendCircleComment(SignLogicUtils.setHeaders(params), params)
					.compose(TransformUtils.<JSONObject> defaultSchedulers()).subscribe(new Subscriber<JSONObject>() {
						@Override
						public void onStart() {
							// The loading dialog stays up from onStart until onCompleted or
							// onError closes it.
							showLoadingDialog("正在提交中...");
						}

						@Override
						public void onCompleted() {
							dismissLoadingDialog();
						}

						@Override
						public void onError(Throwable throwable) {
							dismissLoadingDialog();
							showToast("对不起，服务器出问题了");
						}

						@Override
						public void onNext(JSONObject result) {
							if (!SignLogicUtils.sendSecretBroadcast(result)) {
								if (result != null) {
									String status = result.optString("status");
									JSONObject resultObj = result.optJSONObject("result");
									if (!StringHelper.isNullOrEmpty(status) && status.equals("100")) {
										// Shared flags: if isSwitchMyHome was true,
										// isRefreshCircle becomes false, otherwise true;
										// isSwitchMyHome is then always cleared. Example: true/any
										// gives isRefreshCircle false and isSwitchMyHome false.
										if (Constants.isSwitchMyHome) {
											Constants.isRefreshCircle = false;
										} else {
											Constants.isRefreshCircle = true;
										}
										Constants.isSwitchMyHome = false;
										if (null != adapter) {
											// The new commentId from the server goes to the
											// adapter before it adds the comment with the stored
											// target and text, so no reload is needed.
											adapter.setCommentSuccessId(resultObj.optString("commentId"));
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
						}
					});
		} else {
			showToast("您网络出问题了~");
		}
	}

	/**
	 * 组装用户请求Data数据
	 */
	private String initCommentParams(String circleInfoId, String fromUserId, String toUserId, String commentContent, String mobileType) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("circleInfoId", circleInfoId);
			obj.put("fromUserId", fromUserId);
			obj.put("toUserId", toUserId);
			obj.put("commentContent", commentContent);
			obj.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * 点赞或取消点赞
	 */
	private void sendCircleLike(final String type) {
		if (isConnNet(this)) {
			// type is "0" to like or "1" to unlike, as chosen in onPiarseClick.
			String params = initLikesParams(type, userId, circleInfoId, "android");
			RetrofitManager.getInstance().getPublicApiService().sendCircleLike(SignLogicUtils.setHeaders(params), params)
			.compose(TransformUtils.<JSONObject> defaultSchedulers()).subscribe(new Subscriber<JSONObject>() {
				@Override
				public void onStart() {
					showLoadingDialog("正在提交中...");

				}
				@Override
				public void onCompleted() {
					dismissLoadingDialog();
				}
				@Override
				public void onError(Throwable throwable) {
					dismissLoadingDialog();
					showToast("对不起，服务器出问题了");
				}
				@Override
				public void onNext(JSONObject result) {
					if (!SignLogicUtils.sendSecretBroadcast(result)) {
						if (result != null) {
							String status = result.optString("status");
						    if (!StringHelper.isNullOrEmpty(status) && status.equals("100")) {
								if (Constants.isSwitchMyHome) {
									Constants.isRefreshCircle = false;
								} else {
									Constants.isRefreshCircle = true;
								}
								Constants.isSwitchMyHome = false;
								if (null != adapter) {
									// The adapter updates the like display locally instead of
									// reloading the post.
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
				}
			});
		} else {
			showToast("您网络出问题了~");
		}
	}

	/**
	 * 组装用户请求Data数据
	 */
	private String initLikesParams(String type, String userId, String circleInfoId, String mobileType) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("type", type);
			obj.put("userId", userId);
			obj.put("circleInfoId", circleInfoId);
			obj.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	/**
	 * 删除圈子评论
	 */
	private void sendDeleteCirlceCommentReq() {
		if (isConnNet(this)) {
			String params = initDeleteCircleCommentParams(delId, "android");
			// This request sends only the params string, without signed headers, and its reply is
			// not passed to sendSecretBroadcast.
			RetrofitManager.getInstance().getPublicApiService().sendDeleteCirlceCommentReq(params).compose(TransformUtils.<JSONObject> defaultSchedulers()).subscribe(new Subscriber<JSONObject>() {
				@Override
				public void onStart() {
					showLoadingDialog("正在提交中...");
				}
				@Override
				public void onCompleted() {
					dismissLoadingDialog();
				}
				@Override
				public void onError(Throwable throwable) {
					dismissLoadingDialog();
					showToast("对不起，服务器出问题了");
				}
				@Override
				public void onNext(JSONObject result) {
					if (result != null) {
						String status = result.optString("status");
						if (!StringHelper.isNullOrEmpty(status) && status.equals("100")) {
							if (Constants.isSwitchMyHome) {
								Constants.isRefreshCircle = false;
							} else {
								Constants.isRefreshCircle = true;
							}
							Constants.isSwitchMyHome = false;
							if (null != adapter) {
								// The adapter removes the comment from its own data, so the post
								// is not fetched again.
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

	private String initDeleteCircleCommentParams(String commentId, String mobileType) {
		JSONObject obj = new JSONObject();
		try {
			obj.put("commentId", commentId);
			obj.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return obj.toString();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one in onPause so the analytics library can pair the page's
		// start and end.
		MobclickAgent.onPageStart("个人主页（圈子）"); //统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("个人主页（圈子）");
		MobclickAgent.onPause(this);
	}
}
