/*
 * Office-document remote: the base class's D-pad, OK and back keys, plus page up and page down,
 * each sent as a key-down through bindKey.
 */
package com.velnomex.bucphone;

import android.view.KeyEvent;

/**
 * Remote for the document open on the box: pages, arrows and back.
 */
public class OfficeControlActivity extends ControlActivity {

	@Override
	protected int getLayout() {
		return R.layout.activity_control_office;
	}

	@Override
	protected int getTitleId() {
		return R.string.actionbar_title_office_control;
	}

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bindDpad();
		bindKey(R.id.key_page_up, KeyEvent.KEYCODE_PAGE_UP);
		bindKey(R.id.key_page_down, KeyEvent.KEYCODE_PAGE_DOWN);
	}
}
