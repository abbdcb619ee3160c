/*
 * Lists BranchStyle entries, each row showing a logo, a picture count and, for removable entries,
 * a checkbox whose ticked state is kept in a map from list position to Boolean. The constructor
 * seeds that map with false for every current position. getView shows the checkbox only where
 * isCanRemove is true, writes each tick into the map and restores the tick from the map when a row
 * is redrawn. Callers read ticked positions through getCheckMap and drop entries with remove,
 * which changes only the list and not the map.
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

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.bean.BranchStyle;
import com.alvotia.dlpartyun.bean.DaPicture;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PartyManageAdapter extends BaseAdapter{

	List<BranchStyle> partyStyleList ;
	List<BranchStyle> deletePartyStyleList = new ArrayList<BranchStyle>();
	LayoutInflater mInflater;
	/**
	 * Keyed by the list index at the time of the tick; getView treats a missing key as unticked.
	 */
	private Map<Integer, Boolean> isCheckMap=new HashMap<Integer, Boolean>();
	Context mContext ;
	
	
	public PartyManageAdapter(Context context , List<BranchStyle> partyStyleList){
		this.mContext = context ;
		this.partyStyleList = partyStyleList;
		this.mInflater = LayoutInflater.from(this.mContext);
		// Needs a non-null list, because configCheckMap iterates over it.
		configCheckMap(false);
	}

	public void setPartyStyleList(List<BranchStyle> partyStyleList) {
		this.partyStyleList = partyStyleList;
	}

	
	/**
	 * Sets every position from 0 to size minus one to the given value, so true ticks all three
	 * rows of a three-entry list; keys at or beyond the current size keep what they held.
	 */
	public void configCheckMap(boolean bool){
		for(int i=0; i<partyStyleList.size(); i++) {
			this.isCheckMap.put(i,bool);
		}
	}
	
	@Override
	public int getCount() {
		return partyStyleList.size();
	}

	@Override
	public Object getItem(int position) {
		return partyStyleList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		BranchStyle collection = partyStyleList.get(position);
		ViewHoldler holder = null;
		if(convertView==null){
			holder = new ViewHoldler();
			convertView = mInflater.inflate(R.layout.listview_item_my_partystyles, null ,false);
			holder.check = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.courseLogo = (ImageView) convertView.findViewById(R.id.course_order_logo);
			holder.courseName = (TextView) convertView.findViewById(R.id.course_order_name);
			holder.courseNumber = (TextView) convertView.findViewById(R.id.course_number);
			holder.courseFrom = (TextView) convertView.findViewById(R.id.course_from);
			holder.layout = (RelativeLayout) convertView.findViewById(R.id.alllayout);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHoldler) convertView.getTag();
		}
		
		if(partyStyleList.get(position).isCanRemove()){
			holder.check.setVisibility(View.VISIBLE);
			// The listener is replaced on each bind so it writes to this row's current position;
			// both branches store isChecked, so unticking records false and does not delete the
			// key.
			holder.check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					if(isChecked){
						isCheckMap.put(position, isChecked);
					}else{
						isCheckMap.put(position, isChecked);
					}
				}
			});
			// A position added after construction has no key yet; defaulting it to false stops
			// setChecked from unboxing a null Boolean.
			if(isCheckMap.get(position) == null) {
				isCheckMap.put(position, false);
			}
			holder.check.setChecked(isCheckMap.get(position));  
		}else{
			holder.check.setVisibility(View.GONE);
		}
		
		String logoUri = collection.getPartyStylePic() ;
		Constants.setDefaultImageurl(mContext, holder.courseLogo, logoUri);
		List<DaPicture> piclist = collection.getPictureList();
		// Shows the real count for two or more pictures, and "1" for a null list, an empty list or
		// a single picture.
		if(piclist != null && piclist.size() > 1){
			holder.courseNumber.setText(""+piclist.size());
		}else{
			holder.courseNumber.setText("1");
		}
		return convertView;
	}
	
	class ViewHoldler{
		 RelativeLayout layout  ;
		 CheckBox check ;
		 ImageView courseLogo ;
		 TextView courseName;
		 TextView courseFrom;
		 TextView courseNumber;
	}

	public void remove(int position) {
		this.partyStyleList.remove(position);
	}

	/**
	 * Returns the adapter's own map, so changes made by the caller show up in later binds.
	 */
	public Map<Integer, Boolean> getCheckMap() {
		return isCheckMap;
	}

	

	
	
}
