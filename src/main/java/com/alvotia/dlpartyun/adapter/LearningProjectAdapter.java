/*
 * 学习专题栏目列表: supplies one row per learning-topic column, with the column's icon loaded from its
 * image URL and the column name. Rows are recycled, but with no holder the two views are looked up
 * again on every getView call.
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
import com.alvotia.dlpartyun.bean.Column;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.util.List;

/**
 * 学习专题栏目列表：栏目图标和名称
 */
public class LearningProjectAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Context mContext;
	private List<Column> columnLists;

	public LearningProjectAdapter(List<Column> columnLists, Context mContext) {
		this.columnLists = columnLists;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// columnLists must not be null, since size() is called on it directly, unlike the
		// null-checking adapters beside it.
		return columnLists.size();
	}

	@Override
	public Object getItem(int position) {
		return columnLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflating against the parent without attaching it keeps the row layout's own width
			// and height attributes.
			convertView = inflater.inflate(R.layout.listview_item_learning_project, parent, false);
		}
		ImageView photo = (ImageView) convertView.findViewById(R.id.imageview_column);
		TextView name = (TextView) convertView.findViewById(R.id.textview_column_name);
		Column column = columnLists.get(position);
		// The column's image URL is handed to Constants.setDefaultImageurl together with the icon
		// view.
		Constants.setDefaultImageurl(mContext, photo, column.getImageUrl());
		name.setText(column.getColumName());
		return convertView;
	}
}
