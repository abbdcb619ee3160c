/*
 * Shows the people who gave a thumbs-up. Each row has a round avatar, a name masked the same way
 * as in the ranking list, and how long ago the thumbs-up happened. Row views are found once and
 * kept in a ViewHolder set as the row's tag, and getView re-reads the item for the given position
 * on each bind so recycled rows show current data.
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
import com.alvotia.dlpartyun.bean.Thumbup;
import com.alvotia.dlpartyun.widget.glide.GlideCircleTransform;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.DateUtils;

import java.util.List;

public class ThumbupAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater mInflater;
    List<Thumbup> thumbupList;

    public ThumbupAdapter(Context mContext, List<Thumbup> thumbupList) {
        this.mContext = mContext;
        this.thumbupList = thumbupList;
        mInflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing; getItem and
        // getView still read the list directly and rely on a count of 0 to keep them from being
        // called.
        return thumbupList != null ? thumbupList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return thumbupList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listview_item_thumbup, null);
            holder.course_thumbup_person_head = (ImageView) convertView.findViewById(R.id.course_thumbup_person_head);
            holder.course_thumbup_person_nickname = (TextView) convertView.findViewById(R.id.course_thumbup_person_nickname);
            holder.course_thumbup_date = (TextView) convertView.findViewById(R.id.course_thumbup_date);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Thumbup thumbup = thumbupList.get(position);
        final String logoUri = thumbup.getUserPhoto();
        // A new GlideCircleTransform is built on every bind and passed with the photo URI to
        // Constants.setUserRoundPhoto.
        Constants.setUserRoundPhoto(mContext,holder.course_thumbup_person_head,logoUri,new GlideCircleTransform(mContext));

        String str = thumbup.getUserName();
        // Same masking as the ranking list: an 11-character name keeps its first 3 and last 4
        // characters, with "****" in between. Only the characters at positions 3 to 6 are replaced.
        if (str.length() == 11) {
            holder.course_thumbup_person_nickname.setText(str.substring(0, 3) + "****" + str.substring(7));
        } else {
            holder.course_thumbup_person_nickname.setText(str);
        }
        // The thumbs-up time is turned into relative text by DateUtils.friendly_time, and a fixed
        // suffix is appended.
        holder.course_thumbup_date.setText(DateUtils.friendly_time(thumbup.getThumbupTime()) + "赞过");
        return convertView;
    }

    class ViewHolder {
        ImageView course_thumbup_person_head;
        TextView course_thumbup_person_nickname;
        TextView course_thumbup_date;
    }
}
