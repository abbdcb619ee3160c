/*
 * Builds the grid cells for recently used menu entries, each with an icon and a name, using the
 * same cell layout as the full menu grid. Views are recycled, and both child views are found again
 * on every call. setMenus swaps the list, and the caller triggers the redraw.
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
import com.alvotia.dlpartyun.bean.MenuBean;

import java.util.List;

/**
 * Grid of the recently used menu entries, drawn like the cells of MenuMoreAdapter.
 */
public class MenuMoreUsedAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Context mContext;
	private List<MenuBean> menus;

	public MenuMoreUsedAdapter(List<MenuBean> menus, Context mContext) {
		this.menus = menus;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Only swaps the list; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setMenus(List<MenuBean> menus) {
		this.menus = menus;
	}

	@Override
	public int getCount() {
		// menus must not be null, because size() is called on it directly with no null check.
		return menus.size();
	}

	@Override
	public Object getItem(int position) {
		return menus.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// With a null root, the layout_ attributes on the cell's root are not applied when it
			// is inflated.
			convertView = inflater.inflate(R.layout.gridview_item_menu_more, null);
		}
		ImageView photo = (ImageView) convertView.findViewById(R.id.menu_photo);
		TextView name = (TextView) convertView.findViewById(R.id.menu_name);
		// getMenuPhoto returns a drawable resource id. It is applied as the view's background, not
		// as its image source.
		photo.setBackgroundResource(menus.get(position).getMenuPhoto());
		name.setText(menus.get(position).getMenuName());
		return convertView;
	}
}
