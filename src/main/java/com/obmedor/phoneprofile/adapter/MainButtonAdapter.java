package com.obmedor.phoneprofile.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obmedor.phoneprofilefree.R;

/**
 * The button grid of the main screen; its only item is Add.
 */
public class MainButtonAdapter extends BaseAdapter {
	private LayoutInflater inflater = null;

	public MainButtonAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.button_add, parent, false);
		}
		return convertView;
	}
}
