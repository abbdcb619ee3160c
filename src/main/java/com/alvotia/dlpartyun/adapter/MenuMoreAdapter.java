/*
 * Fills a grid with menu cells from two parallel arrays of resource ids, one for label strings and
 * one for drawables, matched by index. The cell count comes from menuNames alone, so menuPhoto
 * must be at least as long.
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

public class MenuMoreAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Context mContext;
	private int [] menuPhoto;
	private int [] menuNames;
	
	public MenuMoreAdapter(int [] menuNames,int [] menuPhoto, Context mContext) {
		this.menuNames = menuNames;
		this.menuPhoto = menuPhoto;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}
	/**
	 * Replaces both arrays without refreshing the grid. The grid shows the change only after the
	 * adapter is notified that its data changed.
	 */
	public void setMenus(int [] menuNames,int [] menuPhoto){
		this.menuNames = menuNames;
		this.menuPhoto = menuPhoto;
	}
	@Override
	public int getCount() {
		return menuNames.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Views are reused but not cached, so both children are looked up on every call.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.gridview_item_menu_more, null);
		}
		
		ImageView photo = (ImageView) convertView.findViewById(R.id.menu_photo);
		TextView name = (TextView) convertView.findViewById(R.id.menu_name);
		
		photo.setBackgroundResource(menuPhoto[position]);// 设置提示图片
		// setText with an int treats it as a string resource id, not a number to display.
		name.setText(menuNames[position]);// 设置提示文字
	
		return convertView;
	}

}
