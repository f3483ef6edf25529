/*
 * Inflates the footer layout into itself and shows either the progress view with the loading text
 * or the label alone, chosen by the status number; it starts idle.
 */
package com.velnomex.bucphone.widget.pagerloader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velnomex.bucphone.R;

/**
 * The load-more row of a paged grid: 1 idle (tap or scroll loads), 2 loading, 3 failed (tap
 * retries).
 */
public class FooterView extends FrameLayout {
	private final TextView mLabel;
	private final View mProgress;
	private int status;

	public FooterView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.list_footer, this);
		mLabel = (TextView) findViewById(R.id.foot_view_label);
		mProgress = findViewById(R.id.foot_view_progress);
		setStatus(1);
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
		// Only 2 shows the progress view, and any value but 2 or 3, such as 0, shows the load-more
		// text.
		mProgress.setVisibility(status == 2 ? VISIBLE : GONE);
		mLabel.setText(status == 2 ? R.string.footer_loading : status == 3 ? R.string.footer_failed : R.string.footer_more);
	}
}
