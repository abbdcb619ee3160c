/*
 * Lists FileBean entries as rows with the file name, a line giving size and upload time, and an
 * icon chosen by the file type string. Row views are found once per inflated row and cached in a
 * ViewHolder tag. setList replaces the data without notifying the list view.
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
import com.alvotia.dlpartyun.bean.FileBean;
import com.alvotia.dlpartyun.widget.utils.StringHelper;
import com.alvotia.dlpartyun.widget.utils.StringUtils;

import java.util.List;

public class DataSubAdapter extends BaseAdapter {
	List<FileBean> list ; 
	Context mContext ;
	LayoutInflater	inflater ; 
	
	public DataSubAdapter(List<FileBean> l,Context context ){
		list = l ;
		mContext = context ;
		inflater = LayoutInflater.from(mContext);
	}
	
	public void setList(List<FileBean> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is not asked for any row until a list is set.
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_item_data_sub, null);
			holder.name = (TextView) convertView.findViewById(R.id.phone_item_name);
			holder.phone = (TextView) convertView.findViewById(R.id.phone_item_number);
			holder.phone_item_iv = (ImageView) convertView.findViewById(R.id.phone_item_iv);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		FileBean object = list.get(position);
		String type = object.getFileType() ;
		
		holder.name.setText(object.getFilesName());
		// An empty size blanks the whole line, upload time included. Otherwise StringUtils.toMb
		// formats the size, and four spaces separate it from the upload time.
		holder.phone.setText(StringHelper.isNullOrEmpty(object.getFileSize())?"":(StringUtils.toMb(object.getFileSize())+"    "+object.getUploadTime()));
		
		// The type must equal one of six lowercase strings exactly, so "DOC" or "docx" match
		// none and show the layout's default txt icon.
		if("doc".equals(type)){
			holder.phone_item_iv.setImageResource(R.drawable.doc);
		}else if("xls".equals(type)){
			holder.phone_item_iv.setImageResource(R.drawable.xls);
		}else if("ppt".equals(type)){
			holder.phone_item_iv.setImageResource(R.drawable.ppt);
		}else if("pdf".equals(type)){
			holder.phone_item_iv.setImageResource(R.drawable.pdf);
		}else if("txt".equals(type)){
			holder.phone_item_iv.setImageResource(R.drawable.txt);
		}else if("html".equals(type)){
			holder.phone_item_iv.setImageResource(R.drawable.html);
		}else{
			// A null type also lands here, since equals on the literal returns false; setting the
			// icon in every branch keeps a recycled row from showing the previous file's icon.
			holder.phone_item_iv.setImageResource(R.drawable.txt);
		}
		
		return convertView;
	}
	class ViewHolder{
		TextView name ; 
		TextView phone ;
		ImageView phone_item_iv ; 
	}
	
}
