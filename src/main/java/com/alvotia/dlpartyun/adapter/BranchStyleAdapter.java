package com.alvotia.dlpartyun.adapter;

import android.content.Context;

import com.alvotia.dlpartyun.bean.BranchStyle;

import java.util.List;

/**
 * The style grid of the branch tab: the same cells as BranchMoreStyleAdapter, whose near twin it is.
 * The mode ("0" on the branch tab) changes nothing in the cells.
 */
public class BranchStyleAdapter extends BranchMoreStyleAdapter {

	public BranchStyleAdapter(List<BranchStyle> l, Context context, String mode) {
		super(l, context);
	}
}
