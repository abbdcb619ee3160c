/*
 * Runs a timed mock exam: it reads the paper id, allowed minutes and plan id from the launching
 * intent, fetches the paper's questions through Retrofit, and shows one question at a time as
 * generated radio buttons (type "0") or checkboxes. Two cursors drive navigation: count is the
 * question on screen and page is its slot in userAnswerLists. Next, the unanswered list, submit
 * and timeout first save the on-screen selection into that slot, with isCheckMap deciding between
 * insert and overwrite. A CountDownTimer shows the remaining time. Submit, the last-question
 * dialog's confirm and the timer's end each pack answers, correct answers, scores and ids into a
 * Bundle for SimulationTestScoresActivity and store the answers in Constants.curUserAnswerLists.
 */
package com.alvotia.dlpartyun.activity;

import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.QuestionAnswer;
import com.alvotia.dlpartyun.bean.QuestionOption;
import com.alvotia.dlpartyun.bean.TestQuestion;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * 模拟考试界面
 */
public class SimulationTestActivity extends BaseActivity implements
		View.OnClickListener {
	LinearLayout pushNextLayout;
	RadioGroup radioTestGroup;
	RadioButton radioA;
	RadioButton radioB;
	RadioButton radioC;
	RadioButton radioD;
	CheckBox checkBox;
	LinearLayout checkboxLayout;

	String pagerID;// 问卷编号
	String completeTime;// 测试完成时间
	Bundle bundle;

	private static final int SECONDS = 60;// 一分钟内是秒
	private static final int MINUTES = 60 * 60;// 大于一分钟小于一小时是分秒
	/**
	 * Created in onCreate and started in showCourseSuccessView, so the countdown runs from when
	 * the questions appear, not from when the screen opens.
	 */
	MyTimerCounter couter;
	TextView timeText;

	/**
	 * Request code for TestNotAnswerActivity; onActivityResult acts only when this comes back
	 * together with result code 1.
	 */
	public final int REQUEST_CODE = 0;
	private TextView notAnswerText = null;
	private TextView submitTest = null;
	private TextView nextSubText = null;
	private TextView backSubText = null;
	private TextView questionText = null;

	List<TestQuestion> questions = new ArrayList<TestQuestion>();

	TestQuestion testQuestion = new TestQuestion();

	/**
	 * Letter prefixes for options; a label is nullStr plus one of these plus the option text, so
	 * its first four characters are two spaces, a letter and a dot.
	 */
	String[] optionStr = { "A.", "B.", "C.", "D.", "E.", "F." };

	/**
	 * One entry per question slot, indexed by page: a map from question id to the selected option
	 * labels with their prefix, e.g. {"12": ["  B.Paris"]}.
	 */
	List<Map<String, List<String>>> userAnswerLists = new ArrayList<Map<String, List<String>>>();

	/**
	 * Question id to a map from displayed option label to option id; keys match the generated
	 * button texts exactly.
	 */
	Map<String, Map<String, String>> optionMapByQuestionId = null;

	int questionNum = 0;

	/**
	 * Working map for the question on screen; once stored into userAnswerLists it must be
	 * replaced, otherwise the next save would change the stored entry.
	 */
	Map<String, List<String>> answerMap = null;

	/**
	 * Selection list filled by isRadioChecked or boxIsChecked, which clear it first, so it too is
	 * replaced after each save to keep stored answers intact.
	 */
	List<String> radioStr = null;

	boolean isUserSelect = false;

	MyCheckListener checkListener = new MyCheckListener();

	/**
	 * Slot in userAnswerLists for the question on screen; advanced after a save on next, moved
	 * back on previous, and set together with count when jumping from the unanswered list.
	 */
	int page = 0;
	int checkOptionNum = 0;

	/**
	 * Per-question lists in the same order as questions: correct answers, scores and ids, sent to
	 * the scores screen.
	 */
	ArrayList<List<QuestionAnswer>> pageAnswerLists = new ArrayList<List<QuestionAnswer>>();

	ArrayList<String> pagerScores = new ArrayList<String>();

	ArrayList<String> pagerIDs = new ArrayList<String>();

	/**
	 * Scratch values for onTick: remaining seconds, then the hours, minutes and seconds split out
	 * of it.
	 */
	private long first = 0;
	private long twice = 0;
	private long third = 0;
	private long mtmp = 0;
	private long mtmp2 = 0;
	LayoutInflater mInflater;
	LinearLayout.LayoutParams params = null;
	RadioGroup.LayoutParams radioParams = null;

	/**
	 * Zero-based index into questions of the question displayed; next briefly raises it to
	 * questions.size() to detect the end and then steps it back.
	 */
	int count = 0;
	/**
	 * Question currently drawn; its type decides whether the selection is read from radio buttons
	 * or checkboxes.
	 */
	TestQuestion question = new TestQuestion();

	String userId = "";

	/**
	 * Two spaces before every option label; with the two-character letter prefix this is why
	 * labels are compared from index 4.
	 */
	String nullStr = "  ";

	/**
	 * Option views of the current question, rebuilt by setQuestion and read when saving a
	 * selection.
	 */
	List<CheckBox> checkBoxs = new ArrayList<CheckBox>();
	List<RadioButton> radioButtons = new ArrayList<RadioButton>();

	/**
	 * Per slot index, whether userAnswerLists already holds an entry there: true means overwrite
	 * with set, false means insert with add at that index and then mark true.
	 */
	private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

	/**
	 * Touch positions used by the swipe handler on pushNextLayout.
	 */
	PointF downP = new PointF();
	PointF curP = new PointF();

	private String planId = "";

	/**
	 * 多选监听事件内部类
	 */
	class MyCheckListener implements CompoundButton.OnCheckedChangeListener {
		/**
		 * Attached to every generated checkbox; selections are read from the boxes themselves when
		 * saving.
		 */
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simulation_test);
		// User id from the "settings" preferences, forwarded to the scores screen.
		userId = getStringSharePreferences("settings", "userid");
		initTopBar();
		initReloadView();
		initAlertDialog();
		// Must run before the completeTime check below, because it reads completeTime from the
		// intent extras.
		initView();

		// finish() does not stop this method, so return here before the question request is sent;
		// couter stays null in this case.
		if (completeTime.equals("0")) {
			showToast("抱歉，暂时无法答题~");
			finish();
			return;
		} else {
			// completeTime is whole minutes; e.g. "30" gives 30 * 60 * 1000 = 1,800,000 ms,
			// ticking once per second.
			couter = new MyTimerCounter(
					Integer.parseInt(completeTime) * 60 * 1000, 1 * 1000);
		}

		sendGetQuestionsList();
	}

	@Override
	protected void onReloadClick() {
		super.onReloadClick();
		sendGetQuestionsList();
	}

	/**
	 * 初始化自定义对话框
	 */
	@Override
	protected void initAlertDialog() {
		super.initAlertDialog();

		// Confirm packs the same extras as the submit button but passes userAnswerLists as it is,
		// without placeholders for unanswered slots, then opens the scores screen and closes this
		// one.
		dialogConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				bundle = new Bundle();

				// 用户选择的答案
				Constants.curUserAnswerLists = userAnswerLists;
				bundle.putSerializable("pagerAnswers", pageAnswerLists);
				bundle.putSerializable("userAnswers",
						(Serializable) userAnswerLists);
				bundle.putStringArrayList("pagerScores", pagerScores);
				bundle.putStringArrayList("pagerIDs", pagerIDs);
				bundle.putString("pagerid", pagerID);
				bundle.putString("userid", userId);
				// Remaining time exactly as the timer last displayed it, e.g. "00:12:05".
				bundle.putString("answertime", timeText.getText().toString());
				bundle.putString("completeTime", completeTime);
				bundle.putString("planId", planId);
				openActivity(SimulationTestScoresActivity.class, bundle);
				SimulationTestActivity.this.finish();
			}
		});

		dialogCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog; the caller has already stepped count back, so the
				// last question stays editable.
				alertDialog.dismiss();
			}
		});
	}

	private void initView() {
		mInflater = LayoutInflater.from(this);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		radioParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		// The extras must be present: pagerId, completeTime and planId come from the launching
		// intent.
		bundle = getIntent().getExtras();
		pagerID = bundle.getString("pagerId");
		completeTime = bundle.getString("completeTime");
		planId = bundle.getString("planId");

		timeText = (TextView) findViewById(R.id.textview_time_back);
		pushNextLayout = (LinearLayout) findViewById(R.id.layout_push_next);
		radioTestGroup=(RadioGroup) findViewById(R.id.raidogroup_simulation_test_selector);
		// Both answer containers start hidden until a question of their type is drawn.
		radioTestGroup.setVisibility(View.GONE);
		
		checkboxLayout = (LinearLayout) findViewById(R.id.layout_checkbox);
		checkboxLayout.setVisibility(View.GONE);
		notAnswerText = (TextView) findViewById(R.id.textview_simulationtest_not_answer);
		notAnswerText.setOnClickListener(this);
		nextSubText = (TextView) findViewById(R.id.textview_click_next_subject);
		backSubText = (TextView) findViewById(R.id.textview_click_back_subject);

		nextSubText.setOnClickListener(this);
		backSubText.setOnClickListener(this);

		questionText = (TextView) findViewById(R.id.textview_simulation_test_question);

		submitTest = (TextView) findViewById(R.id.textview_simulationtest_submit);
		submitTest.setOnClickListener(this);

		answerMap = new HashMap<String, List<String>>();
		radioStr = new ArrayList<String>();

		optionMapByQuestionId = new HashMap<String, Map<String, String>>();

	}

	private void sendGetQuestionsList() {
		// Without a connection no request is sent and the reload layout shows a network message;
		// tapping it retries through onReloadClick.
		if (isConnNet(this)) {
			RetrofitManager.getInstance()
					.getPublicApiService()
					.sendGetQuestionsList(initParams(pagerID, "android"))
					.compose(TransformUtils.<JSONObject> defaultSchedulers())
					.subscribe(new Subscriber<JSONObject>() {

						@Override
						public void onStart() {

						}

						@Override
						public void onCompleted() {
							// Hides the spinner after a successful stream; the failure paths hide
							// it inside showCourseException.
							progressView.setVisibility(View.GONE);

						}

						@Override
						public void onError(Throwable e) {
							showCourseException("试卷返回异常，点击可重试");
						}

						@Override
						public void onNext(JSONObject result) {

							if (result != null) {
								// Status "100" carries questions, "200" means the paper has none;
								// "-100", any other status or a null body ends in the reload
								// layout with a message.
								String code = result.optString("status");
								if (!StringHelper.isNullOrEmpty(code)
										&& code.equals("100")) {
									questions = testQuestion.toParse(result);
									showCourseSuccessView();

								} else if (!StringHelper.isNullOrEmpty(code)
										&& code.equals("200")) {

									showCourseNoData();

								} else if (!StringHelper.isNullOrEmpty(code)
										&& code.equals("-100")) {
									showCourseException("试卷返回异常，点击可重试");

								} else {
									showCourseException("网络异常了~请检查您的网络");
								}

							} else {
								showCourseException("试卷返回异常，点击可重试");
							}

						}
					});
		} else {

			showCourseException("网络异常了~请检查您的网络");
		}
	}

	private String initParams(String pagerid, String mobileType) {
		// Request body such as {"paperId":"P1","mobileType":"android"}; if a put fails the
		// exception is printed and the partly filled object is still sent.
		JSONObject object = new JSONObject();
		try {
			object.put("paperId", pagerid);
			object.put("mobileType", mobileType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return object.toString();
	}

	private void showCourseSuccessView() {
		radioTestGroup.setVisibility(View.VISIBLE);
		couter.start();

		Constants.curAllQuestions = questions;
		// Every slot starts as not yet saved, so the first save at each index inserts.
		configCheckMap(false);
		// For each question in order, records its correct answers, score and id, and maps each
		// label such as "  A.Beijing" to that option's id.
		for (int i = 0; i < questions.size(); i++) {
			pageAnswerLists.add(questions.get(i).getAnswerArray());
			pagerScores.add(questions.get(i).getQuestionScore());
			pagerIDs.add(questions.get(i).getQuestionId());
			Map<String, String> optionMap = new HashMap<String, String>();
			int optionNum = questions.get(i).getOptionsArray().size();
			List<QuestionOption> options = questions.get(i).getOptionsArray();
			for (int j = 0; j < optionNum; j++) {
				optionMap.put(nullStr + optionStr[j]
						+ options.get(j).getOptionInfo(), options.get(j)
						.getOptionId());
			}
			optionMapByQuestionId.put(questions.get(i).getQuestionId(),
					optionMap);
		}
		Constants.curoptionMapByQuestionId = optionMapByQuestionId;

		Constants.curAllPagerIDs = pagerIDs;
		Constants.curAllPageAnswerLists = pageAnswerLists;

		// Draws the first question; count is still 0 here, so it is numbered 1.
		question = questions.get(0);
		int optionNum = question.getOptionsArray().size();

		// Type "0" is single choice; every other type takes the checkbox branch here, while
		// setQuestion draws only types "0" and "1".
		if (question.getQuestionType().equals("0")) {
			radioTestGroup.setVisibility(View.VISIBLE);
			checkboxLayout.setVisibility(View.GONE);
			questionText.setText((count + 1) + "." + question.getQuestionName());

			List<QuestionOption> radioOptions = question.getOptionsArray();

			// optionStr has six entries, so a seventh option throws ArrayIndexOutOfBoundsException
			// and the catch stops adding buttons after six.
			for (int i = 0; i < optionNum; i++) {
				try {
					RadioButton radioButton = new RadioButton(this);
					radioButton.setButtonDrawable(R.drawable.choose_btn);
					radioButton.setTextSize(14);
					radioButton.setText(nullStr + optionStr[i]
							+ radioOptions.get(i).getOptionInfo());
					radioParams.bottomMargin = 40;
					radioTestGroup.addView(radioButton, radioParams);
					radioButtons.add(radioButton);
				} catch (Exception e) {
					break;
				}
			}
		} else {
			radioTestGroup.setVisibility(View.GONE);
			checkboxLayout.setVisibility(View.VISIBLE);
			questionText.setText((count + 1) + "." + question.getQuestionName());
			List<QuestionOption> checkOptions = question.getOptionsArray();
			for (int i = 0; i < optionNum; i++) {
				try {
					checkBox = new CheckBox(this);
					checkBox.setOnCheckedChangeListener(checkListener);
					checkBox.setText(nullStr + optionStr[i]
							+ checkOptions.get(i).getOptionInfo());
					checkboxLayout.addView(checkBox);
					checkBox.setButtonDrawable(R.drawable.checkbox_selector);
					params.bottomMargin = 40;
					checkBox.setLayoutParams(params);
					checkBoxs.add(checkBox);
				} catch (Exception e) {
					break;
				}
			}
		}

		// A horizontal move of more than 80 px between ACTION_DOWN and ACTION_UP navigates;
		// returning true keeps the later events of the gesture coming to this listener.
		pushNextLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				curP.x = event.getX();
				curP.y = event.getY();

				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					downP.x = event.getX();
					downP.y = event.getY();
				}

				if (event.getAction() == MotionEvent.ACTION_MOVE) {

				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					curP.x = event.getX();
					curP.y = event.getY();
					// E.g. down at x=300 and up at x=200 gives 100 > 80, so a left swipe shows the
					// next question; up at x=400 gives -100 and shows the previous one.
					if (downP.x - curP.x > 80) {
						showNextQues();
					} else if (downP.x - curP.x < -80) {
						showPreQues();
					}

				}

				return true;
			}
		});

	}

	private void showCourseNoData() {
		showNoData("该课程暂无评测试卷，点击可重试");
	}

	private void showCourseException(String msg) {
		progressView.setVisibility(View.GONE);
		showNoData(msg);
	}

	private void showNoData(String string) {
		reloadLayout.setVisibility(View.VISIBLE);
		reloadText.setText(string);
	}

	private void initTopBar() {
		((TextView) findViewById(R.id.public_topTv)).setText("考试测评");
	}

	public void finishActivity(View view) {
		// Calling overridePendingTransition right after finish applies the slide animation to this
		// exit.
		finish();
		overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textview_click_back_subject:// 返回上一题
			// Going back does not save the selection on screen; it only moves page and count one
			// step and redraws.
			if (isConnNet(this)) {

				if (userAnswerLists.size() > 0) {
					if (page > 0) {
						page--;
					}
				}

				// At the first question count stays 0 and only the toast is shown.
				if (count == 0) {

					showToast("已经是第一题了~");

				}
				if (count > 0) {
					count--;
					if (count == 0) {

						setQuestion(count);

					} else {

						setQuestion(count);

					}
				}
			} else {

				showToast("网络不是很好，请稍后再试");
			}
			break;
		case R.id.textview_simulationtest_not_answer:// 未答列表
			if (isConnNet(this)) {
				// An empty question type means the questions never loaded, so the action is
				// refused.
				if (!StringHelper.isNullOrEmpty(question.getQuestionType())) {
					if (question.getQuestionType().equals("0")) {
						// Saves the on-screen selection first so the unanswered list sees it; the
						// chosen position comes back in onActivityResult.
						isRadioChecked();

						if (isCheckMap.get(page)) {
							userAnswerLists.set(page, answerMap);
						} else {
							userAnswerLists.add(page, answerMap);
							isCheckMap.put(page, true);
						}
					} else {
						boxIsChecked();

						if (isCheckMap.get(page)) {
							userAnswerLists.set(page, answerMap);
						} else {
							userAnswerLists.add(page, answerMap);
							isCheckMap.put(page, true);
						}
					}

					Intent intent = new Intent(this,
							TestNotAnswerActivity.class);
					intent.putExtra("userAnswers",
							(Serializable) userAnswerLists);
					startActivityForResult(intent, REQUEST_CODE);

				} else {
					showToast("亲，问题获取异常，请重新加载");
				}

			} else {

				showToast("网络不是很好，请稍后再试");
			}
			break;
		case R.id.textview_simulationtest_submit:
			if (isConnNet(this)) {
				if (!StringHelper.isNullOrEmpty(question.getQuestionType())) {
					if (question.getQuestionType().equals("0")) {

						// 记录单选选中项
						isRadioChecked();
						if (isCheckMap.get(page)) {
							userAnswerLists.set(page, answerMap);
						} else {
							userAnswerLists.add(page, answerMap);
							isCheckMap.put(page, true);
						}

					} else {
						boxIsChecked();
						if (isCheckMap.get(page)) {
							userAnswerLists.set(page, answerMap);
						} else {
							userAnswerLists.add(page, answerMap);
							isCheckMap.put(page, true);
						}
					}

					// Fills every slot still false in isCheckMap with a placeholder mapping the
					// question id to [""], inserted at its own index to keep question order; e.g.
					// 4 questions with slots 0 and 1 saved inserts at 2 and then 3.
					if (userAnswerLists.size() < questions.size()) {
						for (int i = 0; i < questions.size(); i++) {
							if (!isCheckMap.get(i)) {
								answerMap = new HashMap<String, List<String>>();
								radioStr = new ArrayList<String>();
								radioStr.add("");
								answerMap.put(questions.get(i).getQuestionId(),
										radioStr);
								userAnswerLists.add(i, answerMap);
							}
						}
					}

					// 用户选择的答案
					Constants.curUserAnswerLists = userAnswerLists;
					// Same keys as in the dialog confirm and timer paths.
					Bundle bundle = new Bundle();

					bundle.putSerializable("pagerAnswers", pageAnswerLists);
					bundle.putSerializable("userAnswers",
							(Serializable) userAnswerLists);
					bundle.putStringArrayList("pagerScores", pagerScores);
					bundle.putStringArrayList("pagerIDs", pagerIDs);
					bundle.putString("pagerid", pagerID);
					bundle.putString("userid", userId);
					bundle.putString("answertime", timeText.getText().toString());
					bundle.putString("completeTime", completeTime);
					bundle.putString("planId", planId);

					openActivity(SimulationTestScoresActivity.class, bundle);

					SimulationTestActivity.this.finish();

				} else {
					showToast("亲，问题获取异常，请重新加载");
				}
			} else {

				showToast("网络不是很好，请稍后再试");
			}
			break;

		case R.id.textview_click_next_subject:// 下一题
			if (isConnNet(this)) {
				// count steps past the current question first; reaching questions.size() means the
				// one on screen is the last.
				if (count < questions.size()) {
					count++;
				}
				// Last question: save its selection, ask for confirmation, then step count back so
				// it still points at the shown question.
				if (count == questions.size()) {
					if (userAnswerLists.size() <= questions.size()) {

						if (!StringHelper
								.isNullOrEmpty(question.getQuestionType())) {
							if (question.getQuestionType().equals("0")) {

								isRadioChecked();

								if (isCheckMap.get(page)) {
									userAnswerLists.set(page, answerMap);
								} else {
									userAnswerLists.add(page, answerMap);
									isCheckMap.put(page, true);
								}
							} else if (question.getQuestionType().equals("1")) {
								boxIsChecked();

								if (isCheckMap.get(page)) {
									userAnswerLists.set(page, answerMap);
								} else {
									userAnswerLists.add(page, answerMap);
									isCheckMap.put(page, true);
								}
							}
							showFinishedDialog("您已经到达最后一题，交卷请按确定键，取消则可返回继续修改~");
							count--;
						} else {
							showToast("亲，问题获取异常，请重新加载");
						}
					}

				} else if (count < questions.size()) {
					if (!StringHelper.isNullOrEmpty(question.getQuestionType())) {
						if (question.getQuestionType().equals("0")) {

							isRadioChecked();

							if (isCheckMap.get(page)) {
								userAnswerLists.set(page, answerMap);
							} else {
								userAnswerLists.add(page, answerMap);
								isCheckMap.put(page, true);
							}

							page++;

						} else if (question.getQuestionType().equals("1")) {
							boxIsChecked();

							if (isCheckMap.get(page)) {
								userAnswerLists.set(page, answerMap);
							} else {
								userAnswerLists.add(page, answerMap);
								isCheckMap.put(page, true);
							}
							page++;

						}
						setQuestion(count);
					} else {
						showToast("亲，问题获取异常，请重新加载");
					}
				}
				// New containers after every next press, since the old ones may now be referenced
				// from userAnswerLists.
				answerMap = new HashMap<String, List<String>>();
				radioStr = new ArrayList<String>();

			} else {

				showToast("网络不是很好，请稍后再试");
			}
			break;
		}
	}

	private void showFinishedDialog(String string) {
		// Uses the dialog whose confirm and cancel actions were set in initAlertDialog.
		dialog_dec.setText("您已经到达最后一题，交卷请按确定键，取消则可返回继续修改~");
		alertDialog.show();
	}

	// 将所有RadioButton的状态置为false
	private void setRadioCheckedFlase() {
		radioA.setChecked(false);
		radioB.setChecked(false);
		radioC.setChecked(false);
		radioD.setChecked(false);
	}

	// 将所有RadioButton的状态置为true
	@SuppressWarnings("unused")
	private void setRadioCheckedTrue() {
		radioA.setChecked(true);
		radioB.setChecked(true);
		radioC.setChecked(true);
		radioD.setChecked(true);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE && resultCode == 1 && data != null) {
			int index = data.getIntExtra("position", 0);
			checkboxLayout.removeAllViews();
			count = index;
			page = index;
			answerMap = new HashMap<String, List<String>>();
			radioStr = new ArrayList<String>();

			setQuestion(count);

		}

	}

	/**
	 * Collects the label of each checked radio button, prefix included, e.g. ["  C.Paris"], or an
	 * empty list when none is checked, and files it under the current question id in answerMap.
	 */
	private void isRadioChecked() {
		radioStr.clear();

		for (int i = 0; i < radioButtons.size(); i++) {
			if (radioButtons.get(i).isChecked()) {
				radioStr.add(radioButtons.get(i).getText().toString());
			}
		}
		answerMap.put(question.getQuestionId(), radioStr);
	}

	/**
	 * Redraws the options of questions.get(count) and, when the slot at page is marked saved,
	 * re-checks the selections stored at userAnswerLists.get(count); the parameter hides the field
	 * count.
	 */
	private void setQuestion(int count) {
		question = questions.get(count);
		int optionNum = question.getOptionsArray().size();

		if (question.getQuestionType().equals("0")) {
			if (radioButtons != null) {
				radioButtons.clear();
			}
			radioTestGroup.removeAllViews();
			radioTestGroup.setVisibility(View.VISIBLE);
			checkboxLayout.setVisibility(View.GONE);
			questionText.setText((count + 1) + "." + question.getQuestionName());

			List<QuestionOption> radioOptions = question.getOptionsArray();

			for (int i = 0; i < optionNum; i++) {
				try {
					RadioButton radioButton = new RadioButton(this);
					radioButton.setButtonDrawable(R.drawable.choose_btn);
					radioButton.setText(nullStr + optionStr[i]
							+ radioOptions.get(i).getOptionInfo());
					radioParams.bottomMargin = 40;
					radioTestGroup.addView(radioButton, radioParams);
					radioButtons.add(radioButton);
				} catch (Exception e) {
					break;
				}
			}

			try {
				// Restoring passes indexes 0, 1, ... to setRadioChecked; once an index passes the
				// saved list's end, e.g. 1 for a one-answer list, get throws and the empty catch
				// ends restoring, so an empty saved list restores nothing.
				if (isCheckMap.get(page)) {
					for (int i = 0; i < userAnswerLists.size(); i++) {

						setRadioChecked(userAnswerLists.get(count).get(
								questions.get(count).getQuestionId()), i);

					}

				}
			} catch (Exception e) {

			}
		} else if (question.getQuestionType().equals("1")) {
			if (checkBoxs != null) {
				checkBoxs.clear();
			}
			checkboxLayout.removeAllViews();
			try {
				checkboxLayout.removeAllViews();
				radioTestGroup.setVisibility(View.GONE);
				checkboxLayout.setVisibility(View.VISIBLE);
				List<QuestionOption> checkOptions = question.getOptionsArray();
				questionText.setText((count + 1) + "."
						+ question.getQuestionName());
				for (int i = 0; i < optionNum; i++) {
					checkBox = new CheckBox(this);
					checkBox.setOnCheckedChangeListener(checkListener);
					checkBox.setText(nullStr + optionStr[i]
							+ checkOptions.get(i).getOptionInfo());
					checkBox.setButtonDrawable(R.drawable.checkbox_selector);
					checkboxLayout.addView(checkBox);
					params.bottomMargin = 40;
					checkBox.setLayoutParams(params);
					checkBoxs.add(checkBox);
				}

				// Each box label and each saved label are compared without their four-character
				// prefix; a match checks the box, and mycount counts misses so the box is
				// unchecked only when every saved label missed. E.g. saved ["  A.x", "  C.z"]: box
				// "  B.y" misses twice, 2 equals size, so it is unchecked.
				if (isCheckMap.get(page)) {
					for (int i = 0; i < checkBoxs.size(); i++) {
						int mycount = 0;
						String subCheckStr = checkBoxs
								.get(i)
								.getText()
								.toString()
								.substring(
										4,
										checkBoxs.get(i).getText().toString()
												.length());
						List<String> userAnswers = userAnswerLists.get(count)
								.get(questions.get(count).getQuestionId());
						for (int j = 0; j < userAnswers.size(); j++) {
							if (subCheckStr.equals(userAnswers.get(j)
									.substring(4, userAnswers.get(j).length()))) {
								checkBoxs.get(i).setChecked(true);
							} else {
								mycount++;
								if (mycount == userAnswers.size()) {
									checkBoxs.get(i).setChecked(false);
								}
							}

						}
					}
				}
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Checkbox counterpart of isRadioChecked: the labels of all checked boxes, possibly several or
	 * none, go under the current question id in answerMap.
	 */
	public void boxIsChecked() {

		radioStr.clear();
		for (int i = 0; i < checkBoxs.size(); i++) {
			if (checkBoxs.get(i).isChecked()) {
				radioStr.add(checkBoxs.get(i).getText().toString());
			}

		}
		answerMap.put(question.getQuestionId(), radioStr);
	}

	/**
	 * Checks each radio button whose label after its first four characters equals answers.get(i)
	 * after its first four, so "  B.Paris" and a saved "  B.Paris" both compare as "Paris".
	 */
	private void setRadioChecked(List<String> answers, int i) {
		for (int j = 0; j < radioButtons.size(); j++) {
			String radioText = radioButtons.get(j).getText().toString();
			if (radioText.substring(4, radioText.length()).equals(
					answers.get(i).substring(4, answers.get(i).length()))) {
				radioButtons.get(j).setChecked(true);

			}

		}

	}

	/**
	 * Sets the flag for indexes 0 to questions.size() - 1; called with false once the questions
	 * load.
	 */
	public void configCheckMap(boolean bool) {
		for (int i = 0; i < questions.size(); i++) {
			isCheckMap.put(i, bool);
		}
	}

	/**
	 * 上一题
	 */
	public void showPreQues() {

		// Swipe counterpart of the back button; at the first question it also clears the checkbox
		// views and redraws question 0.
		if (isConnNet(this)) {

			if (userAnswerLists.size() > 0) {
				if (page > 0) {
					page--;
				}
			}

			if (count == 0) {
				showToast("已经是第一题了~");
				checkboxLayout.removeAllViews();
				setQuestion(count);

			}
			if (count > 0) {
				count--;
				if (count == 0) {

					setQuestion(count);

				} else {

					setQuestion(count);

				}
			}

		} else {

			showToast("网络不是很好，请稍后再试");
		}
	}

	/**
	 * 下一题
	 */
	public void showNextQues() {
		// Swipe counterpart of the next button with the same count, page and save steps, but
		// without the check for an empty question type.
		if (isConnNet(this)) {
			if (count < questions.size()) {
				count++;
			}
			if (count == questions.size()) {
				if (userAnswerLists.size() <= questions.size()) {
					if (question.getQuestionType().equals("0")) {

						isRadioChecked();

						if (isCheckMap.get(page)) {
							userAnswerLists.set(page, answerMap);
						} else {
							userAnswerLists.add(page, answerMap);
							isCheckMap.put(page, true);
						}

					} else if (question.getQuestionType().equals("1")) {
						boxIsChecked();

						if (isCheckMap.get(page)) {
							userAnswerLists.set(page, answerMap);
						} else {
							userAnswerLists.add(page, answerMap);
							isCheckMap.put(page, true);
						}
					}
				}

				// Shown even when the save above was skipped because userAnswerLists already held
				// more entries than there are questions.
				showFinishedDialog("您已经到达最后一题，交卷请按确定键，取消则可返回继续修改~");
				count--;

			} else if (count < questions.size()) {
				if (question.getQuestionType().equals("0")) {
					isRadioChecked();

					if (isCheckMap.get(page)) {
						userAnswerLists.set(page, answerMap);
					} else {
						userAnswerLists.add(page, answerMap);
						isCheckMap.put(page, true);
					}

					page++;

				} else if (question.getQuestionType().equals("1")) {
					boxIsChecked();

					if (isCheckMap.get(page)) {
						userAnswerLists.set(page, answerMap);
					} else {
						userAnswerLists.add(page, answerMap);
						isCheckMap.put(page, true);
					}
					page++;
				}

				setQuestion(count);
			}
			answerMap = new HashMap<String, List<String>>();
			radioStr = new ArrayList<String>();

		} else {

			showToast("网络不是很好，请稍后再试");
		}
	}

	/**
	 * Countdown that refreshes timeText every second and submits on expiry.
	 */
	public class MyTimerCounter extends CountDownTimer {

		public MyTimerCounter(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			// Shown even offline; then only the network toast follows and the screen stays open
			// after the timer has ended.
			showToast("时间已到，交卷中...");

			if (isConnNet(SimulationTestActivity.this)) {

				// Saves the on-screen selection like the buttons do, then sends the answers as
				// they are, without placeholders for unanswered slots.
				if (question.getQuestionType().equals("0")) {

					isRadioChecked();

					if (isCheckMap.get(page)) {
						userAnswerLists.set(page, answerMap);
					} else {
						userAnswerLists.add(page, answerMap);
						isCheckMap.put(page, true);
					}

				} else {
					boxIsChecked();

					if (isCheckMap.get(page)) {
						userAnswerLists.set(page, answerMap);
					} else {
						userAnswerLists.add(page, answerMap);
						isCheckMap.put(page, true);
					}

				}

				// 用户选择的答案
				Bundle bundle = new Bundle();
				Constants.curUserAnswerLists = userAnswerLists;

				bundle.putSerializable("pagerAnswers", pageAnswerLists);
				bundle.putSerializable("userAnswers",
						(Serializable) userAnswerLists);
				bundle.putStringArrayList("pagerScores", pagerScores);
				bundle.putStringArrayList("pagerIDs", pagerIDs);
				bundle.putString("pagerid", pagerID);
				bundle.putString("userid", userId);
				bundle.putString("answertime", timeText.getText().toString());
				bundle.putString("completeTime", completeTime);
				bundle.putString("planId", planId);

				openActivity(SimulationTestScoresActivity.class, bundle);
				SimulationTestActivity.this.finish();

			} else {

				showToast("网络不是很好，请稍后再试");
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Remaining whole seconds, shown as hh:mm:ss in three ranges: under a minute, under an
			// hour, and an hour or more.
			first = millisUntilFinished / 1000;
			if (first < SECONDS) {

				timeText.setText("00:00:"
						+ ((first < 10) ? "0" + first : first));
			} else if (first < MINUTES) {

				// E.g. 90 s gives twice 30 and mtmp 1, shown as "00:01:30".
				twice = first % SECONDS;
				mtmp = first / SECONDS;
				if (twice == 0) {

					timeText.setText("00:" + ((mtmp < 10) ? "0" + mtmp : mtmp)
							+ ":00");
				} else {

					timeText.setText("00:"
							+ ((mtmp < 10) ? "0" + mtmp : mtmp)
							+ ":"
							+ ((twice < 10) ? "0" + twice : twice));

				}

			} else {

				// E.g. 3725 s gives mtmp 1 hour and remainder twice 125; since 125 >= 60 it splits
				// into mtmp2 2 minutes and third 5 seconds, shown as "01:02:05".
				twice = first % MINUTES;
				mtmp = (first / MINUTES);
				if (twice == 0) {

					timeText.setText("0" + first / MINUTES + ":00:00");
				} else if (twice < SECONDS) {

					timeText.setText(((mtmp < 10) ? "0" + mtmp : mtmp)
							+ ":00:" + (twice < 10 ? "0" + twice : twice));
				} else {

					third = twice % SECONDS;
					mtmp2 = twice / SECONDS;

					if (third == 0) {

						timeText.setText(((mtmp < 10) ? "0" + mtmp : mtmp)
								+ ":" + (mtmp2 < 10 ? "0" + mtmp2 : mtmp2)
								+ ":00");
					} else {

						timeText.setText(((mtmp < 10) ? "0" + mtmp : mtmp)
								+ ":" + (mtmp2 < 10 ? "0" + mtmp2 : mtmp2)
								+ ":" + (third < 10 ? "0" + third : third));
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 完成时间为 "0" 时计时器未创建
		if (couter != null) {
			couter.cancel();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng page tracking; the name must match the onPageEnd call in onPause so the visit is
		// paired.
		MobclickAgent.onPageStart("模拟测试界面");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("模拟测试界面");
		MobclickAgent.onPause(this);
	}
}
