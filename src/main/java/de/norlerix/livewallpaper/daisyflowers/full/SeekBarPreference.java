/*
 * Shows a dialog with a SeekBar for picking a float setting between a minimum and a maximum taken
 * from XML attributes, and saves it as a float preference. The bar works in integer steps: the
 * decimals attribute makes each step one over ten to that power, so progress maps linearly back to
 * the float. The dialog view is rebuilt from the persisted value each time it opens, and the value
 * text follows the bar as it moves. The value is written only when the dialog closes with a
 * positive result, and the summary is used as a format string filled with the persisted value.
 */
package de.norlerix.livewallpaper.daisyflowers.full;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A preference that displays a SeekBar.
 * This preference saves a float value.
 */
public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
	/**
	 * These defaults apply when the XML omits the matching attribute.
	 */
	private static final int DEFAULT_MIN_VALUE = 1;
	private static final int DEFAULT_MAX_VALUE = 10;
	private static final int DEFAULT_DECIMALS = 1;
	private static final int DEFAULT_CURRENT_VALUE = 3;
	private static final String DEFAULT_SUFFIX = "";
	
	private static final String ANDROID_NS="http://schemas.android.com/apk/res/android";
	private static final String PREFERENCE_NS = StaticSpecials.PREFERENCE_NS;
	private static final String ATTR_MIN_VALUE = "minValue";
	private static final String ATTR_MAX_VALUE = "maxValue";
	private static final String ATTR_DECIMALS = "decimals";
	private static final String ATTR_SUFFIX = "suffix";
	private static final String ATTR_DEFAULT_VALUE = "defaultValue";

	private final Context mContext;

	private final float mMinValue;
	private final float mMaxValue;
	private SeekBar mSeekBar;
	private TextView mSplashText;
	private TextView mValueText;
	private String mSuffix;
	/**
	 * Equals ten to the power of decimals; with decimals 0 it is 1 and values are shown as whole
	 * numbers.
	 */
	private final int mDecimalMultiplier;

	private final float mDefaultValue;
	private String mDialogMessage;
	/**
	 * Follows the bar and can differ from the persisted value until the dialog closes positively.
	 */
	private float mCurrentValue;
	
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		// Resolve a "@<id>" resource reference to its string
		mDialogMessage = attrs.getAttributeValue(ANDROID_NS,"dialogMessage");
		// A reference attribute comes back as "@" followed by its numeric resource id, which is
		// resolved here to the string; a non-numeric rest makes parseInt throw.
		if (mDialogMessage != null && mDialogMessage.startsWith("@")) {
			String str = mDialogMessage.substring(1,  mDialogMessage.length());
			int id = Integer.parseInt(str);
			mDialogMessage = context.getResources().getString(id);
		}
		
		mMinValue = attrs.getAttributeFloatValue(PREFERENCE_NS, ATTR_MIN_VALUE, DEFAULT_MIN_VALUE);
		// For example, decimals 2 gives a multiplier of 100, so each step is 0.01.
		mDecimalMultiplier = (int) Math.pow(10, attrs.getAttributeIntValue(PREFERENCE_NS, ATTR_DECIMALS, DEFAULT_DECIMALS));
		mMaxValue = attrs.getAttributeFloatValue(PREFERENCE_NS, ATTR_MAX_VALUE, DEFAULT_MAX_VALUE);
		mDefaultValue = attrs.getAttributeFloatValue(PREFERENCE_NS, ATTR_DEFAULT_VALUE, DEFAULT_CURRENT_VALUE);
		mSuffix = attrs.getAttributeValue(PREFERENCE_NS, ATTR_SUFFIX);
		
		if (mSuffix == null) {
			mSuffix = DEFAULT_SUFFIX;
		}
	}

	@Override 
	protected View onCreateDialogView() {
		LinearLayout layout = new LinearLayout(mContext);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(6,6,6,6);

		mSplashText = new TextView(mContext);
		mSplashText.setTextColor(0xFFCCCCCC);
		if (mDialogMessage != null)
			mSplashText.setText(mDialogMessage);
		layout.addView(mSplashText);

		mValueText = new TextView(mContext);
		mValueText.setTextSize(32);
		mValueText.setTextColor(0xFFCCCCCC);
		mValueText.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Weight 10 against 1 for the side labels gives the value text most of the row, with min
		// and max pushed to the edges.
		params.weight = 10;
		params.gravity = Gravity.CENTER|Gravity.BOTTOM;
		mValueText.setLayoutParams(params);

		TextView minValueText = new TextView(mContext);
		minValueText.setTextSize(16);
		minValueText.setTextColor(0xFF00FF00);
		minValueText.setGravity(Gravity.LEFT);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		params.gravity = Gravity.LEFT|Gravity.BOTTOM;
		minValueText.setLayoutParams(params);

		TextView maxValueText = new TextView(mContext);
		maxValueText.setTextSize(16);
		maxValueText.setTextColor(0xFF00FF00);
		maxValueText.setGravity(Gravity.RIGHT);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1;
		params.gravity = Gravity.RIGHT|Gravity.BOTTOM;
		maxValueText.setLayoutParams(params);

		LinearLayout layoutNumText = new LinearLayout(mContext);
		layoutNumText.setOrientation(LinearLayout.HORIZONTAL);
		layoutNumText.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT));
		layoutNumText.addView(minValueText);
		layoutNumText.addView(mValueText);
		layoutNumText.addView(maxValueText);
		layout.addView(layoutNumText);

		mSeekBar = new SeekBar(mContext);
		layout.addView(mSeekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// The persisted value is read again each time the view is built, so edits from a cancelled
		// dialog are dropped.
		mCurrentValue = getPersistedFloat(mDefaultValue);

		// With a multiplier of 1 the labels show the integer part only.
		minValueText.setText(mDecimalMultiplier <= 1 ? Integer.toString((int) mMinValue) : Float.toString(mMinValue));	    	
		maxValueText.setText(mDecimalMultiplier <= 1 ? Integer.toString((int) mMaxValue) : Float.toString(mMaxValue));	    	
		// With the defaults (min 1, max 10, multiplier 10) the bar has 90 steps, and a value of 3
		// gives progress 20.
		mSeekBar.setMax((int) ((mMaxValue-mMinValue) * mDecimalMultiplier));
		mSeekBar.setProgress((int) ((mCurrentValue-mMinValue) * mDecimalMultiplier));
		mSeekBar.setOnSeekBarChangeListener(this);
		setCurrentValueText();

		return layout;
	}

	private void setCurrentValueText() {
		// Rounds to step precision to hide float noise: 2.9999998 with multiplier 10 becomes 30 /
		// 10 = 3.0.
		float val = (float) Math.round(mCurrentValue * mDecimalMultiplier) / mDecimalMultiplier;
		String s = mDecimalMultiplier <= 1 ? Integer.toString((int) val) : Float.toString(val); 
		mValueText.setText(s + mSuffix);
	}

	@Override 
	protected void onBindDialogView(View v) {
		super.onBindDialogView(v);
	}

	public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
		// Reverses the progress mapping: progress 20 with min 1 and multiplier 10 gives (10 + 20)
		// / 10 = 3.0. The minimum is cut to a whole step count first.
		mCurrentValue = (float)((int)(mDecimalMultiplier*mMinValue) + value) / mDecimalMultiplier;
		setCurrentValueText();
		// Listeners receive the integer progress, not the float, and the return value is ignored,
		// so the bar moves whatever they answer.
		callChangeListener(value);
	}

	public void onStartTrackingTouch(SeekBar seek) {}
	public void onStopTrackingTouch(SeekBar seek) {}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// A negative close persists nothing; the next opening reads the stored value again.
		if (positiveResult) {
			if (shouldPersist())
				persistFloat(mCurrentValue);
			// notifyChanged makes the preference list redraw, which refreshes the summary built in
			// getSummary.
			notifyChanged();
		}
	}
	@Override
	public CharSequence getSummary() {
		// For example, a summary of "%.1f s" with a stored 3.0 gives "3.0 s".
		String summary = super.getSummary().toString();
		float value = getPersistedFloat(mDefaultValue);
		return String.format(summary, value);
	}
}
