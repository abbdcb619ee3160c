/*
 * Shows a list of posts as rows, each drawn in one of three layouts (link, text only or photos),
 * and groups neighbouring posts with equal releaseTime into sections. initDateHead runs from the
 * constructor and records, for each group, its time string in mSections and its first index in
 * mPositions. getView then uses getSectionForPosition and getPositionForSection to decide whether
 * a row starts its group, and shows the date header only on that row. Rows are recycled through a
 * ViewHolder stored as the view's tag, so each branch of getView resets the visibility of every
 * part it relies on.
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
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.bean.CircleHome;
import com.alvotia.dlpartyun.bean.CirclePic;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.DateUtils;
import com.alvotia.dlpartyun.widget.utils.PixelFormat;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HomeCirleAdapter extends BaseAdapter implements SectionIndexer {

	LayoutInflater mInflater;
	Context context;
	List<CircleHome> allCirclehome;
	/**
	 * mSections and mPositions are parallel: entry k of mSections is the release time of the k-th
	 * group, and entry k of mPositions is the list index where that group begins. mPositions is
	 * ascending because indices are appended in loop order.
	 */
	private List<String> mSections;
	private List<Integer> mPositions;

	public HomeCirleAdapter(Context context, List<CircleHome> allCirclehome) {
		this.context = context;
		this.allCirclehome = allCirclehome;
		mInflater = LayoutInflater.from(context);
		
		initDateHead(allCirclehome);
	}

	/**
	 * Only adjacent items are merged, so equal times that are not neighbours form separate
	 * sections: times A,A,B,A give mSections [A,B,A] and mPositions [0,2,3]. It indexes the list
	 * passed in, while getView reads the field, so both must hold the same items for the headers
	 * to line up. It needs a non-null list and non-null release times after the first item.
	 */
	public void initDateHead(List<CircleHome> allCirclehome){
		mSections = new ArrayList<String>();
		mPositions = new ArrayList<Integer>();
		for (int i = 0; i < allCirclehome.size(); i++) {
			// The first item always opens a section, so position 0 is always in mPositions when
			// the list is not empty.
			if(i == 0){
				mSections.add(String.valueOf(allCirclehome.get(i).getReleaseTime()));
				mPositions.add(i);
			}else if(i != allCirclehome.size()){
				if(!allCirclehome.get(i).getReleaseTime().equals(allCirclehome.get(i-1).getReleaseTime())){
					mSections.add(String.valueOf(allCirclehome.get(i).getReleaseTime()));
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
		// With no data this returns the position itself instead of an item.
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

		// A new row is inflated only when there is no recycled view. Its child views are looked up
		// once and kept in the holder tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.listview_item_home_circle, null);

			holder.home_circle_time = (TextView) convertView
					.findViewById(R.id.home_circle_time);

			holder.view_photo = convertView.findViewById(R.id.view_photo);
			holder.view_photo_row_01 = convertView
					.findViewById(R.id.view_photo_row_01);
			holder.view_photo_row_02 = convertView
					.findViewById(R.id.view_photo_row_02);
			holder.im_pic_01 = (ImageView) convertView
					.findViewById(R.id.im_pic_01);
			holder.im_pic_02 = (ImageView) convertView
					.findViewById(R.id.im_pic_02);
			holder.im_pic_03 = (ImageView) convertView
					.findViewById(R.id.im_pic_03);
			holder.im_pic_04 = (ImageView) convertView
					.findViewById(R.id.im_pic_04);

			holder.tv_photo_releaseContent = (TextView) convertView
					.findViewById(R.id.tv_photo_releaseContent);
			holder.tv_photo_num = (TextView) convertView
					.findViewById(R.id.tv_photo_num);

			holder.view_link = convertView.findViewById(R.id.view_link);
			holder.link_releaseContent = (TextView) convertView
					.findViewById(R.id.link_releaseContent);
			holder.link_photo = (ImageView) convertView
					.findViewById(R.id.link_photo);
			holder.link_title = (TextView) convertView
					.findViewById(R.id.link_title);

			holder.view_releaseContent = convertView
					.findViewById(R.id.view_releaseContent);
			holder.alone_releaseContent = (TextView) convertView
					.findViewById(R.id.alone_releaseContent);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CircleHome circlehome = allCirclehome.get(position);

		String strDate = circlehome.getReleaseTime();
		
		// A row is its group's first row exactly when the start index of its section equals its
		// own position. With mPositions [0,3,5], position 3 maps to section 1, which starts at 3,
		// so it gets the header; position 4 also maps to section 1 and does not.
		section = getSectionForPosition(position);
		if (getPositionForSection(section)==position){
			holder.home_circle_time.setVisibility(View.VISIBLE);
			
			// DateUtils.circle_time gives the header text. Only when it returns the literal
			// checked next is the raw time rebuilt from its dash-separated parts.
			String nowtime = DateUtils.circle_time(strDate);
			if("更早".equals(nowtime)){
				// This needs at least three dash-separated parts. With parts p0-p1-p2, the label
				// reads p2, then p1, then the month character.
				String [] str = strDate.split("-");
				SpannableStringBuilder builder = new SpannableStringBuilder(str[2]+str[1]+"月");  

		        //日期之后的月份部分使用较小字号(12dp)
		        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(PixelFormat.formatDipToPx(context, 12));  
		        // The span starts at the end of the third part and runs to the end of the text, so
		        // the leading part keeps the view's normal size.
		        builder.setSpan(sizeSpan, str[2].length(), builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		          
		        holder.home_circle_time.setText(builder);
			}else{
				 holder.home_circle_time.setText(nowtime);
			}
			
		} else {
			// INVISIBLE rather than GONE keeps the header's space, so the other rows of a group
			// keep the same layout as the group's first row.
			holder.home_circle_time.setVisibility(View.INVISIBLE);
		}
		String sendType = circlehome.getSendType();
		String releaseContent = circlehome.getReleaseContent();
		
		// sendType "1" selects the link layout. Any other value, including null, falls to the
		// photo or text layout, depending on the pictures.
		if ("1".equals(sendType)) {
			holder.view_photo.setVisibility(View.GONE);
			holder.view_releaseContent.setVisibility(View.GONE);
			holder.view_link.setVisibility(View.VISIBLE);

			if (!StringHelper.isNullOrEmpty(releaseContent)) {
				holder.link_releaseContent.setVisibility(View.VISIBLE);
				holder.link_releaseContent.setText(releaseContent);
			} else {
				holder.link_releaseContent.setVisibility(View.GONE);
			}
			
			Constants.setHtmlImageUrl(context, holder.link_photo,circlehome.getLinkPhoto());

			holder.link_title
					.setText(StringHelper.isNullOrEmpty(circlehome
							.getLinkTitle()) ? "未知名称" : circlehome
							.getLinkTitle());
		} else {
			List<CirclePic> pics = circlehome.getCirclePics();
			if (pics == null || pics.size() == 0) {
				holder.view_photo.setVisibility(View.GONE);
				holder.view_releaseContent.setVisibility(View.VISIBLE);
				holder.view_link.setVisibility(View.GONE);

				holder.alone_releaseContent.setText(releaseContent);
			} else {
				holder.view_photo.setVisibility(View.VISIBLE);
				holder.view_releaseContent.setVisibility(View.GONE);
				holder.view_link.setVisibility(View.GONE);

				// One to three pictures show only the first image, in the first row. im_pic_02 is
				// hidden because a recycled row may have shown it.
				if (pics.size() > 0 && pics.size() < 4) {
					holder.view_photo_row_01.setVisibility(View.VISIBLE);
					holder.view_photo_row_02.setVisibility(View.GONE);

					holder.im_pic_01.setVisibility(View.VISIBLE);
					holder.im_pic_02.setVisibility(View.GONE);

					Constants.setCircleImageUrl(context, holder.im_pic_01,pics.get(0).getPicUrl());
				} else {
					// Four or more pictures fill all four image views from the first four entries.
					// Extra pictures are not drawn but are still counted in tv_photo_num.
					holder.view_photo_row_01.setVisibility(View.VISIBLE);
					holder.view_photo_row_02.setVisibility(View.VISIBLE);
					holder.im_pic_02.setVisibility(View.VISIBLE);

					Constants.setCircleImageUrl(context, holder.im_pic_01,pics.get(0).getPicUrl());
					Constants.setCircleImageUrl(context, holder.im_pic_02,pics.get(1).getPicUrl());

					Constants.setCircleImageUrl(context, holder.im_pic_03,pics.get(2).getPicUrl());
					Constants.setCircleImageUrl(context, holder.im_pic_04,pics.get(3).getPicUrl());
				}

				holder.tv_photo_releaseContent.setText(releaseContent);
				holder.tv_photo_num.setText("共" + pics.size() + "张");
			}

		}

		return convertView;
	}

	@Override
	public Object[] getSections() {
		// Builds a new array from mSections on each call.
		return mSections.toArray();
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// An index outside the computed sections gives -1, which never equals a real position in
		// getView's comparison.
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
      // binarySearch on the boxed array relies on mPositions being ascending. A miss returns
      // -(insertion point)-1, so -index-2 is the last section starting before the position:
      // position 4 with [0,3,5] gives -3, then 1. Because position 0 always starts a section, a
      // valid position never yields -1 here.
      int index = Arrays.binarySearch(mPositions.toArray(), position);
      return index >= 0 ? index : -index - 2;
	}

	/**
	 * Holds the child views of one inflated row so that recycled rows skip findViewById. The
	 * fields are grouped by the photo, link and text-only layouts.
	 */
	class ViewHolder {
		TextView home_circle_time;
		View view_photo;
		View view_photo_row_01;
		View view_photo_row_02;
		ImageView im_pic_01;
		ImageView im_pic_02;
		ImageView im_pic_03;
		ImageView im_pic_04;
		TextView tv_photo_releaseContent;
		TextView tv_photo_num;

		View view_link;
		TextView link_releaseContent;
		ImageView link_photo;
		TextView link_title;

		View view_releaseContent;
		TextView alone_releaseContent;
	}

}
