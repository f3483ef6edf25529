/*
 * Builds one equal-width tab per adapter page and keeps the selected tab in step with the pager
 * both ways: a tap sets the pager's page, and a page change selects the tab. setViewPager takes
 * the pager's page listener for itself, so other code registers through setOnPageChangeListener
 * and gets every event forwarded. setViewPager must come before setCurrentItem or
 * notifyDataSetChanged, which both use the pager.
 */
package com.velnomex.bucphone.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnomex.bucphone.R;

/**
 * A row of tabs, one per page title of the ViewPager's adapter; the current one is selected.
 */
public class TabPageIndicator extends LinearLayout implements PageIndicator {
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// Replaces any listener already on the pager.
		view.setOnPageChangeListener(this);
		notifyDataSetChanged();
	}

	@Override
	public void setViewPager(ViewPager view, int initialPosition) {
		setViewPager(view);
		setCurrentItem(initialPosition);
	}

	@Override
	public void setCurrentItem(int item) {
		// Marks only the tab at item as selected; an item past the last tab leaves none selected.
		mViewPager.setCurrentItem(item);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == item);
		}
	}

	@Override
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	@Override
	public void notifyDataSetChanged() {
		// Drops the old tabs and makes new ones from the adapter's current count and titles, so
		// call this after the adapter changes.
		removeAllViews();
		for (int i = 0; i < mViewPager.getAdapter().getCount(); i++) {
			final int page = i;
			TextView tab = (TextView) View.inflate(getContext(), R.layout.item_tab, null);
			tab.setText(mViewPager.getAdapter().getPageTitle(i));
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					setCurrentItem(page);
				}
			});
			// Width 0 with weight 1 splits the row equally, so four pages give each tab a quarter.
			addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		setCurrentItem(mViewPager.getCurrentItem());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Selecting the tab before forwarding means the outside listener sees the row already
		// updated.
		setCurrentItem(position);
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}
