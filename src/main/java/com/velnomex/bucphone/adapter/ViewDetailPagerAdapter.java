/*
 * Pager over a fixed list of views. Each page adds its view to the container when instantiated and
 * removes it when destroyed, and the view itself serves as the page key.
 */
package com.velnomex.bucphone.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * The detail pages; each page's title is its view's toString.
 */
public class ViewDetailPagerAdapter extends PagerAdapter {
	private final List<View> mViews;

	public ViewDetailPagerAdapter(List<View> views) {
		this.mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Identity match works because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		container.addView(mViews.get(position));
		return mViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The title is the view's toString, so the views must supply a readable one.
		return mViews.get(position).toString();
	}
}
