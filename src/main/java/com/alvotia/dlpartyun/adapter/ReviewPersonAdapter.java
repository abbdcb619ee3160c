/*
 * Fills a grid with the members who took part in an activity, each with a member photo and a name.
 * The photo and name views are cached in a ViewHolder tag when a cell is inflated, and recycled
 * cells only rebind data. A null list counts as empty, and setList replaces it without redrawing.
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
import com.alvotia.dlpartyun.bean.ReviewPerson;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.util.List;

/**
 * Grid of the members who took part in an activity: photo and name.
 */
public class ReviewPersonAdapter extends BaseAdapter {

    List<ReviewPerson> list;
    Context mContext;
    LayoutInflater inflater;

    public ReviewPersonAdapter(List<ReviewPerson> list, Context context) {
        this.list = list;
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the list only; a notifyDataSetChanged call must follow.
     */
    public void setList(List<ReviewPerson> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero cells, so getView is not asked for any.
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
            // A null root means the cell root's layout_ attributes are not applied.
            convertView = inflater.inflate(R.layout.gridview_item_review_person, null);
            holder.photo = (ImageView) convertView.findViewById(R.id.review_person_photo);
            holder.name = (TextView) convertView.findViewById(R.id.review_person_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ReviewPerson person = list.get(position);
        // The member's join photo goes to Constants.setDefaultMemberPhoto, a separate helper from
        // the one used for other pictures.
        Constants.setDefaultMemberPhoto(mContext, holder.photo, person.getJoinPhoto());
        holder.name.setText(person.getPersonName());
        return convertView;
    }

    /**
     * Holds the photo and name views, found once per inflated cell and read back from the tag on
     * reuse.
     */
    class ViewHolder {
        ImageView photo;
        TextView name;
    }
}
