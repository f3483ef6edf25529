/*
 * Builds an untitled, cancelable dialog whose style and layout come from the loading resources; it
 * keeps no state and adds no methods to Dialog.
 */
package com.velnomex.bucphone.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.velnomex.bucphone.R;

public class LoadingDialog extends Dialog {
	
	@SuppressLint("InflateParams")
	public LoadingDialog(Context context) {
		super(context, R.style.dialog_loading);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		setContentView(R.layout.dialog_loading);		
	}	
}
