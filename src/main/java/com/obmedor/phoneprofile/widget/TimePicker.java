/*
 * Compound time widget made of an hour picker and a minute picker inflated from a layout. setTime
 * loads a packed hour-minute integer into both pickers. Each picker's change listener receives
 * this widget, and an outside OnTimeChangedListener can be stored with setListener.
 */
package com.obmedor.phoneprofile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.obmedor.phoneprofilefree.R;

public class TimePicker extends FrameLayout {
	private final NumberPicker hourPicker;
	private final NumberPicker minutePicker;
	/**
	 * Stays null until setListener is called.
	 */
	OnTimeChangedListener listener = null;

	/**
	 * Last values loaded by setTime, both zero before the first call.
	 */
	int hour = 0;
	int minute = 0;

	public TimePicker(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching the layout to this widget lets the pickers be found by id just below.
		inflater.inflate(R.layout.picker_time, this, true);

		hourPicker = (NumberPicker) findViewById(R.id.hour);
		hourPicker.setFormatter(NumberPicker.DEFAULT_FORMATTER);
		hourPicker.setSpeed(100L);
		hourPicker.setMaxValue(23);
		hourPicker.setDigits(2);
		hourPicker
				.setOnChangeListener(new HourChangeListener(this));
		minutePicker = (NumberPicker) findViewById(R.id.minute);
		minutePicker.setFormatter(NumberPicker.DEFAULT_FORMATTER);
		minutePicker.setSpeed(100L);
		minutePicker.setMaxValue(59);
		minutePicker.setDigits(2);
		minutePicker
				.setOnChangeListener(new MinuteChangeListener(
						this));
		// set the enabled state
		if (!isEnabled()) {
			setEnabled(false);
		}

	}

	public final void setTime(int time) {
		// The time is packed as hour times 100 plus minute, so 1745 gives hour 17 and minute 45.
		hour = (time / 100) % 60;
		minute = (time % 100) % 60;
		hourPicker.setCurrent(hour);
		minutePicker.setCurrent(minute);
	}

	public final void setListener(OnTimeChangedListener onTimeChangedListener) {
		listener = onTimeChangedListener;
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		hourPicker.setEnabled(enabled);
		minutePicker.setEnabled(enabled);
	}
	
}
