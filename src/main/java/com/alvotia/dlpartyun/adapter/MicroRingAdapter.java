/*
 * Shows a list of MicroRing entries as text rows. Each row is labelled with its name and, when
 * present, its member number in parentheses. Child views are looked up once per inflated row and
 * kept in a ViewHolder tag for recycled rows.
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
import com.alvotia.dlpartyun.bean.MicroRing;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.List;

public class MicroRingAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Context mContext;
	List<MicroRing> microList;

	public MicroRingAdapter(Context mContext, List<MicroRing> microList) {
		super();
		this.mContext = mContext;
		this.microList = microList;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list draws no rows.
		return microList != null ? microList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this assumes a non-null list.
		return microList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_item_microring,
					null);

			holder.micro_item_iv = (ImageView) convertView
					.findViewById(R.id.micro_item_iv);
			holder.micro_item_tv = (TextView) convertView
					.findViewById(R.id.micro_item_tv);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		String number = microList.get(position).getMemberNumber();
		// An empty or missing number leaves just the name. Otherwise, name X with number 12
		// displays as X(12).
		if(StringHelper.isNullOrEmpty(number)){
			holder.micro_item_tv.setText(microList.get(position).getMicroName());
		}else{
			holder.micro_item_tv.setText(microList.get(position).getMicroName()+"(" + number+")");
		}
		

		return convertView;
	}

	/**
	 * Caches a row's image and text views so that recycled rows skip findViewById.
	 */
	class ViewHolder {
		ImageView micro_item_iv;
		TextView micro_item_tv;
	}

}
