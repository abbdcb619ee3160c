/*
 * Lists TestPager papers, each row showing the paper name and a question-count label, and styles
 * each row by where it sits in the list. getView first picks a background and height for the first
 * row or for any other row. It then overrides them if the row is the last one, so a one-item list
 * ends up with the single-item background and the last row's height. Heights are fractions of
 * Constants.windowHeight, applied to the root layout through RelativeLayout.LayoutParams.
 */
package com.alvotia.dlpartyun.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.bean.TestPager;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.util.List;

public class TestListAdapter extends BaseAdapter{
	
	List<TestPager> list ;
	Context mContext ;
	LayoutInflater inflater ;
	
	public TestListAdapter(List<TestPager> list , Context context){
		this.list = list ;
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	public void setList(List<TestPager> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.listview_item_fragment_test_list, null);
			holder.rightLayout = (LinearLayout) convertView.findViewById(R.id.layout_test_right);
			holder.rootLayout = (LinearLayout) convertView.findViewById(R.id.layout_test_root);
			holder.testName = (TextView) convertView.findViewById(R.id.textview_test_name);
			holder.testQuestionNumber = (TextView) convertView.findViewById(R.id.textview_test_question_number);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
			
		}
		
		TestPager object = list.get(position);
		// First row: on a 1920-pixel-high window it is 230 pixels high (0.12 × 1920 = 230.4,
		// truncated), and its background tells a lone row apart from the top of a longer list.
		if(position==0){
			if(list.size()==1){
				holder.rootLayout.setBackgroundResource(R.drawable.test_item_back04);
				// For a single item, this height is replaced by the last-row block below.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)(Constants.windowHeight*0.12));
				holder.rootLayout.setLayoutParams(params);
			}else{
				holder.rootLayout.setBackgroundResource(R.drawable.test_item_back02);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)(Constants.windowHeight*0.12));
				holder.rootLayout.setLayoutParams(params);
			}
			
		}else{
			// Other rows are 211 pixels high on a 1920-pixel window (0.11 × 1920 = 211.2).
			holder.rootLayout.setBackgroundResource(R.drawable.test_item_back_03);
			holder.rootLayout.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)(Constants.windowHeight*0.11));
			holder.rootLayout.setLayoutParams(params);
		}
		// Runs after the block above, so for the last row it overwrites the background, gravity
		// and height chosen there; with one item, both blocks run on position 0.
		if(position==list.size()-1){
			if(list.size()>1){
				holder.rootLayout.setBackgroundResource(R.drawable.test_item_back);
				holder.rootLayout.setGravity(Gravity.CENTER_VERTICAL);
				// The last row is the tallest, 240 pixels on a 1920-pixel window.
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)(Constants.windowHeight*0.125));
				holder.rootLayout.setLayoutParams(params);
			}else{
				holder.rootLayout.setBackgroundResource(R.drawable.test_item_back04);
				holder.rootLayout.setGravity(Gravity.CENTER_VERTICAL);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)(Constants.windowHeight*0.125));
				holder.rootLayout.setLayoutParams(params);
			}
		}
		
		holder.testName.setText(object.getPaperName());
		// Wraps the question number in a fixed prefix and suffix, so a count of 20 shows with 20
		// between them.
		holder.testQuestionNumber.setText("共"+object.getQuestionNumber()+"题");
		
		
		return convertView;
	}
	
	class ViewHolder{
		LinearLayout rightLayout;
        LinearLayout rootLayout;
        TextView testName;
        TextView testQuestionNumber;
	}
	
	


}
