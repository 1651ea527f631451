/*
 * ArrayAdapter that keeps the normal selected-item view but colours each drop-down row's text
 * white, using the context saved by both constructors.
 */
package com.brilara.utils.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Array adapter with white font color.
 * 
 */
public class WhiteTextArrayAdapter<T> extends ArrayAdapter<T> {
	private Context context;
	
	public WhiteTextArrayAdapter(Context context, int resource, T[] objects) {
		super(context, resource, objects);
		this.context = context;
	}
	
	public WhiteTextArrayAdapter(Context context, int resource, List<T> objects) {
		super(context, resource, objects);
		this.context = context;
	}
	
	@Override
	public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
		// The cast requires the drop-down layout's root to be a TextView; any other root throws
		// ClassCastException. The colour is applied again on every call because recycled rows come
		// back through cnvtView.
		TextView view = (TextView) super.getDropDownView(position, cnvtView, prnt);
		if (view != null && context != null) {
			view.setTextColor(context.getResources().getColor(android.R.color.white));
		}
		return view;
	}
}
