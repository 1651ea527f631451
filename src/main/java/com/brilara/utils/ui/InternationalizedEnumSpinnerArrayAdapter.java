/*
 * Lets the base ArrayAdapter inflate and recycle the standard spinner rows, then replaces each
 * row's text with the string resource of the item at that position. The same happens for the
 * closed spinner and for its drop-down.
 */
package com.brilara.utils.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brilara.utils.interfaces.InternationalizedClass;

/**
 * Spinner adapter over enum values that shows each value by its localized label; the items stay
 * the values themselves, so getSelectedItem gives the value and positions follow the array order.
 */
public class InternationalizedEnumSpinnerArrayAdapter<T extends InternationalizedClass> extends ArrayAdapter<T> {
	/**
	 * Resolves each item's string id into text.
	 */
	private Context context;

	public InternationalizedEnumSpinnerArrayAdapter(Context context, T[] objects) {
		super(context, android.R.layout.simple_spinner_item, objects);
		this.context = context;
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return setLabel(position, super.getView(position, convertView, parent));
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return setLabel(position, super.getDropDownView(position, convertView, parent));
	}

	/**
	 * The cast holds because the root view of both android layouts is a TextView.
	 */
	private View setLabel(int position, View view) {
		((TextView) view).setText(context.getString(getItem(position).getStringId()));
		return view;
	}
}
