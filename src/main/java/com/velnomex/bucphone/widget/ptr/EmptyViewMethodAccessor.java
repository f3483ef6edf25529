package com.velnomex.bucphone.widget.ptr;

import android.view.View;

/**
 * A mixin interface which allows an extended View to add in-built support for
 * the setEmptyView(android.view.View) method.
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Calls setEmptyView(android.view.View) on the Extended View. This is
	 * mainly provided so that the Pull-to-Refresh View can pass through the
	 * SetEmptyView call to it's descendant
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Sets the empty view directly on the Extended View.
	 */
	public void setEmptyViewInternal(View emptyView);

}
