/*
 * Produces message rows showing a title, a time and the message text, taken from
 * NotificationMessages items. The row views are cached in a ViewHolder tag on first inflation and
 * reused when the list recycles a row. A null message list counts as zero rows.
 */
package com.alvotia.dlpartyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.bean.NotificationMessages;

import java.util.List;

/**
 * Message rows of every message type: the title, the time and the text of the message.
 */
public class NotificationMessageAdapter extends BaseAdapter {

	List<NotificationMessages> messages;
	Context mContext;
	LayoutInflater inflater;

	public NotificationMessageAdapter(Context context, List<NotificationMessages> messages) {
		this.mContext = context;
		this.messages = messages;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Only swaps the reference; notifyDataSetChanged must follow for the rows to change.
	 */
	public void setMessages(List<NotificationMessages> messages) {
		this.messages = messages;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are never asked for a position in
		// it.
		return messages != null ? messages.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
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
			// Inflated with the parent but not attached, so the row keeps its layout size
			// attributes.
			convertView = inflater.inflate(R.layout.listview_item_notification_message, parent, false);
			holder.messageTitle = (TextView) convertView.findViewById(R.id.message_item_title);
			holder.messageTime = (TextView) convertView.findViewById(R.id.message_item_time);
			holder.messageDec = (TextView) convertView.findViewById(R.id.message_item_dec);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		NotificationMessages object = messages.get(position);
		holder.messageTitle.setText(object.getNotificationTitle());
		holder.messageTime.setText(object.getNotificationTime());
		// The description field holds the message body shown under the title and time.
		holder.messageDec.setText(object.getNotificationDec());
		return convertView;
	}

	class ViewHolder {
		TextView messageTitle;
		TextView messageTime;
		TextView messageDec;
	}
}
