/*
 * Binds a list of Audio items to rows that show each item's name without its extension. The row at
 * curPosition gets a highlight text colour and a visible music logo, and every other row is plain.
 * The caller passes the selected index to the constructor and can move it later with
 * setCurPosition.
 */
package com.alvotia.dlpartyun.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.bean.Audio;

import java.util.List;

public class AudioListsAdapter extends BaseAdapter {

	Context context;
	/**
	 * Index of the highlighted row; a value outside 0..size-1 highlights nothing.
	 */
	int curPosition = 0;
	List<Audio> audios;
	LayoutInflater mInflater;

	public AudioListsAdapter(Context context, List<Audio> audios, int position) {
		super();
		this.context = context;
		this.audios = audios;
		mInflater = LayoutInflater.from(context);
		curPosition = position;
	}

	/**
	 * Only stores the index; rows already on screen keep their old look until the list view asks
	 * getView again, for example after notifyDataSetChanged.
	 */
	public void setCurPosition(int position){
		curPosition = position ;
	}	
	
	@Override
	public int getCount() {
		return audios.size();
	}

	@Override
	public Object getItem(int position) {
		return audios.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.listview_item_audiolists, null,false);
		}
		LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.layout_root);
		TextView audioName = (TextView) convertView.findViewById(R.id.item_audio_name);
		ImageView musicLogo = (ImageView) convertView.findViewById(R.id.item_music_logo);
		// Both branches set the colour and the logo visibility because a recycled row may still
		// carry the other state.
		if(curPosition == position){
			audioName.setTextColor(Color.parseColor("#20b066"));
			musicLogo.setVisibility(View.VISIBLE);
		}else{
			musicLogo.setVisibility(View.GONE);
			audioName.setTextColor(Color.parseColor("#ffffff")) ;
		}
		// Show the item name without its file extension
		String subStr = audios.get(position).getItemName() ;
		if(subStr.contains(".")){
			// Cuts at the last dot, so "a.b.mp3" shows as "a.b" and ".mp3" shows as an empty name.
			int startIndex  = subStr.lastIndexOf(".") ;
			audioName.setText(subStr.substring(0,startIndex));
		}else{
			audioName.setText(subStr);
		}
		return convertView;
	}
	   class ViewHolder{
		   TextView audioName ;
		   TextView audioPublishTime ; 
		   LinearLayout rootView ;
	   }
	
}
