/*
 * Lists collected courses in a ListView with logo, name, lesson count and source, reusing row
 * views through a holder stored as the view's tag. Rows whose entry allows removal show a checkbox
 * whose state lives in isCheckMap, keyed by position. configCheckMap fills that map for every
 * current position, and getCheckMap hands it to the caller.
 */
package com.alvotia.dlpartyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.bean.Collections;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyCollectionsAdapter extends BaseAdapter{

    List<Collections> collections;
    LayoutInflater mInflater;
    Context mContext;
    List<Collections> deleteCollections = new ArrayList<>();
    /**
     * Checked state by list position, kept outside the rows so ticks survive view reuse.
     */
    private Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();

    public MyCollectionsAdapter(Context mContext, List<Collections> collections) {
        this.mContext = mContext;
        this.collections = collections;
        this.mInflater = LayoutInflater.from(this.mContext);
        configCheckMap(false);
    }

    /**
     * Sets every current position to bool; passing true marks all entries checked.
     */
    public void configCheckMap(boolean bool) {
        for (int i = 0; i < collections.size(); i++) {
            isCheckMap.put(i, bool);
        }
    }

    @Override
    public int getCount() {
        return collections.size();
    }

    @Override
    public Object getItem(int position) {
        return collections.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHoldler holder;
        final Collections collection = collections.get(position);
        if (convertView == null) {
            holder = new ViewHoldler();
            convertView = mInflater.inflate(R.layout.listview_item_my_collections, null, false);
            holder.check = (CheckBox) convertView.findViewById(R.id.checkbox);
            holder.courseLogo = (ImageView) convertView.findViewById(R.id.course_order_logo);
            holder.courseName = (TextView) convertView.findViewById(R.id.course_order_name);
            holder.courseNumber = (TextView) convertView.findViewById(R.id.course_number);
            holder.courseFrom = (TextView) convertView.findViewById(R.id.course_from);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.alllayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHoldler) convertView.getTag();
        }

        // An empty release course shows the label 大荔先锋; otherwise the source line is set further
        // down.
        if (collection.getReleaseCourse().equals(""))
            holder.courseFrom.setText("大荔先锋");

        if (collections.get(position).isCanRemove()) {
            holder.check.setVisibility(View.VISIBLE);
            // The listener is replaced before setChecked below, so the programmatic check updates
            // this position's entry and not that of the position the recycled view showed before.
            holder.check.setOnCheckedChangeListener(
                    new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            if (isChecked) {
                                isCheckMap.put(position, isChecked);
                            } else {
                                isCheckMap.put(position, isChecked);
                            }
                        }
                    });
            // Positions added after construction have no entry yet and default to unchecked.
            if (isCheckMap.get(position) == null) {
                isCheckMap.put(position, false);
            }
            holder.check.setChecked((isCheckMap.get(position)));
        } else {
            holder.check.setVisibility(View.GONE);
        }

        String logoUri = collection.getCoursePhoto();
        Constants.setDefaultImageurl(mContext, holder.courseLogo, logoUri);
        holder.courseName.setText(collection.getCoursewareName());
        // A count of 12 shows 共12节.
        holder.courseNumber.setText("共" + collection.getCoursewareNumber() + "节");
        if (!collection.getReleaseCourse().equals(""))
            holder.courseFrom.setText("来源：" + collection.getReleaseCourse());
        return convertView;
    }

    /**
     * Removes from the list only, without notifying the ListView.
     */
    public void remove(int postion) {
        collections.remove(postion);
    }

    class ViewHoldler {
        CheckBox check;
        ImageView courseLogo;
        TextView courseName;
        TextView courseNumber;
        TextView courseFrom;
        RelativeLayout layout;

    }

    public Map<Integer, Boolean> getCheckMap() {
        return isCheckMap;
    }
}
