/*
 * Implemented by VideoChapterGridView, whose setData replaces its chapter cells.
 */
package com.velnomex.bucphone.widget;

/**
 * A page that shows new data in place.
 */
public interface ResettableView<T> {
	void setData(T data);
}
