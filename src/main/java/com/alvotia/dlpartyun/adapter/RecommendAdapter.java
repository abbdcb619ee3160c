/*
 * Lists Recommend items with a title, a labelled publish time and a body. Depending on its length,
 * the body is shown in full, clipped to three lines with an expand toggle, or hidden. getView
 * reuses rows through a ViewHolder and resets the text settings a row may still hold from an
 * earlier item. A lookOnClickListener for each row flips the clipped body between three lines and
 * full height and switches the toggle label.
 */
package com.alvotia.dlpartyun.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.bean.Recommend;

import java.util.List;

public class RecommendAdapter extends BaseAdapter{
	
	List<Recommend> list ;
	Context mContext ;
	LayoutInflater inflater ;
	
	public RecommendAdapter(List<Recommend> list , Context context){
		this.list = list ;
		this.mContext = context;
		this.inflater = LayoutInflater.from(context);
	}
	
	public void setList(List<Recommend> list) {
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
		if(convertView == null)
		{
			holder = new ViewHolder();
			convertView = this.inflater.inflate(R.layout.listview_item_recommend, null);
			holder.tv_recommend_title = (TextView) convertView.findViewById(R.id.tv_recommend_title);
			holder.tv_recommend_time = (TextView) convertView.findViewById(R.id.tv_recommend_time);
			holder.tv_recommend_content = (TextView) convertView.findViewById(R.id.tv_recommend_content);
			holder.lookMoreText = (TextView) convertView.findViewById(R.id.recommend_look_more);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		Recommend object = list.get(position);
		holder.tv_recommend_title.setText(object.getRecommendTitle());
		holder.tv_recommend_time.setText("发布时间："+object.getRecommendTime());
		String content = object.getRecommendContent();
		// Three separate cases by length: 1 to 139 characters shows the whole body, 140 or more
		// clips it, and 0 hides both body and toggle.
		if(content.length()<140&&content.length()>0){
			holder.lookMoreText.setVisibility(View.GONE);
			holder.tv_recommend_content.setVisibility(View.VISIBLE);
			// A recycled row may still carry a long text's three-line clip.
			holder.tv_recommend_content.setEllipsize(null);
			holder.tv_recommend_content.setMinLines(0);
			holder.tv_recommend_content.setMaxLines(Integer.MAX_VALUE);
			holder.tv_recommend_content.setText(content);
		}else if(content.length()>=140){
			// The toggle label starts in its expand state here, matching the new listener, whose
			// flag starts false.
			holder.lookMoreText.setText("查看全文");
			holder.tv_recommend_content.setEllipsize(TextUtils.TruncateAt.END);
			holder.lookMoreText.setVisibility(View.VISIBLE);
			holder.tv_recommend_content.setVisibility(View.VISIBLE);
			// setLines(3) fixes the height at three lines, so with the end ellipsis a
			// 200-character body shows only what fits in three lines.
			holder.tv_recommend_content.setLines(3);
			holder.tv_recommend_content.setText(content);
			// A new listener on each bind starts collapsed, so a reused row never carries an
			// expanded state over from the previous item.
			holder.lookMoreText
					.setOnClickListener(new lookOnClickListener(holder,position));
		}else if(content.length()==0){
			// Only the body and toggle are hidden; title and time still show, and a later short or
			// long item makes the body visible again.
			holder.tv_recommend_content.setVisibility(View.GONE);
			holder.lookMoreText.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	
	class ViewHolder{
		TextView tv_recommend_title;
		TextView tv_recommend_time;
		TextView tv_recommend_content;
		TextView lookMoreText;
	}
	
	
	private class lookOnClickListener implements View.OnClickListener {

		ViewHolder holder;
		/**
		 * False while collapsed; each tap inverts it.
		 */
		boolean fag = false;

		public lookOnClickListener(ViewHolder holder,int position) {
			this.holder = holder;
		}

		@Override
		public void onClick(View arg0) {
			if(!fag){
				// Clearing the ellipsis and single-line mode lets the text grow to its full
				// height.
				holder.tv_recommend_content.setEllipsize(null);
				holder.tv_recommend_content.setSingleLine(false);
				holder.lookMoreText.setText("收起");
				fag = true;
			}else{
				// Collapsing restores the same three-line clip that getView sets.
				holder.tv_recommend_content.setEllipsize(TextUtils.TruncateAt.END);
				holder.tv_recommend_content.setLines(3);
				holder.lookMoreText.setText("查看全文");
				fag = false;
			}
		}

	}

}
