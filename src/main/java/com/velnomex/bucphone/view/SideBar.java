/*
 * Draws the 27 entries of LETTERS in equal rows and maps a touch's height to one of them, whose
 * index the indexer turns into a list position. onTouchEvent needs the TextView from setTextView
 * and the list and indexer from setListView, so both must be set before the first touch.
 */
package com.velnomex.bucphone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

/**
 * An A-Z index beside a list: touching a letter shows it and scrolls the list to the first row of
 * that letter's section.
 */
public class SideBar extends View {
	public static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private TextView mDialogText;
	private ListView mListView;
	private SectionIndexer mIndexer;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xFF1565C0);
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView dialogText) {
		mDialogText = dialogText;
	}

	public void setListView(ListView listView, SectionIndexer indexer) {
		mListView = listView;
		mIndexer = indexer;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Scales the touch height to a row: on a 540-pixel view, y = 110 gives 110 / 540 * 27 =
		// 5.5, truncated to 5, the letter "E".
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		// Clamps drags that leave the view above or below to the first or last entry.
		index = Math.max(0, Math.min(LETTERS.length - 1, index));
		// Lifting or cancelling hides the letter without moving the list.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			mDialogText.setVisibility(INVISIBLE);
			return true;
		}
		mDialogText.setText(LETTERS[index]);
		mDialogText.setVisibility(VISIBLE);
		// Section numbers follow the order of LETTERS, with "#" as 0; a negative position from the
		// indexer leaves the list where it is.
		int position = mIndexer.getPositionForSection(index);
		if (position >= 0) {
			mListView.setSelection(position);
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Each letter gets a row of height / 27; with 540 pixels the row is 20, the text size 14,
		// and "#" sits on baseline 16.
		float cell = (float) getHeight() / LETTERS.length;
		mPaint.setTextSize(cell * 0.7f);
		for (int i = 0; i < LETTERS.length; i++) {
			canvas.drawText(LETTERS[i], getWidth() / 2f, cell * (i + 0.8f), mPaint);
		}
	}
}
