/*
 * Detects whether the soft keyboard is up by comparing each height offered to onMeasure with the
 * first nonzero height it saw, then tells an optional listener before measuring as usual.
 */
package com.velnomex.bucphone.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class KeyBoardLayout extends LinearLayout {

	private KeyBoardStateListener boardStateListener;
	private int initHeight=0;

	public KeyBoardLayout(Context context) {
		super(context);
	}

	public KeyBoardLayout(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}
	
	public KeyBoardLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int proposedheight = MeasureSpec.getSize(heightMeasureSpec); // 获取设置的高度
		// The first nonzero height becomes the baseline; a zero size leaves it unset so the next
		// pass records it.
		if(initHeight==0){
			initHeight=proposedheight;
		}
		// With a 1800 baseline, 1100 reports keyboardShow and 1800 reports keyboardHide; this runs
		// on every measure pass, not only when the state changes.
		if (initHeight > proposedheight) {
			//软键盘弹出
			if (null != boardStateListener) {
				boardStateListener.keyboardShow();
			}
		} else {
			//软键盘关闭
			if (null != boardStateListener) {
				boardStateListener.keyboardHide();
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
	}
	
	public void setOnKeyBoardStateListener(KeyBoardStateListener listener){
		this.boardStateListener=listener;
	}

	public interface KeyBoardStateListener {
		/**
		 * 软键盘处于隐藏状态
		 */
		public void keyboardHide();

		/**
		 * 软键盘处于显示状态
		 */
		public void keyboardShow();
	}
}
