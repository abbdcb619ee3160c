/*
 * Shows the questions of a finished mock test one at a time, with the user's own choices marked
 * and the correct answer text fetched from the server for each question. initView binds the
 * question, id and user-answer lists held in Constants, draws question 0 through initFirstData and
 * requests its answer. Each later question is drawn by setQuestion only after its answer reply
 * succeeds. The fields count and requestCount, the rebuilt option views, strBuffer and
 * detailsAnswers are shared by all steps: moving forward must go through a request, while moving
 * back redraws from details already stored. Option labels are two spaces plus a letter label such
 * as "A.", and every comparison of option text drops those first four characters.
 */
package com.alvotia.dlpartyun.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.base.BaseActivity;
import com.alvotia.dlpartyun.bean.QuestionAnswer;
import com.alvotia.dlpartyun.bean.QuestionDetailAnswer;
import com.alvotia.dlpartyun.bean.QuestionOption;
import com.alvotia.dlpartyun.bean.TestQuestion;
import com.alvotia.dlpartyun.http.RetrofitManager;
import com.alvotia.dlpartyun.http.TransformUtils;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;

/**
 * The activity is its own click listener; onClick dispatches on the view id of the three
 * navigation buttons.
 */
public class SimulationTestAnswerActivity extends BaseActivity implements View.OnClickListener {

    private TextView questionText;
    private RadioGroup radioTestGroup; //单选题
    private LinearLayout checkboxLayout; //多选题布局
    private TextView curQuesAnswerText;
    private CheckBox checkBox;
    /**
     * Index of the question on screen; onClick steps it back by one while a forward request is
     * pending, and showCourseSuccessView sets it to requestCount when the reply succeeds.
     */
    int count = 0;
    int requestCount = 0; //正在请求答案的题目索引
    /**
     * initView replaces these static lists with the lists held in Constants, and all of them are
     * read by the same question index.
     */
    public static List<TestQuestion> questions = new ArrayList<TestQuestion>();   //所有题目
    public static ArrayList<String> pagerIDs = new ArrayList<>(); //所有题目的id
    private TestQuestion curQues; //当前题目
    private RadioButton radioA, radioB, radioC, radioD; //单选按钮
    /**
     * Six labels, so option i is labelled by entry i; a question with more than six options
     * reaches past the end of this array.
     */
    private String[] optionStr = {"A.", "B.", "C.", "D.", "E.", "F."};
    TextView backQuesBtn = null, nextQuesBtn = null, returnBackBtn = null;
    public static ArrayList<List<QuestionAnswer>> pageAnswerLists = new ArrayList<>(); //所有题目的答案列表
    /**
     * Replaced by the parsed result of each successful reply.
     */
    QuestionDetailAnswer detailAnswer = new QuestionDetailAnswer(); //答案信息；
    /**
     * Reassigned from curQues whenever a question is drawn, so addA reads the answers of the
     * question on screen.
     */
    List<QuestionAnswer> answersArrays = new ArrayList<>(); //单题答案数组：
    /**
     * Both view lists hold only the options of the question on screen; a view's position in its
     * list picks its letter from optionStr when matching answers.
     */
    List<CheckBox> checkBoxs = new ArrayList<>(); //多选框数组集合
    List<RadioButton> radioButtons = new ArrayList<>(); //单选框数组集合
    List<String> detailsAnswers = new ArrayList<>(); //答案数组集合

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulation_test_answer);
        initTopBar();
        initView();
    }

    /**
     * False until the first successful reply; it tells showCourseSuccessView that question 0 was
     * already drawn by initFirstData, and tells onStart whether to show the loading dialog.
     */
    boolean isFirstLoad = false;
    LinearLayout.LayoutParams params = null;

    //成功的时候
    private void showCourseSuccessView() {

        // The first reply belongs to question 0, which initFirstData already drew; later replies
        // draw question requestCount and make it current. Example: from question 0, next sets
        // requestCount to 1 and count back to 0, and this sets count to 1 before setQuestion(1).
        if (isFirstLoad) {
            count = requestCount;
            setQuestion(count);
        } else {
            isFirstLoad = true;
        }
        // Cleared before addA appends the correct options, so letters from the previous question
        // do not carry over.
        strBuffer.setLength(0);

        if (detailAnswer != null && detailAnswer.getAnswerDec() != null) {
            addA();
            curQuesAnswerText.setText("正确答案：\n" + strBuffer + detailAnswer.getAnswerDec());
            // detailsAnswers holds the detail of question i at entry i. Going back
            // reads it by count, so entry i is taken as the detail of question i.
            putDetail(detailAnswer.getAnswerDec());
        } else {
            addA();
            curQuesAnswerText.setText("正确答案：\n" + strBuffer);
            putDetail("暂无详情");
        }
        // buffers gets one letter-and-text summary per successful reply, in fetch order.
        buffers.add(strBuffer.toString());
    }

    /**
     * Pads the list with the placeholder until index count exists, then stores the detail there.
     * Example: with two entries and count 4, three placeholders are added, giving indices 0 to 4,
     * and index 4 is set.
     */
    private void putDetail(String detail) {
        while (detailsAnswers.size() <= count) {
            detailsAnswers.add("暂无详情");
        }
        detailsAnswers.set(count, detail);
    }

   /**
    * Entry i maps the id of question i to the answer strings the user chose.
    */
   List<Map<String,List<String>>> curUserAnswerLists = new ArrayList<>();
    /**
     * The shared layout params are created before any option view is built, since every option
     * added reuses them.
     */
    private void initView() {
        radioParams = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        questionText = (TextView) findViewById(R.id.textview_simulation_test_question);

        // These lists must be filled and aligned by index before this screen opens; initFirstData
        // reads entry 0 of each at once.
        questions = Constants.curAllQuestions;
        pagerIDs = Constants.curAllPagerIDs;
        pageAnswerLists = Constants.curAllPageAnswerLists;
        curUserAnswerLists = Constants.curUserAnswerLists;

        radioTestGroup = (RadioGroup) findViewById(R.id.textview_simulation_test_answer_selector);
        checkboxLayout = (LinearLayout) findViewById(R.id.layout_checkbox);
        checkboxLayout.setVisibility(View.GONE);
        checkboxLayout.removeAllViews();

        curQuesAnswerText = (TextView) findViewById(R.id.textview_pager_detail_answer);

        backQuesBtn = (TextView) findViewById(R.id.btn_back_question);
        nextQuesBtn = (TextView) findViewById(R.id.btn_next_question);
        returnBackBtn = (TextView) findViewById(R.id.btn_return_back);

        backQuesBtn.setOnClickListener(this);
        nextQuesBtn.setOnClickListener(this);
        returnBackBtn.setOnClickListener(this);

        // Question 0 is drawn before its answer request, so the first reply only fills in the
        // answer text.
        initFirstData();
        sendGetAnswerDetailReq();
    }

    String quesID;
    List<String> userAnswers = new ArrayList<>();

    /**
     * Draws question 0 into the empty layout; unlike setQuestion it removes no views and catches
     * errors only while building radio buttons.
     */
    private void initFirstData() {
        quesID = pagerIDs.get(0);
        curQues = questions.get(0);
        List<QuestionOption> radioOptions = curQues.getOptionsArray();
        answersArrays = curQues.getAnswerArray();
        int optionNum = curQues.getOptionsArray().size();
        // count is 0 here, so the title starts with "1.".
        questionText.setText(count + 1 + "." + curQues.getQuestionName());

        // The user's answers are looked up by question id inside the map at the same index.
        userAnswers = curUserAnswerLists.get(0).get(quesID);

        //单选a.b.c.d.e.f
        if (curQues.getQuestionType().equals("0")) {
            radioTestGroup.setVisibility(View.VISIBLE);
            checkboxLayout.setVisibility(View.GONE);

            // optionStr has six labels, so a seventh option throws and the empty catch stops the
            // loop with the first six buttons in place.
            try {
                for (int i = 0; i < optionNum; i++) {
                    RadioButton radioButton = new RadioButton(this);
                    radioButton.setButtonDrawable(R.drawable.choose_btn);
                    //设置字号：
                    radioButton.setTextSize(14);
                    radioButton.setTextColor(getResources().getColor(R.color.font_color_01));
                    radioButton.setText(nullStr + optionStr[i] + radioOptions.get(i).getOptionInfo());
                    radioParams.bottomMargin = 30;
                    radioTestGroup.addView(radioButton, radioParams);
                    radioButtons.add(radioButton);
                }
            } catch (Exception e) {

            }

            //设置对应的答案：
            for (int i = 0; i < userAnswers.size(); i++) {
                // Each non-empty user answer checks the radio button whose text, less its
                // four-character prefix, equals the answer with the same prefix removed.
                setRadioChecked01(userAnswers, i);
            }


        } else if (curQues.getQuestionType().equals("1")) {//表示多选
            radioTestGroup.setVisibility(View.GONE);
            checkboxLayout.setVisibility(View.VISIBLE);
            //循环动态添加：
            for (int i = 0; i < optionNum; i++) {
                checkBox = new CheckBox(this);
                checkBox.setText(nullStr + optionStr[i] + radioOptions.get(i).getOptionInfo());
                checkBox.setButtonDrawable(R.drawable.checkbox_selector);
                params.bottomMargin = 30;
                checkBox.setLayoutParams(params);
                checkboxLayout.addView(checkBox);
                checkBoxs.add(checkBox);
            }

            //对比状态：
            for (int i = 0; i < checkBoxs.size(); i++) {
                // mycount counts non-empty user answers that differ from this option; the box is
                // set unchecked only when that count reaches the full list size, so any empty
                // string in the list keeps that from happening.
                int mycount = 0;
                // Dropping four characters removes the two spaces and the letter label, leaving
                // the option text.
                String subCheckStr = checkBoxs.get(i).getText().toString().substring(4, checkBoxs.get(i).getText().toString().length());
                for (int j = 0; j < userAnswers.size(); j++) {
                    if (userAnswers.get(j).length() != 0) {
                        if (subCheckStr.equals(userAnswers.get(j).substring(4, userAnswers.get(j).length()))) {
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
            // The boxes only display the user's choices, so they are disabled to block changes.
            setCheckBoxEnableFalse();
        }
    }


    /**
     * One params object is shared by every radio button added.
     */
    RadioGroup.LayoutParams radioParams = null;


    /**
     * Holds one line per correct option, letter and text, for the question on screen.
     */
    StringBuffer strBuffer = new StringBuffer();
    /**
     * For single choice each answer is matched against all radio buttons; for multiple choice the
     * scan for answer i starts at option i and stops at its first match, so answers are taken to
     * follow option order. Example: answers Red and Blue against options A.Red, B.Green, C.Blue
     * give "A.Red" and "C.Blue".
     */
    public void addA() {
        int myCount = 0;
        if (curQues.getQuestionType().equals("0")) {
            for (int i = 0; i < answersArrays.size(); i++) {
                setRadioChecked(answersArrays, i);
            }
        } else if (curQues.getQuestionType().equals("1")) {
            for (int i = 0; i < answersArrays.size(); i++) {
                for (int j = i; j < checkBoxs.size(); j++) {
                    String subCheckStr = checkBoxs.get(j).getText().toString().substring(4, checkBoxs.get(j).getText().toString().length());
                    if (subCheckStr.equals(answersArrays.get(i).getAnswerInfo())) {
                        myCount++;
                        strBuffer.append(optionStr[j] + answersArrays.get(i).getAnswerInfo() + "\n");
                        break;
                    } else {
                        if (myCount == answersArrays.size()) {
                            return;
                        }
                    }
                }
            }
        }
    }

    private void setCheckBoxEnableFalse() {
        for (CheckBox box : checkBoxs) {
            box.setEnabled(false);
        }
    }

    private void setCheckBoxEnableTrue() {
        for (CheckBox box : checkBoxs) {
            box.setEnabled(true);
        }
    }

    //单选用来记录正确答案文字的方法
    private void setRadioChecked(List<QuestionAnswer> answers, int i) {
        // Appends a line for every radio button whose stripped text equals answer i; the letter
        // comes from the button's position in radioButtons.
        for (int j = 0; j < radioButtons.size(); j++) {
            String radioText = radioButtons.get(j).getText().toString();
            if (radioText.substring(4, radioText.length()).equals(answers.get(i).getAnswerInfo())) {
                strBuffer.append(optionStr[j] + answersArrays.get(i).getAnswerInfo()+"\n");
            }
        }
    }

    //单选用来设置反馈自己答案的方法用来区分checkbox
    private void setRadioChecked01(List<String> answers, int i) {
        // Empty user answers are skipped; both sides drop four characters, so stored user answers
        // carry the same label prefix as the option text.
        if (answers.get(i).length() != 0) {
            for (int j = 0; j < radioButtons.size(); j++) {
                String radioText = radioButtons.get(j).getText().toString();
                if (radioText.substring(4, radioText.length()).equals(answers.get(i).substring(4, answers.get(i).length()))) {
                    radioButtons.get(j).setChecked(true);
                }
            }
        }
    }

    /**
     * Leading spaces of each option label; with the two-character letter label they make up the
     * four characters every comparison strips.
     */
    String nullStr = "  ";
    List<String> buffers = new ArrayList<>();
    //设置题目：
    @SuppressLint("ResourceAsColor")
    private void setQuestion(int count) {
        // Rebuilds the option views for question count and restores the user's choices; any
        // exception, such as an index past the lists, is swallowed and leaves the screen as far as
        // it got.
        try {
            curQues = questions.get(count);
            quesID = pagerIDs.get(count);
            int optionNum = curQues.getOptionsArray().size();
            answersArrays = curQues.getAnswerArray();
            userAnswers = curUserAnswerLists.get(count).get(quesID);
            if (curQues.getQuestionType().equals("0")) {//单选
                radioTestGroup.setVisibility(View.VISIBLE);
                checkboxLayout.setVisibility(View.GONE);
                // Old buttons and their list entries are dropped first, so positions in
                // radioButtons line up with optionStr again.
                if (radioButtons != null) {
                    radioButtons.clear();
                }
                radioTestGroup.removeAllViews();
                questionText.setText(count + 1 + "." + curQues.getQuestionName());
                List<QuestionOption> radioOptions = curQues.getOptionsArray();
                try {
                    for (int i = 0; i < optionNum; i++) {
                        RadioButton radioButton = new RadioButton(this);
                        radioButton.setButtonDrawable(R.drawable.choose_btn);
                        //设置字号：
                        radioButton.setTextSize(14);
                        radioButton.setTextColor(getResources().getColor(R.color.font_color_01));
                        radioButton.setText(nullStr + optionStr[i] + radioOptions.get(i).getOptionInfo());
                        radioParams.bottomMargin = 30;
                        radioTestGroup.addView(radioButton, radioParams);
                        radioButtons.add(radioButton);
                    }
                } catch (Exception e) {

                }

                // Each answer is matched in its own try, so one failing entry does not stop the
                // rest.
                for (int i = 0; i < userAnswers.size(); i++) {
                    try {
                        setRadioChecked01(userAnswers, i);
                    } catch (Exception e) {
                    }
                }
            } else if (curQues.getQuestionType().equals("1")) {//表示多选
                if (checkBoxs != null) {
                    checkBoxs.clear();
                }
                radioTestGroup.setVisibility(View.GONE);
                checkboxLayout.setVisibility(View.VISIBLE);
                questionText.setText(count + 1 + "." + curQues.getQuestionName());

                List<QuestionOption> radioOptions = curQues.getOptionsArray();

                checkboxLayout.removeAllViews();
                //循环动态添加：
                for (int i = 0; i < optionNum; i++) {
                    checkBox = new CheckBox(this);
                    checkBox.setText(nullStr + optionStr[i] + radioOptions.get(i).getOptionInfo());
                    checkBox.setButtonDrawable(R.drawable.checkbox_selector);
                    params.bottomMargin = 30;
                    checkBox.setLayoutParams(params);
                    checkboxLayout.addView(checkBox);
                    checkBoxs.add(checkBox);
                }
                //对比状态：
                for (int i = 0; i < checkBoxs.size(); i++) {
                    int count02 = 0;
                    String subCheckStr = checkBoxs.get(i).getText().toString().substring(4, checkBoxs.get(i).getText().toString().length());
                    for (int j = 0; j < userAnswers.size(); j++) {
                        if (userAnswers.get(j).length() != 0) {
                            if (subCheckStr.equals(userAnswers.get(j).substring(4, userAnswers.get(j).length()))) {
                                checkBoxs.get(i).setChecked(true);
                            } else {
                                count02++;
                                if (count02 == userAnswers.size()) {
                                    checkBoxs.get(i).setChecked(false);
                                }
                            }
                        }
                    }
                    // Runs once per box inside the loop; each call disables every box in the list
                    // so far.
                    setCheckBoxEnableFalse();
                }
            }

        } catch (Exception e) {
        }

    }

    private void initTopBar() {
        ((TextView) findViewById(R.id.public_topTv)).setText("考试答案");
    }

    /**
     * The transition override follows finish so it applies to this close.
     */
    public void finishActivity(View view) {
        finish();
        overridePendingTransition(R.anim.finish_left_in, R.anim.finish_left_out);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_back_question: //上一题
                // Going back sends no request yet still requires a connection; the checkbox list
                // is cleared before setQuestion rebuilds it.
                if (isConnNet(this)) {
                    if (checkBoxs != null) {
                        checkBoxs.clear();
                    }

                    if (count == 0) {
                        showToast("已经是第一题了~");
                    }

                    // Going back reuses stored text: every lower index in detailsAnswers was
                    // filled when that question's reply arrived, since moving forward needs a
                    // successful reply.
                    if (count > 0) {
                        count--;
                        if (count == 0) {
                            setQuestion(count);
                            strBuffer.setLength(0);
                            addA();
                            curQuesAnswerText.setText("正确答案：\n" + strBuffer + detailsAnswers.get(0));

                        } else {
                            setQuestion(count);
                            strBuffer.setLength(0);
                            addA();
                            curQuesAnswerText.setText("正确答案：\n" + strBuffer + detailsAnswers.get(count));
                        }
                    }

                } else {
                    showToast("网络不是很好，请稍后再试");
                }

                break;

            case R.id.btn_return_back: //返回
                finishactivity();
                break;

            case R.id.btn_next_question: // 下一题
                if (isConnNet(this)) {

                    // Example with three questions: at count 2, count becomes 3, equals the size,
                    // so the toast shows and count returns to 2. At count 0, count becomes 1,
                    // requestCount is set to 1 and count goes back to 0 until the reply makes it
                    // 1.
                    if (count < questions.size()) {
                        count++;
                    }
                    if (count == questions.size()) {
                        showToast("您已到达最后一题");
                        count--;
                    } else if (count < questions.size()) {
                        // The checkbox views are removed now; setQuestion draws the next
                        // question's views only when the reply succeeds.
                        checkboxLayout.removeAllViews();
                        quesID = pagerIDs.get(count);
                        requestCount = count;
                        count--;
                        sendGetAnswerDetailReq();
                    }

                } else {
                    showToast("网络不是很好，请稍后再试");
                }
                break;
        }
    }

    /**
     * Builds the request body as JSON text with the two given fields; if a put throws, the trace
     * is printed and whatever was added so far is returned.
     */
    private String initParams(String questionId, String mobileType) {
        JSONObject object = new JSONObject();
        try {
            object.put("questionId", questionId);
            object.put("mobileType", mobileType);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    //访问网络数据：通过题目id：获取答案详情：
    private void sendGetAnswerDetailReq() {
        // Requests the detail for the current quesID, so callers set quesID first. Only status
        // "100" parses the reply and redraws; "200", "-100", any other code and a null reply only
        // show a toast, leaving count where onClick left it.
        if (isConnNet(this)) {
            RetrofitManager.getInstance()
                    .getPublicApiService()
                    .sendGetAnswerDetailReq(initParams(quesID, "android"))
                    .compose(TransformUtils.<JSONObject>defaultSchedulers())
                    .subscribe(new Subscriber<JSONObject>() {
                        @Override
                        public void onStart() {
                            // The loading dialog is shown only for the first request; later ones
                            // run without it.
                            if (!isFirstLoad) {
                                showLoadingDialog("获取答案中...");
                            }
                        }

                        @Override
                        public void onCompleted() {
                            dismissLoadingDialog();
                        }

                        @Override
                        public void onError(Throwable e) {
                            dismissLoadingDialog();
                            showToast("答案请求异常");
                        }

                        @Override
                        public void onNext(JSONObject result) {
                            if (result != null) {
                                String code = result.optString("status");

                                if (!StringHelper.isNullOrEmpty(code) && code.equals("100")) {
                                    // toParseAnswer is called on the previous detail object and
                                    // its result replaces it.
                                    detailAnswer = detailAnswer.toParseAnswer(result);
                                    showCourseSuccessView();
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("200")) {
                                    showToast("答案请求失败");
                                } else if (!StringHelper.isNullOrEmpty(code) && code.equals("-100")) {
                                    showToast("答案请求异常");
                                } else {
                                    showToast("网络异常了~请检查您的网络");
                                }
                            } else {
                                showToast("答案请求异常");
                            }
                        }
                    });
        } else {
            showToast("网络异常了~请检查您的网络");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng page and session tracking: the start calls here pair with the end calls in onPause
        // under the same page name.
        MobclickAgent.onPageStart("模拟考试答案界面");
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("模拟考试答案界面");
        MobclickAgent.onPause(this);
    }
}
