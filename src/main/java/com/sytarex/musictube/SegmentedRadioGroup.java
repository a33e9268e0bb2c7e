package com.sytarex.musictube;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * The segmented tab bar of the Top and Search tabs: a plain RadioGroup whose look comes from its
 * buttons in the layout.
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
