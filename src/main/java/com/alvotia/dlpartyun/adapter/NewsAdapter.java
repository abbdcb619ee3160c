/*
 * Binds news items to rows that show a picture, a title and a publish time. The three views are
 * found once, when a row is inflated, and kept in a ViewHolder stored as the row's tag, so
 * recycled rows skip the lookups. A null list counts as zero rows, and setList replaces the list
 * without redrawing.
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
import com.alvotia.dlpartyun.bean.News;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.util.List;

/**
 * News rows: the picture, the title and the publish time.
 */
public class NewsAdapter extends BaseAdapter {

	List<News> list;
	Context mContext;
	LayoutInflater inflater;

	public NewsAdapter(List<News> list, Context context) {
		this.list = list;
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
	}

	public void setList(List<News> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getItem and getView, which are only asked for positions
		// below the count, are not reached with it.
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The row is inflated against the parent but not attached, so its layout size
			// attributes still apply.
			convertView = inflater.inflate(R.layout.listview_item_news, parent, false);
			holder.newsPhoto = (ImageView) convertView.findViewById(R.id.news_item_photo);
			holder.newsTitle = (TextView) convertView.findViewById(R.id.news_item_title);
			holder.newsTime = (TextView) convertView.findViewById(R.id.news_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		News object = list.get(position);
		holder.newsTitle.setText(object.getInformationTitle());
		holder.newsTime.setText(object.getInformationTime());
		// The picture URL is handed to Constants.setDefaultImageurl, and the text fields are
		// filled first.
		Constants.setDefaultImageurl(mContext, holder.newsPhoto, object.getInformationPhoto());
		return convertView;
	}

	class ViewHolder {
		ImageView newsPhoto;
		TextView newsTitle;
		TextView newsTime;
	}
}
