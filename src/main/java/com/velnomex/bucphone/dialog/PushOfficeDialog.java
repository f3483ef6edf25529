/*
 * Shows a non-cancelable dialog with a close icon and up to two action buttons, play and push. The
 * constructor inflates the layout, sends every click to this class's onClick, and uses the type
 * flag to decide which buttons appear. A caller registers a PushListener; a click on play or push
 * is reported to it and then closes the dialog, while close only dismisses.
 */
package com.velnomex.bucphone.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnomex.bucphone.R;
import com.velnomex.bucphone.util.Constant;

public class PushOfficeDialog extends Dialog implements View.OnClickListener {
	private TextView title;
	private ImageView btnClose;
	private Button btnPlay, btnPush;
	private PushListener pushListener;
	@SuppressLint("InflateParams")
	public PushOfficeDialog(Context context, int type) {
		super(context, R.style.edit_dialog);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(false);
		setContentView(R.layout.dialog_office_play);
		
		title = (TextView) findViewById(R.id.dialogTitle);
		
		btnClose = (ImageView) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(this);
		
		btnPlay = (Button) findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(this);
		
		btnPush = (Button) findViewById(R.id.btnPush);
		btnPush.setOnClickListener(this);
		
		// Each flag picks the visible buttons: play-and-push shows both and relabels push, push
		// alone hides play, and play alone hides push and keeps the layout's push label. Any other
		// value leaves visibility as the layout sets it.
		switch(type){
		case Constant.OFFICE_FLAG_PLAY_PUSH:
			btnPlay.setVisibility(View.VISIBLE);
			btnPush.setVisibility(View.VISIBLE);
			btnPush.setText("更新播放");
			break;
		case Constant.OFFICE_FLAG_PUSH:
			btnPlay.setVisibility(View.GONE);
			btnPush.setVisibility(View.VISIBLE);
			btnPush.setText("推送播放"); 
			break;
		case Constant.OFFICE_FLAG_PLAY:
			btnPlay.setVisibility(View.VISIBLE);
			btnPush.setVisibility(View.GONE);
			break;
		}
		
	}
	
	public void setTitle(String msg){
		title.setText(msg);
	}

	@Override
	public void onClick(View v) {
		// setOnPushListener must be called before play or push can be clicked, because both
		// branches call the listener with no check.
		if(v == btnClose){
			dismiss();
		}else if(v==btnPlay){
			pushListener.onPlayClickListener();
			dismiss();
		}else if(v==btnPush){
			pushListener.onPushClickListener();
			dismiss();
		}

	}
	public void setOnPushListener(PushListener pushListener){
		this.pushListener = pushListener;
	}
	public interface PushListener{
		public void onPlayClickListener();
		public void onPushClickListener();
	}

}
