/*
 * Produces activity rows showing a photo, a title, a time and a source. The row views are gathered
 * into a static ViewHolder that HistoryActivityAdapter shares, along with its bind method and the
 * same layout. The holder is stored as the row's tag on inflation and read back for recycled rows.
 * A null list counts as empty.
 */
package com.alvotia.dlpartyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.bean.PublicActivity;

import java.util.List;

/**
 * Activity list rows: photo, title, time and source.
 */
public class PublicActivityAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Context mContext;
	List<PublicActivity> list;

	public PublicActivityAdapter(List<PublicActivity> list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Replaces the list reference; the caller must call notifyDataSetChanged to redraw.
	 */
	public void setList(List<PublicActivity> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are not reached with it.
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
			// Inflating with a null root means the row root's layout_ attributes are not applied.
			convertView = inflater.inflate(R.layout.listview_item_activity, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PublicActivity activity = list.get(position);
		// All four fields go through the shared bind. This adapter never touches the history-time
		// view.
		holder.bind(mContext, activity.getActivityPhoto(), activity.getActivityTitle(), activity.getActivityTime(),
				activity.getActivitySource());
		return convertView;
	}

	/** The views of one row; HistoryActivityAdapter uses it too. */
	static class ViewHolder {
		ImageView item_activity_photo;
		TextView item_activity_title;
		TextView item_activity_time;
		TextView item_activity_source;
		TextView item_activity_history_time;

		/**
		 * Finds all five views, including the history-time line that only HistoryActivityAdapter
		 * fills. Both adapters can then use the same holder type.
		 */
		ViewHolder(View view) {
			item_activity_photo = (ImageView) view.findViewById(R.id.item_activity_photo);
			item_activity_title = (TextView) view.findViewById(R.id.item_activity_title);
			item_activity_time = (TextView) view.findViewById(R.id.item_activity_time);
			item_activity_source = (TextView) view.findViewById(R.id.item_activity_source);
			item_activity_history_time = (TextView) view.findViewById(R.id.item_activity_history_time);
		}

		/**
		 * Fills the four common fields. Any later field, such as the history time, is left to the
		 * caller.
		 */
		void bind(Context context, String photo, String title, String time, String source) {
			// Glide ties the request to the context's lifecycle. The default_list drawable is
			// shown while the image loads and again if the load fails.
			Glide.with(context).load(photo).placeholder(R.drawable.default_list).error(R.drawable.default_list)
					.into(item_activity_photo);
			item_activity_title.setText(title);
			item_activity_time.setText(time);
			item_activity_source.setText(source);
		}
	}
}
