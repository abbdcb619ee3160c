/*
 * Adapts a list of notices to list rows showing title and time, and reuses rows through a
 * ViewHolder kept in the view's tag.
 */
package com.alvotia.dlpartyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.bean.Notice;

import java.util.List;

/**
 * The branch's notices: title and time.
 */
public class BranchNoticeAdapter extends BaseAdapter {

    List<Notice> list;
    Context mContext;
    LayoutInflater inflater;

    public BranchNoticeAdapter(List<Notice> list, Context context) {
        this.list = list;
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * The new list shows only after the caller calls notifyDataSetChanged.
     */
    public void setList(List<Notice> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list yields no rows, so getItem and getView, which index the list directly, are
        // not reached.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it is not stable if the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row inflates the layout and looks up its views; a recycled row takes its
        // holder from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.listview_item_branch_notice, null);
            holder.title = (TextView) convertView.findViewById(R.id.notice_title);
            holder.time = (TextView) convertView.findViewById(R.id.notice_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Notice notice = list.get(position);
        // The title and time strings are shown as the notice holds them, with no formatting.
        holder.title.setText(notice.getNoticeTitle());
        holder.time.setText(notice.getNoticeTime());
        return convertView;
    }

    class ViewHolder {
        TextView title;
        TextView time;
    }
}
