package com.obmedor.phoneprofile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obmedor.phoneprofilefree.R;

/**
 * The button grid of the editors: Back at position 0, then Save, or Next when type is 1.
 */
public class EditButtonAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;
	private int[] layouts = null;

	public EditButtonAdapter(Context context) {
		this(context, 0);
	}

	public EditButtonAdapter(Context context, int type) {
		this(context, type == 1 ? new int[] { R.layout.button_back, R.layout.button_next }
				: new int[] { R.layout.button_back, R.layout.button_save });
	}

	/** One grid item for each layout, in that order. */
	protected EditButtonAdapter(Context context, int[] layouts) {
		inflater = LayoutInflater.from(context);
		this.layouts = layouts;
	}

	@Override
	public int getCount() {
		return layouts.length;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// Each position has its own layout, so a recycled view is only handed back to its own position.
	@Override
	public int getViewTypeCount() {
		return layouts.length;
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(layouts[position], parent, false);
		}
		return convertView;
	}
}
