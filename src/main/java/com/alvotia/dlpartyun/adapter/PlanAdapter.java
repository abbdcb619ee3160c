/*
 * Binds study plans to rows showing the name, the description, the due date and a progress line.
 * The row's four text views are cached in a ViewHolder tag. The progress line depends on the
 * expired flag: it reads 已过期 for an expired plan and otherwise shows the completion percentage. A
 * null list counts as empty.
 */
package com.alvotia.dlpartyun.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvotia.dlpartyun.R;
import com.alvotia.dlpartyun.bean.Plan;

import java.util.List;

/**
 * Study-plan rows with name, description, due date and degree of completion; an expired plan
 * (planIsDueto "1") says so instead of its degree.
 */
public class PlanAdapter extends BaseAdapter{
	List<Plan> list ;
	Context mContext ;
	LayoutInflater	inflater ;

	public PlanAdapter(List<Plan> l,Context context ){
		list = l ;
		mContext = context ;
		inflater = LayoutInflater.from(mContext);
	}

	/**
	 * Swaps the list only; notifyDataSetChanged must follow.
	 */
	public void setList(List<Plan> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is not asked for one.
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
			// A null root drops the row root's layout_ attributes when the row is inflated.
			convertView = inflater.inflate(R.layout.listview_item_plan, null);
			holder.planName = (TextView) convertView.findViewById(R.id.plan_item_name);
			holder.planDescribe = (TextView) convertView.findViewById(R.id.plan_item_describe);
			holder.planTime = (TextView) convertView.findViewById(R.id.plan_item_time);
			holder.planDegree = (TextView) convertView.findViewById(R.id.plan_item_degree);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Plan object = list.get(position);
		holder.planName.setText(object.getPlanName());
		holder.planDescribe.setText(object.getPlanDescribe());
		// The due time is shown after the prefix 截止：, so 2024-06-30 would read 截止：2024-06-30.
		holder.planTime.setText("截止："+object.getPlanDuetoTime());
		// Only the exact string "1" counts as expired. Calling equals on the literal keeps a null
		// flag from throwing, and null falls to the else branch.
		if("1".equals(object.getPlanIsDueto())){//已过期
			holder.planDegree.setText("已过期");
		}else {
			// The degree string is placed between 完成 and %, so a degree of "40" shows 完成40%, and a
			// null degree would show 完成null%.
			holder.planDegree.setText("完成"+object.getPlanDegree()+"%");
		}
		return convertView;
	}
	class ViewHolder{
		TextView planName ;
		TextView planDescribe ;
		TextView planTime ;
		TextView planDegree ;
	}
}
