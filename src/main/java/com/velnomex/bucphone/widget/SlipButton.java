/*
 * Wraps ToggleButton's own checked-change callback and forwards each change to the one
 * OnChangedListener, with the button itself as the view.
 */
package com.velnomex.bucphone.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

/**
 * An on/off switch that reports each change the user makes.
 */
public class SlipButton extends ToggleButton {

	public interface OnChangedListener {
		void OnChanged(boolean checkState, View v);
	}

	private OnChangedListener mListener;

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (mListener != null) {
					mListener.OnChanged(isChecked, SlipButton.this);
				}
			}
		});
	}

	public void setCheck(boolean check) {
		// Detaches the listener while setChecked runs, since setChecked fires the checked-change
		// callback at once, so a change made from code is not reported.
		OnChangedListener listener = mListener;
		mListener = null;
		setChecked(check);
		mListener = listener;
	}

	public void setOnChangedListener(OnChangedListener listener) {
		mListener = listener;
	}
}
