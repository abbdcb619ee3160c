/*
 * Shows course sub-categories as rows with a round photo and a name. The entry named 全部 gets the
 * bundled all_sort drawable instead of a loaded photo. One GlideCircleTransform is built in the
 * constructor and reused for every row's image load through Constants.setRoundPhoto.
 */
package com.alvotia.dlpartyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.bean.CourseSort;
import com.alvotia.dlpartyun.widget.glide.GlideCircleTransform;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.util.List;

public class CourseSubSortAdapter extends BaseAdapter{
	List<CourseSort> list ; 
	Context mContext ;
	LayoutInflater	inflater ; 
	GlideCircleTransform circleTransform ; 
	
	public CourseSubSortAdapter(List<CourseSort> l,Context context ){
		list = l ;
		mContext = context ;
		inflater = LayoutInflater.from(mContext);
		circleTransform = new GlideCircleTransform(mContext) ;
	}
	/**
	 * Only replaces the list reference; the rows change once the caller notifies the adapter.
	 */
	public void setList(List<CourseSort> list) {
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_item_course_sort, null);
			holder.courseLogo = (ImageView) convertView.findViewById(R.id.course_sort_logo);
			holder.courseName = (TextView) convertView.findViewById(R.id.course_sort_name);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		CourseSort object = list.get(position);
		
		// Comparing from the literal side sends a null class name to the else branch instead of
		// throwing. Each branch sets the image, so a recycled row never keeps the previous
		// category's picture.
		if("全部".equals(object.getClassName())){
			holder.courseLogo.setImageResource(R.drawable.all_sort);
		}else {
			Constants.setRoundPhoto(mContext,holder.courseLogo,object.getClassPhoto(),circleTransform);
		}
		
		holder.courseName.setText(object.getClassName());
		
		
		return convertView;
	}
	class ViewHolder{
		ImageView courseLogo ;
		TextView courseName ;
	}
}
