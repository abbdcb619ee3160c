/*
 * Renders circle comments as single text lines, either "sender：comment" or "sender 回复
 * receiver：comment". Names that pass StringHelper.isPhoneCDMAValid are masked, and the names are
 * coloured with ForegroundColorSpan. A click on a row's view_comment area goes to the registered
 * OnCircleClickListener with that row's position.
 */
package com.alvotia.dlpartyun.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.bean.CircleComments;
import com.alvotia.dlpartyun.widget.utils.StringHelper;

import java.util.List;

public class CircleCommentListAdapter extends BaseAdapter {
	List<CircleComments> list ;
	Context mContext ;
	LayoutInflater inflater;
	/**
	 * Takes the place of the four characters at indices 3 to 6 of a name that passes the phone
	 * check.
	 */
	String secretStr = "****" ;
	
	
	/**
	 * Stays null until setOnCircleClickListener is called, and clicks are ignored while it is
	 * null.
	 */
	public OnCircleClickListener onCircleClickListener = null ;
	
	public  CircleCommentListAdapter(List<CircleComments> list,Context context){
		this.list  = list;
		this.mContext = context ;
		inflater = LayoutInflater.from(mContext);
	}
	
	public void setList(List<CircleComments> list) {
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null ;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.listview_item_circle_comment, null);
			holder.view_comment = convertView.findViewById(R.id.view_comment);
			holder.content = (TextView) convertView.findViewById(R.id.replys_content);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		CircleComments comment  = list.get(position) ;
		// A toUserId equal to the empty string marks a plain comment rather than a reply; the id
		// must not be null, because calling equals on null throws NullPointerException.
		if(comment.getToUserId().equals("")){
			// Mask the middle digits when the name is a phone number
			String strName = comment.getFromUserName() ; 
			if(StringHelper.isPhoneCDMAValid(strName)){
				// Example: "12345678901" becomes "123****8901", keeping characters 0 to 2 and 7 to
				// 10.
				strName = strName.substring(0,3)+secretStr+strName.substring(7,11);
			} 
			holder.content.setText(strName+"："+comment.getFromComment());
			// The span ends at the first full-width colon, so it covers exactly the sender name as
			// long as that name has no such colon of its own.
			int index = holder.content.getText().toString().indexOf("：");
			SpannableStringBuilder nick = 
					new SpannableStringBuilder(holder.content.getText().toString());
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#576b95"));
			
			nick.setSpan(redSpan, 0, index,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.content.setText(nick);
		}else{
			String fromUserName = comment.getFromUserName() ; 
			String toUserName = comment.getToUserName() ; 
			
			if(StringHelper.isPhoneCDMAValid(fromUserName)){
				fromUserName = fromUserName.substring(0,3)+secretStr+fromUserName.substring(7,11);
			} 
			if(StringHelper.isPhoneCDMAValid(toUserName)){
				toUserName = toUserName.substring(0,3)+secretStr+toUserName.substring(7,11);
			} 
			holder.content.setText(fromUserName+" 回复 "+toUserName+"："+comment.getFromComment());
			
			// index is the first space, which comes right after the sender name when that name has
			// no space; index+3 steps over that space and the two reply characters. Example: "Li
			// 回复 Wang：hi" gives index 2 and index02 10, so span 0..2 colours "Li" and span 5..10
			// colours " Wang", including the space before it.
			int index = holder.content.getText().toString().indexOf(" ");
			int index02 = holder.content.getText().toString().indexOf("：");
			
			SpannableStringBuilder nick = 
					new SpannableStringBuilder(holder.content.getText().toString());
			
			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#576b95"));
			
			ForegroundColorSpan redSpan02 = new ForegroundColorSpan(Color.parseColor("#576b95"));
			nick.setSpan(redSpan, 0, index,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			nick.setSpan(redSpan02, index+3, index02,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.content.setText(nick);
		}
		// A new listener is set on every bind, so a recycled row reports its current position and
		// not the one it was first built for.
		holder.view_comment.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(onCircleClickListener != null){
					onCircleClickListener.onCircleClick(position);
				}
				
			}
		});
		
		return convertView;
	}
	
	public void setOnCircleClickListener(OnCircleClickListener onCircleClickListener){
		this.onCircleClickListener = onCircleClickListener ;
	}
	
	public interface OnCircleClickListener{
		void onCircleClick(int postion);
	}
	class ViewHolder{
		View view_comment ;
		TextView content ; 
	}
}
