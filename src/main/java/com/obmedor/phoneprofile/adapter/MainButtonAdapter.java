package com.obmedor.phoneprofile.adapter;

import android.content.Context;

import com.obmedor.phoneprofilefree.R;

/**
 * The button grid of the main screen; its only item is Add.
 */
public class MainButtonAdapter extends EditButtonAdapter {
	public MainButtonAdapter(Context context) {
		super(context, new int[] { R.layout.button_add });
	}
}
