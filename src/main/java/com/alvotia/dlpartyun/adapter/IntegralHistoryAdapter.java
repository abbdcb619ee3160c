/*
 * Lists history entries as text rows, each under a date header that is shown only on the first row
 * of a run of entries with equal integralTime. initDateHead, called from the constructor, records
 * each run's time and starting index. getView uses getSectionForPosition and getPositionForSection
 * to decide whether a row begins a run. Rows are recycled through a ViewHolder stored as the
 * view's tag.
 */
package com.alvotia.dlpartyun.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.bean.IntegralHistory;
import com.alvotia.dlpartyun.widget.utils.DateUtils;
import com.alvotia.dlpartyun.widget.utils.PixelFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IntegralHistoryAdapter extends BaseAdapter implements SectionIndexer {

	LayoutInflater mInflater;
	Context context;
	List<IntegralHistory> allCirclehome;
	private List<String> mSections;
	private List<Integer> mPositions;

	public IntegralHistoryAdapter(Context context, List<IntegralHistory> allCirclehome) {
		this.context = context;
		this.allCirclehome = allCirclehome;
		mInflater = LayoutInflater.from(context);
		
		initDateHead(allCirclehome);
	}

	/**
	 * Only adjacent entries are merged: times A,B,A yield three sections starting at 0, 1 and 2.
	 * It reads the list given as the argument, while getView reads the field, so both must be the
	 * same items. It needs a non-null list and non-null times after the first entry.
	 */
	public void initDateHead(List<IntegralHistory> allCirclehome){
		mSections = new ArrayList<String>();
		mPositions = new ArrayList<Integer>();
		for (int i = 0; i < allCirclehome.size(); i++) {
			if(i == 0){
				mSections.add(String.valueOf(allCirclehome.get(i).getIntegralTime()));
				mPositions.add(i);
			}else if(i != allCirclehome.size()){
				if(!allCirclehome.get(i).getIntegralTime().equals(allCirclehome.get(i-1).getIntegralTime())){
					mSections.add(String.valueOf(allCirclehome.get(i).getIntegralTime()));
					mPositions.add(i);
				}
			}
		}
		
		Log.e("mPositions=", mPositions.toString());
	

	}
	
	@Override
	public int getCount() {
		return allCirclehome == null ? 0 : allCirclehome.size();
	}

	@Override
	public Object getItem(int position) {
		// With no data this returns the position itself instead of an entry.
		return allCirclehome == null || allCirclehome.size() == 0 ? position
				: allCirclehome.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		int section;

		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.listview_item_integral_history, null);

			holder.home_circle_time = (TextView) convertView
					.findViewById(R.id.home_circle_time);
			
			holder.view_releaseContent = convertView
					.findViewById(R.id.view_releaseContent);
			holder.alone_releaseContent = (TextView) convertView
					.findViewById(R.id.alone_releaseContent);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		IntegralHistory circlehome = allCirclehome.get(position);

		String strDate = circlehome.getIntegralTime();
		
		// A row shows the header only when its section starts at its own index. With mPositions
		// [0,2], position 1 falls in section 0, which starts at 0, so its header is hidden.
		section = getSectionForPosition(position);
		if (getPositionForSection(section)==position){
			holder.home_circle_time.setVisibility(View.VISIBLE);
			
			String nowtime = DateUtils.circle_time(strDate);
			if("更早".equals(nowtime)){
				// This needs at least three dash-separated parts. The label is the third part,
				// then the second, then the month character.
				String [] str = strDate.split("-");
				SpannableStringBuilder builder = new SpannableStringBuilder(str[2]+str[1]+"月");  

		        //日期之后的月份部分使用16dp字号
		        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(PixelFormat.formatDipToPx(context, 16));  
		        // The span starts at the end of the third part and runs to the end of the text, so
		        // the leading part keeps the view's normal size.
		        builder.setSpan(sizeSpan, str[2].length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		          
		        holder.home_circle_time.setText(builder);
			}else{
				 holder.home_circle_time.setText(nowtime);
			}
			
		} else {
			// INVISIBLE keeps the header's space, so the rows of a run stay aligned with the run's
			// first row.
			holder.home_circle_time.setVisibility(View.INVISIBLE);
		}
		String releaseContent = circlehome.getIntegralContent();

		holder.alone_releaseContent.setText(releaseContent);

		return convertView;
	}

	@Override
	public Object[] getSections() {
		return mSections.toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		if (sectionIndex < 0 || sectionIndex >= mPositions.size()) {
            return -1;
        }
        return mPositions .get(sectionIndex);
	}

	//计算p~p+1区间的section
	@Override
	public int getSectionForPosition(int position) {
		if (position < 0 || position >= getCount()) {
            return -1;
        }
      // This relies on mPositions being ascending. A miss gives -(insertion point)-1, and -index-2
      // turns that into the last section starting before the position: position 1 with [0,2] gives
      // -2, then 0.
      int index = Arrays.binarySearch(mPositions.toArray(), position);
      return index >= 0 ? index : -index - 2;
	}

	/**
	 * Caches a row's header and content views so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		TextView home_circle_time;
		
		View view_releaseContent;
		TextView alone_releaseContent;
	}

}
