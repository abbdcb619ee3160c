/*
 * Shows phone contacts in an ExpandableListView, grouped under pinyin initials, each with an
 * add-friend button. sort packs each PhoneFriend into one string "nickname,photo。id@relation" and
 * adds it to the AssortPinyinList's HashList, which groups by first letter. It then orders the
 * groups and each group's entries with LanguageComparator_CN. getChildView parses the fields back
 * out using the last occurrence of each separator. A tap on "add" stores curUserId and calls the
 * activity's sendAddFriend. updateAddWidget or updateDeleteWidget later flips that contact's
 * relation, rebuilds the groups and refreshes the list.
 */
package com.alvotia.dlpartyun.widget.sortview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.activity.CheckPhoneFriendActivity;
import com.alvotia.dlpartyun.bean.PhoneFriend;
import com.alvotia.dlpartyun.widget.utils.Constants;
import com.alvotia.dlpartyun.widget.utils.StringHelper;
import com.alvotia.dlpartyun.widget.utils.StringUtils;

import java.util.Collections;
import java.util.List;

public class CheckPhoneAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private AssortPinyinList assort = new AssortPinyinList(); // 分组类
    private List<String> strList;
    private LanguageComparator_CN cnSort = new LanguageComparator_CN();
    private CheckPhoneFriendActivity context;
    /**
     * The caller's list; the update methods change its PhoneFriend objects in place.
     */
    List<PhoneFriend> friend;
//    纪录要添加好友的用户ID
    String curUserId="";


    public CheckPhoneAdapter(Context context, List<PhoneFriend> friend) {
        // Any context that is not a CheckPhoneFriendActivity throws ClassCastException here.
        this.context  =(CheckPhoneFriendActivity) context;
        this.inflater = LayoutInflater.from(context);
        this.friend=friend;
        long start = System.currentTimeMillis();
        sort();
    }


    /**
     * Appends to the HashList without clearing it, so a second call needs the map and key list
     * emptied first or every contact appears twice. Example: nickname "Li", photo "a.png", id
     * "42", relation "0" packs to "Li,a.png。42@0".
     */
    private void sort() {
        for (int i = 0; i < friend.size(); i++) {
            // Parsing uses lastIndexOf, so a nickname may contain commas, but a photo must not
            // contain ',' or '。' and an id must not contain '@'.
            assort.getHashList().add(friend.get(i).getContactNickname()+","+friend.get(i).getContactPhoto()+"。"+friend.get(i).getContactId()+"@"+friend.get(i).getFriendRelation());
        }

        assort.getHashList().sortKeyComparator(cnSort);

        int j = 0;
        // Each packed string begins with the nickname, so sorting a group orders its contacts by
        // nickname.
        for (int size = assort.getHashList().size(); j < size; j++)
            Collections.sort(assort.getHashList().getValueListIndex(j),
                    cnSort);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return assort.getHashList().getValueIndex(groupPosition, childPosition);
    }


    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    /**
     * Caches the row's child views on the recycled view, so findViewById runs only when a row is
     * first inflated.
     */
    class ViewHolder {
        TextView textView;
        ImageView head;
        Button addFriendBtn;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder ;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_search_phone_friend, null);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.friend_user_name);
            holder.head=(ImageView) convertView.findViewById(R.id.friend_user_head);
            holder.addFriendBtn=(Button) convertView.findViewById(R.id.btn_add_friend);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String name = assort.getHashList().getValueIndex(groupPosition, childPosition);
        String logoUri= assort.getHashList().getValueIndex(groupPosition, childPosition);
        String friendShip=assort.getHashList().getValueIndex(groupPosition, childPosition);
        // Keeps everything before the last comma: "Li,a.png。42@0" gives "Li".
        name=name.substring(0,name.lastIndexOf(","));
        holder.textView.setText(name);
        // Keeps everything after the last '@': the relation "0".
        friendShip=friendShip.substring(friendShip.lastIndexOf("@")+1,friendShip.length());

//        判断该用户ID是否在自己通讯录里面
        String  idStr=assort.getHashList().getValueIndex(groupPosition, childPosition);
        int idstartIndex =idStr.lastIndexOf("。");
        int idendIndex=idStr.lastIndexOf("@");
        // The id lies between the last '。' and the last '@', which gives "42".
        idStr=idStr.substring(idstartIndex+1,idendIndex);
        // If the device address book has a name for that contact's phone number, it replaces the
        // nickname; when several entries match, the last one wins.
        for(int i=0;i<friend.size();i++){
            if(idStr.equals(friend.get(i).getContactId())){
                String phoneName=StringUtils.getContactNameByPhoneNumber(context,friend.get(i).getContactPhone());
                if(!StringHelper.isNullOrEmpty(phoneName)) {
                    holder.textView.setText(phoneName);
                }
            }
        }

        // Relation "0" means not yet a friend. Any other value shows "added", and the listener is
        // set to null so a recycled row cannot keep an earlier row's click handler.
        if("0".equals(friendShip)) {
            holder.addFriendBtn.setText("加好友");
            holder.addFriendBtn.setTextColor(context.getResources().getColor(R.color.white));
            holder.addFriendBtn.setBackgroundResource(R.drawable.btn_add_friend_selected);
            holder.addFriendBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reparses the id when the tap happens, from the final positions captured when
                    // the row was bound.
                    String  idStr=assort.getHashList().getValueIndex(groupPosition, childPosition);
                    int startIndex =idStr.lastIndexOf("。");
                    int endIndex=idStr.lastIndexOf("@");
                    idStr=idStr.substring(startIndex+1,endIndex);
                    //记下用户ID
                    curUserId=idStr;
                    context.sendAddFriend(idStr);

                }
            });
        }else{
            holder.addFriendBtn.setTextColor(context.getResources().getColor(R.color.font_color_04));
            holder.addFriendBtn.setText("已添加");
            holder.addFriendBtn.setBackgroundResource(R.drawable.icon_added_friend_);
            holder.addFriendBtn.setOnClickListener(null);
        }
        int endIndex=logoUri.lastIndexOf("。");
        // The photo lies between the last comma and the last '。', which gives "a.png".
        logoUri=logoUri.substring(logoUri.lastIndexOf(",")+1,endIndex);
        Constants.setDefaultMemberPhoto(context,holder.head,logoUri);
        return convertView;
    }


    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group is the value list the HashList keeps under one initial.
        return assort.getHashList().getValueListIndex(groupPosition).size();
    }


    @Override
    public Object getGroup(int groupPosition) {
        return assort.getHashList().getValueListIndex(groupPosition);
    }


    @Override
    public int getGroupCount() {
        return assort.getHashList().size();
    }


    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }


    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView =inflater.inflate(R.layout.list_group_item, null);
            // A clickable header consumes its own taps, so the ExpandableListView's group click
            // handling does not receive them.
            convertView.setClickable(true);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.name);
        // The header letter is recomputed from the group's first packed string, so it matches the
        // key that string was grouped under.
        textView.setText(assort.getFirstChar(assort.getHashList()
                .getValueIndex(groupPosition, 0)));
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public AssortPinyinList getAssort() {
        return assort;
    }

    /**
     * Marks the contact whose id equals curUserId as a friend ("1"). Removing and reinserting at
     * the same index keeps the list order. The map and key list are cleared before sort because
     * sort only appends; notifyDataSetChanged then redraws the rows.
     */
    public void updateAddWidget(){
        for (int i=0;i< friend.size();i++){
            PhoneFriend pfriend=friend.get(i);
            if(curUserId.equals(pfriend.getContactId())){
                pfriend.setFriendRelation("1");
                friend.remove(i);
                friend.add(i,pfriend);
            }
        }
        assort.getHashList().clearMap();
        assort.getHashList().getKeyList().clear();
        sort();
        notifyDataSetChanged();
    }

    /**
     * Mirrors updateAddWidget but resets the matching contact's relation to "0". curUserId must
     * first be set, either by an add tap or by setCurUserId.
     */
    public void updateDeleteWidget(){
        for (int i=0;i< friend.size();i++){
            PhoneFriend pfriend=friend.get(i);
            if(curUserId.equals(pfriend.getContactId())){
                pfriend.setFriendRelation("0");
                friend.remove(i);
                friend.add(i,pfriend);
                }
            }
            assort.getHashList().clearMap();
            assort.getHashList().getKeyList().clear();
            sort();
            notifyDataSetChanged();

    }
    /**
     * Lets the activity choose the contact that updateDeleteWidget will target.
     */
    public  void setCurUserId(String curUserId){
        this.curUserId=curUserId;
    }
}
