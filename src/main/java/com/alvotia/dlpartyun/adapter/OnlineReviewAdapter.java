/*
 * Lists reviews, each with a rounded reviewer photo, the reviewer's name, the review time and the
 * review text. The four views are looked up once per inflated row and kept in a ViewHolder tag, so
 * recycled rows only rebind data. The list may be null, which shows as empty, and setList replaces
 * it without redrawing.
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
import com.alvotia.dlpartyun.bean.OnlineReview;
import com.alvotia.dlpartyun.widget.glide.GlideCircleTransform;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.util.List;

/**
 * Reviews of a branch or a person: reviewer photo and name, time and text.
 */
public class OnlineReviewAdapter extends BaseAdapter {

    List<OnlineReview> list;
    Context mContext;
    LayoutInflater inflater;

    public OnlineReviewAdapter(List<OnlineReview> list, Context context) {
        this.list = list;
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list reference only; the caller calls notifyDataSetChanged afterwards.
     */
    public void setList(List<OnlineReview> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero rows, which keeps getItem and getView from being called on
        // it.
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
            // A null root means the row root's layout_ attributes are not applied.
            convertView = inflater.inflate(R.layout.listview_item_online_review, null);
            holder.photo = (ImageView) convertView.findViewById(R.id.review_user_photo);
            holder.name = (TextView) convertView.findViewById(R.id.review_user_name);
            holder.time = (TextView) convertView.findViewById(R.id.review_time);
            holder.content = (TextView) convertView.findViewById(R.id.review_content);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        OnlineReview review = list.get(position);
        // A new GlideCircleTransform is built on each bind and passed with the reviewer photo URL
        // to Constants.setUserRoundPhoto, so the photo is drawn as a circle.
        Constants.setUserRoundPhoto(mContext, holder.photo, review.getUserPhoto(), new GlideCircleTransform(mContext));
        holder.name.setText(review.getUserName());
        holder.time.setText(review.getReviewTime());
        holder.content.setText(review.getReviewContent());
        return convertView;
    }

    /**
     * Holds the four row views, found once per inflated row and read back from the tag when the
     * row is recycled.
     */
    class ViewHolder {
        ImageView photo;
        TextView name;
        TextView time;
        TextView content;
    }
}
