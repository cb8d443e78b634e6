/*
 * Composite picker inflated from picker_number: two buttons step an integer held in mCurrent, and
 * the text view shows it as a displayed label, through the formatter, or as plain digits. A click
 * steps once through changeCurrent, which wraps and calls the listener. A long click sets one
 * direction flag and posts mRunnable, which reposts itself on the UI handler until touch up or
 * cancel, disabling, or another long click clears the flags and removes it. setCurrent and
 * setRange change the value without calling the listener.
 */
package com.obmedor.phoneprofile.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmedor.phoneprofilefree.R;

/**
 * A value between two bounds with increment and decrement buttons. Stepping wraps around at
 * either end, and holding a button keeps stepping every speed milliseconds.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener,
		View.OnLongClickListener, View.OnTouchListener {

	public interface OnChangedListener {
		void onChanged(NumberPicker picker, int oldVal, int newVal);
	}

	public interface Formatter {
		String toString(int value);
	}

	public static final NumberPicker.Formatter TWO_DIGIT_FORMATTER = new NumberPicker.Formatter() {
		public String toString(int value) {
			return String.format("%02d", value);
		}
	};

	private final Handler mHandler;
	/**
	 * Each tick steps one unit and reposts itself after mSpeed ms; once stopRepeat has cleared
	 * both flags a pending tick does nothing and is not reposted, so the repeat ends.
	 */
	private final Runnable mRunnable = new Runnable() {
		public void run() {
			if (mIncrement) {
				changeCurrent(mCurrent + 1);
				mHandler.postDelayed(this, mSpeed);
			} else if (mDecrement) {
				changeCurrent(mCurrent - 1);
				mHandler.postDelayed(this, mSpeed);
			}
		}
	};

	private final View mIncrementButton;
	private final View mDecrementButton;
	private final TextView mText;

	private String[] mDisplayedValues = null;
	private int mStart = 0;
	private int mEnd = 0;
	private int mCurrent = 0;
	/**
	 * The first repeated step runs at once when the long click posts mRunnable; each further step
	 * waits this many milliseconds.
	 */
	private long mSpeed = 300;
	private boolean mIncrement = false;
	private boolean mDecrement = false;

	private Formatter mFormatter = null;
	private OnChangedListener mListener = null;

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);

		LayoutInflater inflater =
				(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.picker_number, this, true);

		mHandler = new Handler();

		mIncrementButton = findViewById(R.id.increment);
		mIncrementButton.setOnClickListener(this);
		mIncrementButton.setOnLongClickListener(this);
		mIncrementButton.setOnTouchListener(this);

		mDecrementButton = findViewById(R.id.decrement);
		mDecrementButton.setOnClickListener(this);
		mDecrementButton.setOnLongClickListener(this);
		mDecrementButton.setOnTouchListener(this);

		mText = (TextView) findViewById(R.id.timepicker_input);

		// Pushes a disabled state already set on this view down to the two buttons and the text
		// view through the override below.
		if (!isEnabled()) {
			setEnabled(false);
		}
		updateView();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		mIncrementButton.setEnabled(enabled);
		mDecrementButton.setEnabled(enabled);
		mText.setEnabled(enabled);
		if (!enabled) {
			stopRepeat();
		}
	}

	public void setOnChangeListener(OnChangedListener listener) {
		mListener = listener;
	}

	public void setFormatter(Formatter formatter) {
		mFormatter = formatter;
		updateView();
	}

	public void setSpeed(long speed) {
		mSpeed = speed;
	}

	public void setRange(int start, int end) {
		setRange(start, end, null);
	}

	/**
	 * displayedValues, when given, labels start..end in order instead of the numbers.
	 */
	public void setRange(int start, int end, String[] displayedValues) {
		mDisplayedValues = displayedValues;
		mStart = start;
		mEnd = end;
		// A current value outside the new range snaps to start and one inside is kept: current 30
		// with setRange(0, 23) becomes 0.
		if (mCurrent < start || mCurrent > end) {
			mCurrent = start;
		}
		updateView();
	}

	/**
	 * Sets the value without calling the listener.
	 */
	public void setCurrent(int current) {
		// No bounds check: a value outside start..end is stored and shown as a number, and the
		// next step from it wraps, e.g. 30 in 0..23 steps up to 31 and becomes 0.
		mCurrent = current;
		updateView();
	}

	public int getCurrent() {
		return mCurrent;
	}

	public void onClick(View v) {
		mText.clearFocus();
		if (v == mIncrementButton) {
			changeCurrent(mCurrent + 1);
		} else if (v == mDecrementButton) {
			changeCurrent(mCurrent - 1);
		}
	}

	public boolean onLongClick(View v) {
		mText.clearFocus();
		// Clears any repeat already running, so only one direction flag is set and mRunnable is
		// never queued twice.
		stopRepeat();
		if (v == mIncrementButton) {
			mIncrement = true;
		} else if (v == mDecrementButton) {
			mDecrement = true;
		}
		mHandler.post(mRunnable);
		return true;
	}

	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			stopRepeat();
		}
		// Returns false so the event is not consumed and the button's own click and long-click
		// handling still run.
		return false;
	}

	private void stopRepeat() {
		mIncrement = false;
		mDecrement = false;
		mHandler.removeCallbacks(mRunnable);
	}

	private void changeCurrent(int current) {
		// Wraps at either end: with range 0..59, 60 becomes 0 and -1 becomes 59.
		if (current > mEnd) {
			current = mStart;
		} else if (current < mStart) {
			current = mEnd;
		}
		int previous = mCurrent;
		mCurrent = current;
		updateView();
		// The listener fires even when the value does not change, e.g. in range 5..5 a step gives
		// 6, wraps back to 5, and reports 5 to 5.
		if (mListener != null) {
			mListener.onChanged(this, previous, mCurrent);
		}
	}

	private String formatNumber(int value) {
		return mFormatter != null ? mFormatter.toString(value) : String.valueOf(value);
	}

	private void updateView() {
		// Labels are indexed from start: with start 1 and labels Jan, Feb, current 2 shows Feb; an
		// index outside the array falls back to the number.
		int index = mCurrent - mStart;
		if (mDisplayedValues != null && index >= 0 && index < mDisplayedValues.length) {
			mText.setText(mDisplayedValues[index]);
		} else {
			mText.setText(formatNumber(mCurrent));
		}
	}
}
