/*
 * Fills course rows with each Course's cover image, name, lesson count, play count and
 * description, plus an icon shown only for a course whose public state is "0". Views are found
 * once per inflated row and kept in a ViewHolder tag. setList swaps the data without notifying the
 * list view.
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
import com.alvotia.dlpartyun.bean.Course;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.List;

public class CourseAdapter extends BaseAdapter{
	List<Course> list ; 
	Context mContext ;
	LayoutInflater	inflater ; 
	
	public CourseAdapter(List<Course> l,Context context ){
		list = l ;
		mContext = context ;
		inflater = LayoutInflater.from(mContext);
	}
	
	public void setList(List<Course> list) {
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
			convertView = inflater.inflate(R.layout.listview_item_course, null);
			holder.courseLogo = (ImageView) convertView.findViewById(R.id.listview_item_course_logo);
			holder.coursePublic = (ImageView)convertView.findViewById(R.id.listview_item_course_public);
			holder.courseName = (TextView) convertView.findViewById(R.id.listview_item_course_name);
			holder.courseDescribe = (TextView) convertView.findViewById(R.id.listview_item_course_describe);
			holder.courseNumber = (TextView) convertView.findViewById(R.id.listview_item_course_number);
			holder.coursePlayCount = (TextView) convertView.findViewById(R.id.listview_item_course_play_count);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Course object = list.get(position);
		Constants.setDefaultImageurl(mContext, holder.courseLogo, object.getCoursePhoto());
		holder.courseName.setText(object.getCourseName());
		// Both counts are joined to fixed labels; for example, course number 12 gives "共12节" and
		// play number 30 gives "播放30".
		holder.courseNumber.setText("共"+object.getCourseNumber()+"节");
		holder.coursePlayCount.setText("播放"+object.getPlayNumber());
		String dec = object.getCourseDescribe();
		// Every occurrence of 报送 is removed, so "报送学习" shows as "学习". An empty or null description
		// clears the text, so a recycled row shows nothing from the previous course.
		if(!StringHelper.isNullOrEmpty(dec)){
			holder.courseDescribe.setText(dec.replace("报送", "")) ;
		}else {
			holder.courseDescribe.setText("") ;
		}
		
		String publicstate = object.getPublicState();
		// Only the exact value "0" shows the icon. Null, empty and any other value hide it, which
		// also resets a recycled row.
		if(StringHelper.isNullOrEmpty(publicstate)){
			holder.coursePublic.setVisibility(View.GONE);
		}else {
			if(publicstate.equals("0")){//非公开课程
				holder.coursePublic.setVisibility(View.VISIBLE);
			}else {
				holder.coursePublic.setVisibility(View.GONE);
			}
		}
		
		
		return convertView;
	}
	class ViewHolder{
		ImageView courseLogo ;
		ImageView coursePublic ;
		TextView courseName ;
		TextView courseDescribe ;
		TextView courseNumber ;
		TextView coursePlayCount ;
	}
}
