/*
 * Shows a title and a message with two buttons, both routed to one onClick that closes the dialog
 * and then tells the optional DialogClickListener which button was pressed.
 */
package com.velnomex.bucphone.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.velnomex.bucphone.R;

/**
 * A question with confirm and cancel; either button closes it.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {
	private TextView title, message;
	private Button btnConfirm, btnCancel;
	private DialogClickListener clickListener;

	@SuppressLint("InflateParams")
	public ConfirmDialog(Context context) {
		super(context, R.style.edit_dialog);

		// Must come before setContentView, as Dialog requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_confirm);

		title = (TextView) findViewById(R.id.dialogTitle);
		message = (TextView) findViewById(R.id.dialogMessage);
		btnConfirm = (Button) findViewById(R.id.btnConfirm);
		btnConfirm.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);
	}

	public void setTitle(String msg) {
		title.setText(msg);
	}

	public void setMessage(String msg) {
		message.setText(msg);
	}

	public void setClickListener(DialogClickListener clickListener) {
		this.clickListener = clickListener;
	}

	@Override
	public void onClick(View v) {
		// Dismissing comes first, so the dialog closes even with no listener; a back press or
		// outside touch does not pass here and calls neither callback.
		dismiss();
		if (clickListener != null) {
			// Any view other than btnConfirm counts as cancel.
			if (v == btnConfirm) {
				clickListener.onConfirmClickListener();
			} else {
				clickListener.onCancelClickListener();
			}
		}
	}

	public interface DialogClickListener {
		public void onConfirmClickListener();

		public void onCancelClickListener();
	}
}
