package com.alvotia.dlpartyun.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.bean.BranchMembers;

import java.util.List;

/**
 * The member grid of the branch tab: at most seven members, then a "more" cell (PartyFragment opens
 * the full list from the cell after the members).
 */
public class BranchMembersAdapter extends BranchMoreMembersAdapter {

    public BranchMembersAdapter(List<BranchMembers> list, Context context) {
        super(list, context);
    }

    @Override
    public int getCount() {
        return Math.min(super.getCount(), 7) + 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getCount() - 1 ? 1 : 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == 0) {
            return super.getView(position, convertView, parent);
        }
        View view = inflater.inflate(R.layout.gridview_item_branch_members, null);
        ((ImageView) view.findViewById(R.id.member_photo)).setImageResource(R.drawable.icon_member_more);
        ((TextView) view.findViewById(R.id.member_name)).setText("更多");
        return view;
    }
}
