/*
 * Shows the watch history as rows of course cover, course name, courseware name and how far each
 * video was watched. A header appears above the first row watched today and above the first row
 * watched earlier, placed by getDivisionPosition. Rows whose video allows deletion show a
 * checkbox, and the checked state lives in isCheckMap keyed by row position. A caller reads
 * getCheckMap to find the ticked rows, and configCheckMap sets all of them at once.
 */
package com.alvotia.dlpartyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wxcily.xunplayer.player.utils.StringUtils;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.bean.HistoryVideo;
import com.alvotia.dlpartyun.bean.WatchHistoryTime;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.DateUtils;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryViewedAdapter extends BaseAdapter {
	Context mContext ;
	List<HistoryVideo> videos ;
	 /**
	  * Maps row position to checked state. configCheckMap fills positions 0..size-1, and getView
	  * adds any position that is missing.
	  */
	 private Map<Integer, Boolean> isCheckMap = new HashMap<>(); 
	 
	 WatchHistoryTime watch = new WatchHistoryTime() ;
	 boolean isToday = false ; 

	LayoutInflater mInflater;
	int countToday = 0 ; 
	int earlyDay = 0 ; 
	public HistoryViewedAdapter(Context context, List<HistoryVideo> videos2) {
		mContext = context;
		this.videos = videos2;
		
		
		mInflater = LayoutInflater.from(mContext);

		configCheckMap(false);//默认全部不选中
	}
	/**
	 * Writes the same value for every current position; for example, configCheckMap(true) ticks
	 * all rows, which shows after the next redraw.
	 */
	public void configCheckMap(boolean bool) {
		for (int i = 0; i < videos.size(); i++) {
			isCheckMap.put(i, bool);
		}
	}

	public void remove(int position) {
		videos.remove(position);
	}

	public Map<Integer, Boolean> getCheckMap() {
		return isCheckMap;
	}

	@Override
	public int getCount() {
		return videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHoldler holdler;
		if (convertView == null) {
			holdler = new ViewHoldler();
			convertView = mInflater.inflate(R.layout.listview_item_history_video, null, false);
			
			holdler.check = (CheckBox)convertView.findViewById(R.id.checkbox);
			holdler.courseLogo = (ImageView) convertView.findViewById(R.id.course_order_logo);
			holdler.courseName = (TextView) convertView.findViewById(R.id.course_order_name);
			holdler.courseNumber = (TextView) convertView.findViewById(R.id.course_number);
			holdler.timeWatched = (TextView) convertView.findViewById(R.id.video_time_watched);
			holdler.watchPeriod =(TextView) convertView.findViewById(R.id.textview_day);
			
			convertView.setTag(holdler);
		} else {
			holdler = (ViewHoldler) convertView.getTag();
		}
		
		// Show a "today" header above the first item and an "earlier" header at the first older item
		int p = getDivisionPosition() ;
		if(p == -1){
			if (position == 0) {
				holdler.watchPeriod.setVisibility(View.VISIBLE);
				holdler.watchPeriod.setText("今天");
			} else {
				holdler.watchPeriod.setVisibility(View.GONE);
			}
		}else if(p == 0 && videos.size() > 0  ){
			if (position == 0) {
				holdler.watchPeriod.setVisibility(View.VISIBLE);
				holdler.watchPeriod.setText("更早");
			} else {
				holdler.watchPeriod.setVisibility(View.GONE);
			}
		}else{
			if(position < p ){
				if (position == 0) {
					holdler.watchPeriod.setVisibility(View.VISIBLE);
					holdler.watchPeriod.setText("今天");
				} else {
					holdler.watchPeriod.setVisibility(View.GONE);
				}
			}else 	if(position == p ){
				holdler.watchPeriod.setVisibility(View.VISIBLE);
				holdler.watchPeriod.setText("更早");
			}
			else{
				holdler.watchPeriod.setVisibility(View.GONE);
			}
		}

		if(videos.get(position).isCanDelete()){//此处变量可以删除，即可以选择是否删除  false表示checkbox不可见
			holdler.check.setVisibility(View.VISIBLE);
			// The listener is replaced before setChecked, so any change event that setChecked
			// fires writes into this row's position and not the position the recycled view showed
			// before.
			holdler.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isCheckMap.put(position, isChecked);
				}
			});
			// The default must be stored first because setChecked takes a primitive boolean, and
			// unboxing a missing entry would throw NullPointerException.
			if(isCheckMap.get(position)==null)
			{
				isCheckMap.put(position, false);//默认全部没选中
			}
			holdler.check.setChecked(isCheckMap.get(position));
		}else{//不可以删除，则checkbox不可见
			holdler.check.setVisibility(View.GONE);
		}
		
		String logoUri = videos.get(position).getCoursePhoto() ;
		Constants.setDefaultImageurl(mContext,holdler.courseLogo,logoUri);
		holdler.courseName.setText(videos.get(position).getCourseName());
		holdler.courseNumber.setText(videos.get(position).getCoursewareName());
		// getAreaList returns the saved watch position as a string. A value that
		// StringHelper.isNullOrEmpty accepts shows 0:00; any other value must be a decimal number,
		// or Long.parseLong throws NumberFormatException.
		String time =  watch.getAreaList(mContext, videos.get(position).getWatchTime()) ;
		
		holdler.timeWatched.setText("观看至"+(StringHelper.isNullOrEmpty(time)?"0:00": StringUtils.generateTime(Long.parseLong(time)))) ; 
		
		return convertView;
	}

	class ViewHoldler {
		RelativeLayout layout ;
		CheckBox check;
		ImageView courseLogo;
		TextView courseName;
		TextView courseNumber;
		TextView timeWatched;
		
		TextView watchPeriod ;
		
	}
	
	// Index of the first item not watched today, or -1 if all were watched today
	private int getDivisionPosition(){
		int p = -1 ;
		for(int i = 0 ; i< videos.size();i++){
			if(!DateUtils.isToday(videos.get(i).getWatchTime())){
				p = i ; 
				break ; 
			}
		}
		return p ; 
		
	}
	/**
	 * Reads a string from the named private SharedPreferences file and returns an empty string
	 * when the key is absent.
	 */
	protected String getStringSharePreferences(String filename, String key) {
		return mContext.getSharedPreferences(filename, Context.MODE_PRIVATE)
				.getString(key, "");
	}

}
