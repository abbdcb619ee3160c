/*
 * Fills each row of a ranking list with the user's round avatar, name and rank. Views are looked
 * up once per inflated row and cached in a ViewHolder stored as the row's tag, so recycled rows
 * skip findViewById. Names of exactly 11 characters are partly masked with secretStr, and ranks 1
 * to 3 get a different text colour from all others. The rankings list is read on every getCount,
 * getItem and getView call, so replacing it through setRankings changes what later calls return.
 */
package com.alvotia.dlpartyun.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.bean.TestRanking;
import com.alvotia.dlpartyun.widget.glide.GlideCircleTransform;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.util.List;

public class TestRankingAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater mInflater;
    List<TestRanking> rankings;

    /**
     * The four-character mask that replaces characters 3 to 6 of an 11-character name.
     */
    String secretStr = "****";

    public TestRankingAdapter(Context mContext, List<TestRanking> rankings) {
        this.mContext = mContext;
        this.rankings = rankings;
        mInflater = LayoutInflater.from(mContext);
    }

    /**
     * Only swaps the list; the adapter does not call notifyDataSetChanged here, so the caller does
     * so to redraw.
     */
    public void setRankings(List<TestRanking> rankings) {
        this.rankings = rankings;
    }

    @Override
    public int getCount() {
        return rankings.size();
    }

    @Override
    public Object getItem(int position) {
        return rankings.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        TestRanking testRanking = rankings.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.listview_item_activity_test_ranking, null, false);
            holder.userHead = (ImageView) convertView.findViewById(R.id.imageview_rank_userhead);
            holder.userName = (TextView) convertView.findViewById(R.id.textview_rank_username);
            holder.userRank = (TextView) convertView.findViewById(R.id.textview_rank_number);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String logoUri = testRanking.getUserPhoto();
        Constants.setUserRoundPhoto(mContext,holder.userHead,logoUri,new GlideCircleTransform(mContext));
        // getUserName must be non-null here, since length() is called on it without a check.
        String str = testRanking.getUserName();
        // For an 11-character name, characters 3 to 6 become "****", so "13812345678" shows as
        // "138****5678". Only the characters at those positions are masked, even if the same
        // 4-character run appears elsewhere in the name.
        if(str.length()==11){
            holder.userName.setText(str.substring(0,3) + secretStr + str.substring(7));
        }else {
            holder.userName.setText(str);
        }
        holder.userRank.setText("第" + testRanking.getUserRanking() + "名");
        // Rank is compared as a string, so only the exact values "1", "2" and "3" are highlighted;
        // "01" or " 1" take the default colour.
        if ("1".equals(testRanking.getUserRanking()) || "2".equals(testRanking.getUserRanking()) || "3".equals(testRanking.getUserRanking())) {
            holder.userRank.setTextColor(Color.parseColor("#fe871c"));
        } else {
            holder.userRank.setTextColor(Color.parseColor("#444444"));
        }
        return convertView;
    }

    class ViewHolder {
        ImageView userHead;
        TextView userName;
        TextView userRank;
    }
}
