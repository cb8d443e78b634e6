package com.obmedor.phoneprofile.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.obmedor.phoneprofilefree.R;

/**
 * A widget for picking a longitude or latitude as degrees, minutes,
 * seconds and direction.
 */
public class LocalPicker extends FrameLayout {
	
    public static final int Type_Lon = 0;
    public static final int Type_Lat = 1;

    // state
    
    private double mLocal = 0;
    private int mDegree = 0;
    private int mMinute = 0;
    private int mSecond = 0;
    private int mDirection = 0;
    
    // ui components
    private final NumberPicker degreePicker;
    private final NumberPicker minutePicker;
    private final NumberPicker secondPicker;
    private final NumberPicker directionPicker;

    // callbacks
    private OnLocalChangedListener mOnLocalChangedListener;

    /**
     * The callback interface used to indicate the location has been adjusted.
     */
    public interface OnLocalChangedListener {

        /**
         * @param picker The view associated with this listener.
         * @param degree The current degrees.
         * @param minute The current minutes.
         * @param second The current seconds.
         * @param direction The current direction index.
         */
    	void onLocalChanged(LocalPicker picker, int degree, int minute, int second, int direction);
    }

    /**
     * @param context the application's context.
     */
    public LocalPicker(Context context) {
        this(context, null);
    }

    /**
     * @param context The application's context.
     * @param attrs a collection of attributes.
     */
    public LocalPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * @param context The application's context.
     * @param attrs a collection of attributes.
     * @param defStyle The default style to apply to this view. If 0, no style
     *        will be applied (beyond what is included in the theme). This may
     *        either be an attribute resource, whose value will be retrieved
     *        from the current theme, or an explicit style resource.
     */
    public LocalPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.picker_local, this, true);

        degreePicker = (NumberPicker) findViewById(R.id.degree);
        degreePicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
        degreePicker.setSpeed(100);
        // The range covers longitude. Latitude values above 90 are not rejected here.
        degreePicker.setRange(0, 180);
        degreePicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
            public void onChanged(NumberPicker spinner, int oldVal, int newVal) {
                mDegree = newVal;
                // Each change reports all four current fields, not just the one that moved.
                if (mOnLocalChangedListener != null) {
                    mOnLocalChangedListener.onLocalChanged(LocalPicker.this, mDegree, mMinute, mSecond, mDirection);
                }
            }
        });
        
        minutePicker = (NumberPicker) findViewById(R.id.minute);
        minutePicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
        minutePicker.setSpeed(100);
        minutePicker.setRange(0, 59);
        minutePicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
            public void onChanged(NumberPicker spinner, int oldVal, int newVal) {
                mMinute = newVal;
                if (mOnLocalChangedListener != null) {
                    mOnLocalChangedListener.onLocalChanged(LocalPicker.this, mDegree, mMinute, mSecond, mDirection);
                }
            }
        });
        
        secondPicker = (NumberPicker) findViewById(R.id.second);
        secondPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
        secondPicker.setSpeed(100);
        secondPicker.setRange(0, 59);
        secondPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
            public void onChanged(NumberPicker spinner, int oldVal, int newVal) {
                mSecond = newVal;
                if (mOnLocalChangedListener != null) {
                    mOnLocalChangedListener.onLocalChanged(LocalPicker.this, mDegree, mMinute, mSecond, mDirection);
                }
            }
        });
        
        // Index 0 is the positive direction and 1 the negative one, matching setLocal and
        // getLocal. Longitude labels are the default until setType is called.
        String []direction = new String[2];
        direction[0] = context.getString(R.string.E);
        direction[1] = context.getString(R.string.W);

        directionPicker = (NumberPicker) findViewById(R.id.direction);
        directionPicker.setFormatter(NumberPicker.TWO_DIGIT_FORMATTER);
        directionPicker.setSpeed(200);
        directionPicker.setRange(0, 1, direction);
        directionPicker.setOnChangeListener(new NumberPicker.OnChangedListener() {
            public void onChanged(NumberPicker spinner, int oldVal, int newVal) {
                mDirection = newVal;
                if (mOnLocalChangedListener != null) {
                    mOnLocalChangedListener.onLocalChanged(LocalPicker.this, mDegree, mMinute, mSecond, mDirection);
                }
            }
        });
        
        // Applies a disabled state from XML attributes to all four child pickers, which are not
        // disabled by the superclass call.
        if (!isEnabled()) {
            setEnabled(false);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        degreePicker.setEnabled(enabled);
        minutePicker.setEnabled(enabled);
        secondPicker.setEnabled(enabled);
        directionPicker.setEnabled(enabled);
    }
    
	/**
	 * Only relabels the direction picker. The direction index and the degree range, which stays 0
	 * to 180 even for latitude, are unchanged. Any type other than Type_Lon is treated as
	 * latitude.
	 */
	public void setType(Context ctx, int type) {
		if (type==Type_Lon){
	        String []direction = new String[2];
	        direction[0] = ctx.getString(R.string.E);
	        direction[1] = ctx.getString(R.string.W);
	    	directionPicker.setRange(0, 1, direction);
	    }
	    else 
	    {
	        String[] direction = new String[2];
	        direction[0] = ctx.getString(R.string.N);
	        direction[1] = ctx.getString(R.string.S);
	    	directionPicker.setRange(0, 1, direction);
	    }
	}
	
	/**
	 * Splits a signed decimal value into degrees, minutes and seconds. A negative value selects
	 * direction index 1 and the rest use the absolute value. Example: -12.5 gives 12°30'00" with
	 * direction 1, since tmp = 30.00833, mm = 30, and 0.00833*60 = 0.5 truncates to 0. mLocal
	 * keeps the raw value, but getLocal recomputes it from the fields.
	 */
	public void setLocal(double local) {
		mLocal = local;
		if (local<0) mDirection = 1;
		else mDirection = 0;
		local = Math.abs(local);
		int dd = (int)local;
		double ff = local - dd;
		// add half a second (1/120 minute) so truncation rounds the seconds
		double tmp = ff*60+1/120d;
		int mm = (int)tmp;
		int gg = (int)((tmp - mm)*60);
		// within half a second of the next whole degree the minutes reach 60: carry them
		if (mm == 60) { mm = 0; dd++; }
		mDegree = dd;
		mMinute = mm;
		mSecond = gg;
		updateSpinners();
	}
	
	/**
	 * Inverse of setLocal at whole-second precision. For example 12°30'00" with direction 1 gives
	 * -12.5. Any fraction of a second lost in setLocal is not restored.
	 */
	public double getLocal() {
		mLocal = mDegree + mMinute / 60d + mSecond / 3600d;
		if (mDirection==1) mLocal = -mLocal;
		return mLocal;
	}
	/**
     * Set the callback invoked whenever one of the pickers changes.
     * @param onLocalChangedListener the callback, may be null
     */
    public void setOnLocalChangedListener(OnLocalChangedListener onLocalChangedListener) {
        mOnLocalChangedListener = onLocalChangedListener;
    }

    /**
     * Push the current degree, minute, second and direction to the pickers.
     */

    private void updateSpinners() {
        degreePicker.setCurrent(mDegree);
        minutePicker.setCurrent(mMinute);
        secondPicker.setCurrent(mSecond);
        directionPicker.setCurrent(mDirection);
    }
}
