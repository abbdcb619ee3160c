/*
 * Binds a grid of numbered question cells, one per entry in questions, and colours each cell by
 * whether the user has answered it. userAnswerLists is read in parallel with questions: the map at
 * the same index is looked up by that question's id. A question counts as unanswered when that
 * lookup finds no list, an empty list, or a first answer equal to the empty string. Those cells
 * get the highlight background with white text, and answered ones get a white background.
 */
package com.alvotia.dlpartyun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.bean.TestQuestion;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.util.List;
import java.util.Map;

public class TestNotAnswerAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater mInflater;
    List<Map<String, List<String>>> userAnswerLists;
    List<TestQuestion> questions;
    int curPos;

    public TestNotAnswerAdapter(Context context, List<Map<String, List<String>>> userAnswerLists, List<TestQuestion> questions) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.userAnswerLists = userAnswerLists;
        this.questions = questions;
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a question object, so callers receive an
        // Integer.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.gridview_item_not_answer, null, false);
        }
        TextView number = (TextView) convertView.findViewById(R.id.textview_not_answer_number);
        RelativeLayout rela = (RelativeLayout) convertView.findViewById(R.id.rela_not_answer_number);
        // Each cell's height is a quarter of Constants.windowWidth after taking off 40 px: a width
        // of 1080 gives (1080 - 40) / 4 = 260, and integer division drops any remainder.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (Constants.windowWidth - 40) / 4);
        rela.setLayoutParams(lp);

        number.setText((position + 1) + "");
        try {
            // Any exception here, such as a missing index in userAnswerLists or a null map, falls
            // to the catch block, and the cell is styled as unanswered.
            List<String> answers = userAnswerLists.get(position).get(questions.get(position).getQuestionId());
            if (answers == null || answers.size() == 0||answers.get(0).equals("")){
                curPos = position;
                if (position == curPos) {
                    rela.setBackgroundColor(Color.parseColor("#0da663"));
                    number.setTextColor(Color.parseColor("#ffffff"));
                }
            } else {
                // Both branches set the background and the text colour, so a recycled cell never
                // keeps the styling of the question it showed before.
                rela.setBackgroundColor(Color.parseColor("#ffffff"));
                number.setTextColor(Color.parseColor("#03ae59"));
            }
        } catch (Exception e) {
            rela.setBackgroundColor(Color.parseColor("#0da663"));
            number.setTextColor(Color.parseColor("#ffffff"));
        }
        return convertView;
    }
}
