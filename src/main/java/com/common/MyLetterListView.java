/*
 * Draws a vertical strip of 27 index letters ("#" then A to Z), each given an equal slice of the
 * view's height, and turns touches on the strip into letter choices. onTouchEvent maps the
 * finger's y position to a slice and calls the registered listener only when the slice changes.
 * Lifting or cancelling the touch resets the choice, so the next touch reports a letter again.
 */
package com.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The side bar of "#" and A to Z, one above the other. Touching or sliding over it tells the
 * listener each letter the finger reaches.
 */
public class MyLetterListView extends View {
	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener mListener;
	/**
	 * -1 means no letter has been chosen during the current touch.
	 */
	private int mChoose = -1;

	public MyLetterListView(Context context) {
		this(context, null);
	}

	public MyLetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(0xFF666666);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float h = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++)
			canvas.drawText(LETTERS[i], getWidth() / 2f, h * i + (h + mPaint.getTextSize()) / 2, mPaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			mChoose = -1;
			return true;
		}
		// Example: with height 540 and y 100, 100/540*27 = 5.0 gives index 5, "E". A finger above
		// or below the view gives an out-of-range index, which the next line clamps to "#" or "Z".
		int c = (int) (event.getY() / getHeight() * LETTERS.length);
		c = Math.max(0, Math.min(LETTERS.length - 1, c));
		if (c != mChoose && mListener != null) {
			mChoose = c;
			mListener.onTouchingLetterChanged(LETTERS[c]);
		}
		return true;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}
}
