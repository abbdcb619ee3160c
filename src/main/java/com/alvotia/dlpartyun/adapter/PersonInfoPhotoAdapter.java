/*
 * Fills a grid with the photos a member uploaded for an activity, one image cell per
 * PersonInfoPhoto. Only each item's photo URL is used. The image view is looked up on every call
 * because no holder is kept.
 */
package com.alvotia.dlpartyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.bean.PersonInfoPhoto;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.util.List;

/**
 * Grid of the photos a member uploaded for an activity.
 */
public class PersonInfoPhotoAdapter extends BaseAdapter {

    List<PersonInfoPhoto> list;
    Context mContext;
    LayoutInflater inflater;

    public PersonInfoPhotoAdapter(List<PersonInfoPhoto> list, Context context) {
        this.list = list;
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid, so getView is not called on it.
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
        if (convertView == null) {
            // A recycled cell is reused as is; only a new cell is inflated, with a null root.
            convertView = inflater.inflate(R.layout.gridview_item_person_info_photo, null);
        }
        // The item's photo URL is passed to Constants.setDefaultImageurl for the cell's image
        // view.
        Constants.setDefaultImageurl(mContext, (ImageView) convertView.findViewById(R.id.person_info_photo),
                list.get(position).getPhotoUrl());
        return convertView;
    }
}
