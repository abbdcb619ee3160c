/*
 * Adapts a list of recommended courses to grid cells showing picture and courseware name, and
 * reuses cells through a ViewHolder kept in the view's tag.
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
import com.alvotia.dlpartyun.bean.BranchRecommend;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.util.List;

/**
 * Grid of the courses the branch recommends: picture and courseware name. The mode ("0" on the
 * branch tab, "1" on the more screen) changes nothing in the cells.
 */
public class BranchRecommendAdapter extends BaseAdapter {

    List<BranchRecommend> list;
    Context mContext;
    LayoutInflater inflater;

    public BranchRecommendAdapter(List<BranchRecommend> list, Context context, String mode) {
        this.list = list;
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Swaps the data without notifying; the grid updates only after the caller calls
     * notifyDataSetChanged.
     */
    public void setList(List<BranchRecommend> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list gives zero cells, which keeps getItem and getView from indexing it.
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not a course id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A fresh cell is inflated with a null parent and its views are cached in a holder in the
        // tag. A recycled cell reuses that holder, so only the data below is rebound.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.gridview_item_branch_recommend, null);
            holder.photo = (ImageView) convertView.findViewById(R.id.recommend_photo);
            holder.name = (TextView) convertView.findViewById(R.id.recommend_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BranchRecommend course = list.get(position);
        // The picture goes through the Constants helper with the course's photo value.
        Constants.setDefaultImageurl(mContext, holder.photo, course.getCoursePhoto());
        // The courseware name is shown, not the course title.
        holder.name.setText(course.getCoursewareName());
        return convertView;
    }

    class ViewHolder {
        ImageView photo;
        TextView name;
    }
}
