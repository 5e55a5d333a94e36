package com.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.quavavel.shanpai.R;

/**
 * A text under a cover that finger strokes rub off. Once half of it is rubbed the cover goes and
 * the screen's result panel (activity_scratchcard_layout_result) is shown.
 */
public class TextScratchCard extends TextView {
	private Bitmap mCover;
	private Canvas mCanvas;
	private Paint mPaint;
	private Path mPath = new Path();
	private int mColor;
	private float mTolerance, mX, mY, mScratched;
	private boolean mShown;

	public TextScratchCard(Context context) {
		super(context);
	}

	public TextScratchCard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Lays a new cover of coverColor and hides the result panel. Moves shorter than
	 * touchTolerance pixels are not drawn. win "1" puts the winning text under the cover.
	 */
	public void beginRubbler(int coverColor, int strokeWidth, float touchTolerance, String win) {
		mColor = coverColor;
		mTolerance = touchTolerance;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeWidth(strokeWidth);
		mCover = null;
		mScratched = 0;
		mShown = false;
		setText("1".equals(win) ? "恭喜中奖" : "谢谢参与");
		showResult(View.GONE);
		invalidate();
	}

	private void showResult(int visibility) {
		getRootView().findViewById(R.id.activity_scratchcard_layout_result).setVisibility(visibility);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mPaint == null || mShown)
			return;
		// Made here because the caller sets the size just before beginRubbler.
		if (mCover == null || mCover.getWidth() != getWidth() || mCover.getHeight() != getHeight()) {
			mCover = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mCover);
			mCanvas.drawColor(mColor);
		}
		canvas.drawBitmap(mCover, 0, 0, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mPaint == null || mShown)
			return super.onTouchEvent(event);
		float x = event.getX(), y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			mPath.reset();
			mPath.moveTo(x, y);
			mX = x;
			mY = y;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			float dx = Math.abs(x - mX), dy = Math.abs(y - mY);
			if (dx >= mTolerance || dy >= mTolerance) {
				mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
				mScratched += Math.hypot(dx, dy) * mPaint.getStrokeWidth();
				mX = x;
				mY = y;
			}
			if (mCanvas != null)
				mCanvas.drawPath(mPath, mPaint);
			// The rubbed area is estimated from the stroke length times its width.
			if (mScratched * 2 >= getWidth() * getHeight()) {
				mShown = true;
				showResult(View.VISIBLE);
			}
			invalidate();
			break;
		}
		return true;
	}
}
