/*
 * Declares setters for the labels, loading drawable and text typeface of a loading layout, so
 * callers can change its text and look through this interface alone.
 */
package com.velnomex.bucphone.widget.ptr;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {

	public void setLastUpdatedLabel(CharSequence label);

	public void setLoadingDrawable(Drawable drawable);

	public void setPullLabel(CharSequence pullLabel);

	public void setRefreshingLabel(CharSequence refreshingLabel);

	public void setReleaseLabel(CharSequence releaseLabel);

	void setTextTypeface(Typeface tf);

}
