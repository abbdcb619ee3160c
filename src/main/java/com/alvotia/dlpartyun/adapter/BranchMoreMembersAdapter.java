/*
 * Adapts a list of branch members to grid cells showing photo and name, and reuses cells through a
 * ViewHolder kept in the view's tag.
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
import com.alvotia.dlpartyun.bean.BranchMembers;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.util.List;

/**
 * Grid of the branch's members: photo and name.
 */
public class BranchMoreMembersAdapter extends BaseAdapter {

    /**
     * Package-visible so that BranchMembersAdapter can use the list and the inflater.
     */
    List<BranchMembers> list;
    Context mContext;
    LayoutInflater inflater;

    public BranchMoreMembersAdapter(List<BranchMembers> list, Context context) {
        this.list = list;
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * This does not notify the grid; the caller must call notifyDataSetChanged afterwards.
     */
    public void setList(List<BranchMembers> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        // A null list counts as zero cells, so getItem and getView are never asked for a position.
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
        // A new cell stores its holder in the tag, and a recycled cell reads the holder back, so
        // findViewById runs once per cell.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.gridview_item_branch_members, null);
            holder.photo = (ImageView) convertView.findViewById(R.id.member_photo);
            holder.name = (TextView) convertView.findViewById(R.id.member_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        BranchMembers member = list.get(position);
        // The photo goes through the Constants helper with the member's photo value.
        Constants.setDefaultMemberPhoto(mContext, holder.photo, member.getPartymemberPhoto());
        holder.name.setText(member.getPartymemberName());
        return convertView;
    }

    class ViewHolder {
        ImageView photo;
        TextView name;
    }
}
