/*
 * Shows DaPicture images in a grid of square cells, in two modes chosen by isDelmember. When it is
 * "1", each tap toggles the picture's id in mSelectedPicId, updates the select marker and hands
 * the whole selection to an OnRingSelectedListener. Otherwise a tap is passed on by position to an
 * OnMItemClickListener. getView redraws the marker from mSelectedPicId, so a selection survives
 * scrolling and row reuse, and clearmSelectedPicId empties it.
 */
package com.alvotia.dlpartyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.bean.DaPicture;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class PicImageAdapter extends BaseAdapter{

	List<DaPicture> circlePics;
	Context context;
	LayoutInflater layoutInflater;
	/**
	 * Holds picture ids, not positions; an id is added only when it is not already present, so
	 * each id appears at most once.
	 */
	public List<String> mSelectedPicId = new ArrayList<String>();
	public OnRingSelectedListener onRingSelectedListener;
	public OnMItemClickListener onmItemClickListener;
	/**
	 * Any value other than "1" keeps the plain tap mode.
	 */
	String isDelmember = "0";
	
	public PicImageAdapter(Context context ,List<DaPicture> list){
		this.context = context ;
		this.circlePics = list ;
		layoutInflater = LayoutInflater.from(context);
	}
	
	public void setCirclePics(List<DaPicture> circlePics) {
		this.circlePics = circlePics;
	}
	
	public void setIsDelmember(String isDelmember) {
		this.isDelmember = isDelmember;
	}
	
	public void clearmSelectedPicId(){
		
		this.mSelectedPicId.clear();
		
	}

	@Override
	public int getCount() {
		// A null list gives an empty grid.
		return circlePics != null ? circlePics.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return circlePics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = this.layoutInflater.inflate(R.layout.item_pic_gridview_images, null);
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_gridview);
			holder.pic_btn_select=(ImageView)convertView.findViewById(R.id.pic_btn_select);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		String logoUri = circlePics.get(position).getPicUrl();
		Constants.setCircleImageUrl(context, holder.imageView, logoUri);
		
		holder.imageView.setVisibility(View.VISIBLE);
		// Both sides come from windowWidth, so each cell is a square half the window wide, for
		// example 540 by 540 pixels on a 1080-pixel-wide window.
		holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams((int)(Constants.windowWidth*0.5),(int)(Constants.windowWidth*0.5)));
		if("1".equals(isDelmember)){
			holder.pic_btn_select.setVisibility(View.VISIBLE);
			// A new listener bound to this position and holder replaces whatever the reused view
			// carried.
			holder.imageView.setOnClickListener(new MyOnClickListener(position, holder));
			// The marker is set both ways because a reused view may still show another picture's
			// selection.
			if(mSelectedPicId.contains(circlePics.get(position).getPicId())){
				holder.pic_btn_select.setSelected(true);
			}else{
				holder.pic_btn_select.setSelected(false);
			}
		}else{
			// Hiding the marker and swapping the listener lets the same view move between modes
			// after setIsDelmember and a redraw.
			holder.pic_btn_select.setVisibility(View.GONE);
			holder.imageView.setOnClickListener(new MyOnItemClickListener(position));
		}
		
		return convertView;
		
	}
	
class MyOnClickListener implements View.OnClickListener {

		
		int group ;
		ViewHolder holder;
		public MyOnClickListener(int group,ViewHolder holder) {
			this.group = group;
			this.holder = holder;
		}

		@Override
		public void onClick(View arg0) {
			// Toggles membership: an id already in the list is removed and its marker cleared,
			// otherwise it is appended and marked.
			if(mSelectedPicId.contains(circlePics.get(group).getPicId())){
				mSelectedPicId.remove(circlePics.get(group).getPicId());
				holder.pic_btn_select.setSelected(false);
			}else{
				mSelectedPicId.add(circlePics.get(group).getPicId());
				holder.pic_btn_select.setSelected(true);
			}
			// Hands over the adapter's own list after the toggle, so the caller sees later toggles
			// through the same reference.
			onRingSelectedListener.RingClick(mSelectedPicId);
		}
		
	}
	
	class MyOnItemClickListener implements View.OnClickListener {

		
		int position ;
		public MyOnItemClickListener(int position) {
			this.position = position;

		}

		@Override
		public void onClick(View arg0) {
			// The null check lets the grid work with no item listener set.
			if(onmItemClickListener!=null){
				onmItemClickListener.OnitemClick(position);
			}
		}
		
	}
	

class ViewHolder{
	ImageView imageView;
	ImageView pic_btn_select;
}
	

public interface OnRingSelectedListener {
    void RingClick(List<String> mSelectedId);
}

public void setOnRingSelectedListener(
		OnRingSelectedListener onRingSelectedListener) {
	this.onRingSelectedListener = onRingSelectedListener;
}
	
	
public interface OnMItemClickListener {
    void OnitemClick(int position);
}

public void setOnMItemClickListener(
		OnMItemClickListener onmItemClickListener) {
	this.onmItemClickListener = onmItemClickListener;
}

}
