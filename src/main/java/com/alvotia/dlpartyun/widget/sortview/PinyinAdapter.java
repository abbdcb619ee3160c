/*
 * Feeds an ExpandableListView with the user's friends. The constructor packs each friend into one
 * string of the form name,photo。id and adds it to the HashList inside AssortPinyinList. It then
 * sorts the group keys, and the strings within each group, with the pinyin comparator. Every group
 * and child accessor reads from that one HashList by position, so the list shows groups and
 * children in the sorted order. getChildView splits the string back apart to show the name and
 * photo; the id part stays in the string for callers that get it through getChild.
 */
package com.alvotia.dlpartyun.widget.sortview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.bean.MyFriends;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.util.Collections;
import java.util.List;

/**
 * Groups the user's friends under the first letter of their names for an expandable list. Each
 * child is one string, name,photo。friendId, e.g. "李四,b.png。u2".
 */
public class PinyinAdapter extends BaseExpandableListAdapter {
    private LayoutInflater inflater;
    private AssortPinyinList assort = new AssortPinyinList(); // 分组类
    private LanguageComparator_CN cnSort = new LanguageComparator_CN();
    private Context context;

    public PinyinAdapter(Context context, List<MyFriends> friends) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        for (int i = 0; i < friends.size(); i++) {
            // The friend's name comes first in the string, so comparing whole strings within a
            // group orders the friends mainly by the pinyin of their names.
            assort.getHashList().add(friends.get(i).getFriendName() + "," + friends.get(i).getFriendPhoto() + "。" + friends.get(i).getFriendId());
        }
        // Group keys are compared with the same pinyin comparator. Until this runs, the groups are
        // in the order in which their first friend was added.
        assort.getHashList().sortKeyComparator(cnSort);
        for (int j = 0; j < assort.getHashList().size(); j++) {
            // getValueListIndex returns the group's own list, so sorting it in place changes what
            // getChild and getChildView return.
            Collections.sort(assort.getHashList().getValueListIndex(j), cnSort);
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return assort.getHashList().getValueIndex(groupPosition, childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, so two groups repeat the same ids; together
        // with hasStableIds, an id is only meaningful alongside its group position.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_item_pinyin_friend, null);
        }
        String value = assort.getHashList().getValueIndex(groupPosition, childPosition);
        // "李四,b.png。u2": the name is before the last comma, the photo between it and the last "。".
        String nameAndPhoto = value.substring(0, value.lastIndexOf("。"));
        // The last comma is used, so a name that itself contains commas keeps them; "a,b,c.png。u2"
        // gives the name "a,b" and the photo "c.png".
        int comma = nameAndPhoto.lastIndexOf(",");
        ((TextView) convertView.findViewById(R.id.friend_user_name)).setText(nameAndPhoto.substring(0, comma));
        Constants.setDefaultMemberPhoto(context, (ImageView) convertView.findViewById(R.id.friend_user_head), nameAndPhoto.substring(comma + 1));
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return assort.getHashList().getValueListIndex(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        // The group object is the list of packed child strings, not the letter; the letter is read
        // from the key list in getGroupView.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_group_item, null);
            // A clickable header takes the taps itself, so tapping a letter header does not reach
            // the list's own group click handling.
            convertView.setClickable(true);
        }
        ((TextView) convertView.findViewById(R.id.name)).setText(assort.getHashList().getKeyList().get(groupPosition));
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

    /**
     * Exposes the grouping so callers can look up a group by its key, for example when the letter
     * index reports a letter.
     */
    public AssortPinyinList getAssort() {
        return assort;
    }
}
