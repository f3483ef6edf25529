/*
 * Stacks a loading header over a refreshable view that the subclass builds, and turns a downward
 * drag that begins while that view is at its top into a pull. onInterceptTouchEvent arms a pull on
 * ACTION_DOWN by recording mStartY, and takes over the gesture once the drag passes the touch
 * slop. onTouchEvent then sizes the header and, on ACTION_UP, either enters the refreshing state
 * and calls the listener or resets. isRefreshing and mStartY are shared by both touch methods, and
 * a refresh lasts until the caller invokes onRefreshComplete.
 */
package com.velnomex.bucphone.widget.ptr;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnomex.bucphone.R;

/**
 * A view that refreshes when pulled down from its top: a loading header above (or, for lists,
 * inside) the refreshable view. A pull past the header's height calls the OnRefreshListener;
 * setRefreshing() only shows the refreshing state.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final LoadingLayout mHeader;
	private final T mRefreshableView;
	private final int mTouchSlop;
	private OnRefreshListener<T> mOnRefreshListener;
	private boolean isRefreshing;
	/**
	 * -1 means no pull is armed; any other value is the y at which the gesture went down.
	 */
	private float mStartY = -1;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new LoadingLayout(context);
		// Called from this constructor before any subclass constructor body runs, so
		// implementations must not rely on subclass fields.
		mRefreshableView = createRefreshableView(context, attrs);
		// super.addView is needed because this class's addView sends children into the refreshable
		// view; index -1 appends.
		super.addView(mRefreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Added after the refreshable view so that index 0 in the default addHeader places the
		// header above it.
		addHeader(mHeader);
		mHeader.reset();
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	// 可刷新视图是否已滚到顶部
	protected abstract boolean isReadyForPull();

	// 默认放在可刷新视图之上
	protected void addHeader(View header) {
		super.addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	// 布局中的子视图放入可刷新视图
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		((ViewGroup) mRefreshableView).addView(child, index, params);
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		mOnRefreshListener = listener;
	}

	public ILoadingLayout getLoadingLayoutProxy() {
		return mHeader;
	}

	public final void setRefreshing() {
		isRefreshing = true;
		mHeader.refreshing();
	}

	public final void onRefreshComplete() {
		isRefreshing = false;
		mHeader.reset();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, no gesture is taken, so the refreshable view keeps scrolling and the
		// header stays at its refreshing height.
		if (isRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is armed only if the view is at its top when the finger goes down; a drag
			// begun mid-list never becomes a pull.
			mStartY = isReadyForPull() ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move beyond the slop is intercepted: with a slop of 16 and a start
			// at y 100, a move to 117 is taken and a move to 110 stays with the child.
			return mStartY >= 0 && event.getY() - mStartY > mTouchSlop;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isRefreshing || mStartY < 0) {
			return false;
		}
		// The header follows at half the finger's travel and never goes below 0, so a drag from y
		// 100 to y 300 gives 100.
		int pull = (int) Math.max(0, (event.getY() - mStartY) / 2);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			mHeader.pull(pull);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mStartY = -1;
			// ACTION_CANCEL always resets; only a release with the pull at or past the header
			// height starts a refresh.
			if (event.getAction() == MotionEvent.ACTION_UP && mHeader.isReleasable(pull)) {
				setRefreshing();
				if (mOnRefreshListener != null) {
					mOnRefreshListener.onRefresh(this);
				}
			} else {
				mHeader.reset();
			}
			return true;
		default:
			// All other actions are claimed so the rest of the gesture keeps coming to this view.
			return true;
		}
	}

	/**
	 * The header: its label follows the pull, release and refreshing states, with the last update
	 * below it.
	 */
	private static class LoadingLayout extends LinearLayout implements ILoadingLayout {
		private final LinearLayout mContent;
		private final ImageView mImage;
		private final TextView mLabel;
		private final TextView mLastUpdated;
		private final int mHeight;
		private CharSequence mPullLabel, mReleaseLabel, mRefreshingLabel;

		LoadingLayout(Context context) {
			super(context);
			mContent = new LinearLayout(context);
			mContent.setOrientation(VERTICAL);
			mContent.setGravity(Gravity.CENTER);
			addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			// 56 dp in pixels, for example 168 at density 3; this one value is both the release
			// threshold and the refreshing height.
			mHeight = (int) (56 * context.getResources().getDisplayMetrics().density);
			mImage = new ImageView(context);
			mImage.setImageResource(R.drawable.ptr_arrow);
			mLabel = new TextView(context);
			mLastUpdated = new TextView(context);
			mLastUpdated.setVisibility(GONE);
			mContent.addView(mImage);
			mContent.addView(mLabel);
			mContent.addView(mLastUpdated);
			mPullLabel = context.getString(R.string.ptr_pull);
			mReleaseLabel = context.getString(R.string.ptr_release);
			mRefreshingLabel = context.getString(R.string.ptr_refreshing);
		}

		boolean isReleasable(int pull) {
			return pull >= mHeight;
		}

		void pull(int pull) {
			mLabel.setText(isReleasable(pull) ? mReleaseLabel : mPullLabel);
			// The header grows with the pull but stops at twice the base height, for example 336
			// pixels at density 3.
			setHeight(Math.min(pull, mHeight * 2));
		}

		void refreshing() {
			mLabel.setText(mRefreshingLabel);
			setHeight(mHeight);
		}

		void reset() {
			mLabel.setText(mPullLabel);
			setHeight(0);
		}

		// With its content gone the header takes no height, in a list row too.
		private void setHeight(int height) {
			mContent.setVisibility(height > 0 ? VISIBLE : GONE);
			setMinimumHeight(height);
		}

		@Override
		public void setLastUpdatedLabel(CharSequence label) {
			mLastUpdated.setText(label);
			mLastUpdated.setVisibility(label == null ? GONE : VISIBLE);
		}

		@Override
		public void setLoadingDrawable(Drawable drawable) {
			mImage.setImageDrawable(drawable);
		}

		@Override
		public void setPullLabel(CharSequence pullLabel) {
			// Label setters take effect at the next pull, refreshing or reset call, not on the
			// label already shown.
			mPullLabel = pullLabel;
		}

		@Override
		public void setRefreshingLabel(CharSequence refreshingLabel) {
			mRefreshingLabel = refreshingLabel;
		}

		@Override
		public void setReleaseLabel(CharSequence releaseLabel) {
			mReleaseLabel = releaseLabel;
		}

		@Override
		public void setTextTypeface(Typeface tf) {
			mLabel.setTypeface(tf);
			mLastUpdated.setTypeface(tf);
		}
	}
}
