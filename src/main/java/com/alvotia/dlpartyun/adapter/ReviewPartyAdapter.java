/*
 * Fills a grid with one cell per committee or branch. A committee cell uses a framed cover and any
 * other cell uses a single frame. The name is shown under the cover, and no image URL from the
 * item is used. The list may be null, which gives an empty grid, and setList replaces it without
 * redrawing.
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
import com.alvotia.dlpartyun.bean.ReviewParty;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.util.List;

/**
 * Grid of the committees and branches under a committee, one name per cell.
 */
public class ReviewPartyAdapter extends BaseAdapter {

    List<ReviewParty> list;
    Context mContext;
    LayoutInflater inflater;

    public ReviewPartyAdapter(List<ReviewParty> list, Context context) {
        this.list = list;
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Only swaps the reference; notifyDataSetChanged is left to the caller.
     */
    public void setList(List<ReviewParty> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list is read as zero cells, so getView is not called on it.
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
            // No holder is kept, so each child view below is found again on every bind.
            convertView = inflater.inflate(R.layout.gridview_item_review_party, null);
        }
        ReviewParty party = list.get(position);
        // A committee (deptType "1") holds several branches: it gets the framed cover.
        boolean isCommittee = "1".equals(party.getDeptType());
        // Exactly one of the two frames is visible. A deptType of "1" shows the framed cover, and
        // any other value, null included, shows the single frame.
        convertView.findViewById(R.id.view_photo_icon).setVisibility(isCommittee ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.view_photo_icon_alone).setVisibility(isCommittee ? View.GONE : View.VISIBLE);
        // The image view inside the visible frame is chosen, and null is passed as the URL, so the
        // item supplies no picture.
        Constants.setDefaultImageurl(mContext, (ImageView) convertView.findViewById(isCommittee ? R.id.photo_icon : R.id.photo_icon_alone), null);
        TextView title = (TextView) convertView.findViewById(R.id.photo_title);
        // The title is made visible on each bind, whatever state the layout or an earlier bind
        // left it in.
        title.setVisibility(View.VISIBLE);
        title.setText(party.getPartyName());
        return convertView;
    }
}
