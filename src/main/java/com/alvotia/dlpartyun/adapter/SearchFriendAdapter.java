/*
 * Lists PhoneFriend search results with an add button whose look depends on the friend relation
 * string. "0" shows an active add button; any other value shows a grey added state with no click
 * action. A tap stores the row in selectIndex and asks the owning AddFriendActivity to send the
 * request. The activity can then call updateAddWidget or updateDeleteWidget, which rewrite the
 * relation of the entry at selectIndex and redraw the list.
 */
package com.alvotia.dlpartyun.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.AddFriendActivity;
import com.alvotia.dlpartyun.bean.PhoneFriend;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.util.List;

public class SearchFriendAdapter extends BaseAdapter{

	AddFriendActivity context;
	LayoutInflater mInflater ;
	List<PhoneFriend> allFriend;
	/**
	 * Index into allFriend shared between the click handler and the update methods; it has to
	 * point at the intended entry when an update method runs, and setSelectIndex lets callers set
	 * it directly.
	 */
	int selectIndex = 0;
	
	public SearchFriendAdapter(AddFriendActivity context , List<PhoneFriend> allFriend){
		this.context = context;
		this.allFriend = allFriend;
		this.mInflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public int getCount() {
		return allFriend.size();
	}

	@Override
	public Object getItem(int position) {
		return allFriend.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		PhoneFriend friend = allFriend.get(position);
		// There is no holder here: each bind looks up the three views again inside the reused row.
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.listview_item_search_friend, null);
		}
		 ImageView userHead = (ImageView) convertView.findViewById(R.id.friend_user_head);
		 TextView userName = (TextView) convertView.findViewById(R.id.friend_user_name);
		 Button addBtn = (Button) convertView.findViewById(R.id.btn_add_friend);
		 
		 String logoUri = friend.getContactPhoto();
		 Constants.setDefaultMemberPhoto(context, userHead, logoUri);
		 userName.setText(friend.getContactNickname());
		 if("0".equals(friend.getFriendRelation())){
			 addBtn.setText("加好友");
			 addBtn.setTextColor(context.getResources().getColor(R.color.white));
			 addBtn.setBackgroundResource(R.drawable.btn_add_friend_selected);
			 addBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					 selectIndex = position;
					 context.sendAddFriend(allFriend.get(position).getContactId());
				}
			});  
		 }else {
			 addBtn.setTextColor(context.getResources().getColor(R.color.font_color_04));
			 addBtn.setText("已添加");
			 addBtn.setBackgroundResource(R.drawable.icon_added_friend_);
			 // Clearing the listener matters because a reused row may still carry the add action
			 // of another friend.
			 addBtn.setOnClickListener(null);
		 }
		return convertView;
	}

	public void updateAddWidget() {
		PhoneFriend friend = allFriend.get(selectIndex);
		friend.setFriendRelation("1");
		// Removing and reinserting the same object at the same index keeps the list order; what
		// changes on screen is the relation set just above, drawn by notifyDataSetChanged.
		allFriend.remove(selectIndex);
		allFriend.add(selectIndex, friend);
		notifyDataSetChanged();
	}
	
	/**
	 * Mirrors updateAddWidget but sets "0", so the row shows the active add button again.
	 */
	public void updateDeleteWidget(){
		PhoneFriend friend = allFriend.get(selectIndex);
		friend.setFriendRelation("0");
		allFriend.remove(selectIndex);
		allFriend.add(selectIndex, friend);
		notifyDataSetChanged();
	}

	public void setSelectIndex(int selectIndex) {
		this.selectIndex = selectIndex;
	}
	
}
