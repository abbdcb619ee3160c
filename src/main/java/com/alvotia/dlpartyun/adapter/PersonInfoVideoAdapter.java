/*
 * Makes one grid cell per uploaded video and labels each cell only by its position. The item's
 * contents are not read here. The list is used only for the cell count, and a null list gives no
 * cells.
 */
package com.alvotia.dlpartyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.bean.PersonInfoVideo;

import java.util.List;

/**
 * Grid of the videos a member uploaded for an activity; a tap opens the video by intent.
 */
public class PersonInfoVideoAdapter extends BaseAdapter {

    List<PersonInfoVideo> list;
    Context mContext;
    LayoutInflater inflater;

    public PersonInfoVideoAdapter(List<PersonInfoVideo> list, Context context) {
        this.list = list;
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives zero cells, so getView is not reached.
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
        if (convertView == null) {
            // The label is reset on every call because a recycled cell still shows its old number.
            // For example, position 0 reads 视频1 and position 2 reads 视频3.
            convertView = inflater.inflate(R.layout.gridview_item_person_info_video, null);
        }
        ((TextView) convertView.findViewById(R.id.person_info_video)).setText("视频" + (position + 1));
        return convertView;
    }
}
