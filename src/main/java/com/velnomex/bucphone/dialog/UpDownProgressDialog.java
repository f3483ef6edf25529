/*
 * Shows a non-cancelable progress dialog with a title, speed, schedule text, name, icon and
 * progress bar, which callers update through the setters while their work runs. The close icon is
 * the only way out: it reports to the CancelAsyncTask given at construction so the caller can stop
 * its work, then closes the dialog.
 */
package com.velnomex.bucphone.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velnomex.bucphone.R;

public class UpDownProgressDialog extends Dialog implements View.OnClickListener {
	private TextView title, speed, schedule;
	private TextView name;
	private ImageView icon;
	private ImageView btnClose;
	private ProgressBar progressBar;

	private CancelAsyncTask callBack;

	@SuppressLint("InflateParams")
	public UpDownProgressDialog(Context context, CancelAsyncTask callBack) {
		super(context, R.style.edit_dialog);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setContentView(R.layout.progress_dialog);

		this.callBack = callBack;

		title = (TextView) findViewById(R.id.dialogTitle);
		speed = (TextView) findViewById(R.id.speed);
		schedule = (TextView) findViewById(R.id.schedule);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		icon = (ImageView) findViewById(R.id.icon);
		name = (TextView) findViewById(R.id.name);

		btnClose = (ImageView) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(this);
	}

	public void setTitle(String msg) {
		title.setText(msg);
	}

	public void setSpeed(String msg) {
		speed.setText(msg);
	}

	public void setProgress(int progress) {
		progressBar.setProgress(progress);
	}

	public void setSchedule(String msg) {
		schedule.setText(msg);
	}

	/**
	 * The resource overload sets the view's background, while the Drawable overload sets its
	 * image, so one call does not replace what the other set.
	 */
	public void setIcon(int imageId) {
		icon.setBackgroundResource(imageId);
	}

	public void setIcon(Drawable drawable) {
		icon.setImageDrawable(drawable);
	}

	public void setName(String msg) {
		name.setText(msg);
	}

	@Override
	public void onClick(View v) {
		// The callback must be non-null and is called first; cancel then runs any registered
		// cancel listener before dismiss closes the window.
		if (v == btnClose) {
			callBack.cancelAsync();			
			cancel();
			dismiss();
		}

	}

	public interface CancelAsyncTask {
		public void cancelAsync();
	}
}
