/*
 * Fills a list of the user's past activities by reusing PublicActivityAdapter's row layout and its
 * ViewHolder. The holder's bind sets the photo, title, time and source, and this adapter then
 * switches on and fills the extra participation-time line. A null list counts as zero rows, and
 * setList swaps the list without redrawing.
 */
package com.alvotia.dlpartyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.bean.HistoryActivity;

import java.util.List;

/**
 * Rows of the user's past activities: the activity rows of PublicActivityAdapter plus the time the
 * user took part.
 */
public class HistoryActivityAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Context mContext;
	List<HistoryActivity> list;

	public HistoryActivityAdapter(List<HistoryActivity> list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Only replaces the list reference; the caller has to call notifyDataSetChanged for the rows
	 * to change.
	 */
	public void setList(List<HistoryActivity> list) {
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
		PublicActivityAdapter.ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_item_activity, null);
			holder = new PublicActivityAdapter.ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (PublicActivityAdapter.ViewHolder) convertView.getTag();
		}
		HistoryActivity activity = list.get(position);
		holder.bind(mContext, activity.getActivityPhoto(), activity.getActivityTitle(), activity.getActivityTime(),
				activity.getActivitySource());
		// PublicActivityAdapter never touches this view, so only rows bound here make it visible,
		// and it is set again on each bind.
		holder.item_activity_history_time.setVisibility(View.VISIBLE);
		// The string resource is formatted with the participation time as its one argument.
		holder.item_activity_history_time.setText(mContext.getString(R.string.activity_history_time, activity.getActivityHistoryTime()));
		return convertView;
	}
}
