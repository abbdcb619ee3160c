/*
 * Fills a grid of BranchStyle items, each showing the style's party picture in one of two image
 * slots. A style with a non-empty picture list uses the photo_icon slot inside view_photo_icon,
 * any other style uses the photo_icon_alone slot, and the unused container is hidden. The list can
 * be swapped with setList, and a null list shows no cells.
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
import com.alvotia.dlpartyun.bean.BranchStyle;
import com.alvotia.dlpartyun.bean.DaPicture;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.util.List;

public class BranchMoreStyleAdapter extends BaseAdapter {
	List<BranchStyle> list ; 
	Context mContext ;
	LayoutInflater	inflater ; 

	public BranchMoreStyleAdapter(List<BranchStyle> l,Context context ){
		list = l ;
		mContext = context ;
		inflater = LayoutInflater.from(mContext);

	}

	/**
	 * Only replaces the reference; the grid shows the new data once the caller calls
	 * notifyDataSetChanged.
	 */
	public void setList(List<BranchStyle> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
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
		ViewHolder holder = null; 
		// Views are looked up once per inflated cell and kept in a ViewHolder tag, so a recycled
		// cell reuses them without calling findViewById again.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.gridview_item_review_party, null);
			holder.photo_icon = (ImageView) convertView.findViewById(R.id.photo_icon);
			holder.photo_title = (TextView) convertView.findViewById(R.id.photo_title);
			holder.view_photo_icon = (View)convertView.findViewById(R.id.view_photo_icon);
			holder.view_photo_icon_alone = (View)convertView.findViewById(R.id.view_photo_icon_alone);
			holder.photo_icon_alone = (ImageView) convertView.findViewById(R.id.photo_icon_alone);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BranchStyle object = list.get(position);
		
		List<DaPicture> pictureList = object.getPictureList();
		
		// The title is hidden for every cell, so the layout's title view never shows in this grid.
		holder.photo_title.setVisibility(View.GONE) ;
		// Both branches set the visibility of both containers, since a recycled cell may come from
		// a style of the other kind; in both cases the image URL is getPartyStylePic, not an entry
		// of the picture list.
		if(pictureList != null && pictureList.size() > 0 ){
			holder.view_photo_icon.setVisibility(View.VISIBLE) ;
			holder.view_photo_icon_alone.setVisibility(View.GONE) ;
			
			Constants.setDefaultImageurl(mContext,holder.photo_icon,object.getPartyStylePic());
		}else{
			holder.view_photo_icon.setVisibility(View.GONE) ;
			holder.view_photo_icon_alone.setVisibility(View.VISIBLE) ;
			Constants.setDefaultImageurl(mContext,holder.photo_icon_alone,object.getPartyStylePic());
		}


		return convertView;
	}
	class ViewHolder {
		ImageView photo_icon ;
		TextView photo_title ; 
		
		View view_photo_icon ;
		View view_photo_icon_alone ; 
		ImageView photo_icon_alone ; 
	}
}
