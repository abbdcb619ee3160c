/*
 * Feeds a GridView with CirclePic images and resizes both the grid and each cell from the number
 * of pictures. getView reuses rows through a ViewHolder kept in the view's tag and loads each
 * picture's url through Constants. It then picks two columns for one or two pictures or three
 * columns for three or more, sizing each image as a fraction of Constants.windowWidth and
 * windowHeight. Taps on a cell's view_images area are passed on by position to an
 * OnCircleClickListener set from outside.
 */
package com.alvotia.dlpartyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.bean.CirclePic;
import com.alvotia.dlpartyun.widget.utils.Constants;

import java.util.List;

public class MyImageAdapter extends BaseAdapter{
	
	List<CirclePic> circlePics;
	Context mContext ;
	LayoutInflater inflater ;
	/**
	 * The grid this adapter fills; getView changes its column count, so it has to be the same
	 * GridView the adapter is attached to.
	 */
	GridView picGrid;
	public OnCircleClickListener onCircleClickListener = null;
	
	
	
	public MyImageAdapter(List<CirclePic> CirclePics , Context  context , GridView picGrid){
		this.circlePics = CirclePics ;
		this.mContext = context;
		this.picGrid = picGrid;
		this.inflater = LayoutInflater.from(context);
	}
	

	public List<CirclePic> getCirclePics() {
		return circlePics;
	}


	@Override
	public int getCount() {
		// A null list gives an empty grid instead of an exception.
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
			convertView = this.inflater.inflate(R.layout.gridview_item_circles_images, null);
			holder.view_images = convertView.findViewById(R.id.view_images);
			holder.imageView = (ImageView) convertView.findViewById(R.id.item_gridview);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
			
		}
		CirclePic object = circlePics.get(position);
		Constants.setDefaultImageurl(mContext, holder.imageView, object.getPicUrl());
		// With a 1080 by 1920 window, a single picture is drawn 675 by 384 pixels; the int casts
		// drop any fraction.
		if(circlePics.size()==1){
			picGrid.setNumColumns(2);
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams((int)(Constants.windowWidth*0.625),(int)(Constants.windowHeight*0.2)));
		}
		// Two pictures each take half the width, 540 by 432 pixels on a 1080 by 1920 window.
		if(circlePics.size()==2){
			picGrid.setNumColumns(2);
			holder.imageView.setVisibility(View.VISIBLE);
			holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams((int)(Constants.windowWidth*0.5),(int)(Constants.windowHeight*0.225)));
		}
		// Three or more take a third of the width each, for example 360 by 276 pixels on a 1080 by
		// 1920 window (0.14375 × 1920 = 276).
		if(circlePics.size()>=3){
			picGrid.setNumColumns(3);
			holder.imageView.setLayoutParams(new RelativeLayout.LayoutParams((int)(Constants.windowWidth*0.3333333333333333),(int)(Constants.windowHeight*0.14375)));
		}
		// A new listener is attached on every bind so that a reused cell reports its current
		// position; the null check lets the grid run with no listener set.
		holder.view_images.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(onCircleClickListener!=null){
					onCircleClickListener.onCircleClick(position);
				}
			}
		});
	
		return convertView;
	}
	
	
	class ViewHolder{
		ImageView imageView;
		   View view_images;
	}
	
		
	public void setOnCircleClickListener(OnCircleClickListener onCircleClickListener) {
	   this.onCircleClickListener = onCircleClickListener;
	}

	/**
	 * Receives the zero-based index of the tapped picture in circlePics.
	 */
	public interface OnCircleClickListener{
		public void onCircleClick(int position);
	}


}
