package com.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image shown whole (fit centre) that pinching zooms up to 4 times and a double tap zooms to
 * 2 times or back; a zoomed image is dragged with one finger.
 */
public class PhotoView extends ImageView {
	private final Matrix mMatrix = new Matrix();
	private float mScale = 1;
	private ScaleGestureDetector mScaleDetector;
	private GestureDetector mGestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_CENTER);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoom(Math.max(1, Math.min(4, mScale * detector.getScaleFactor())),
						detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				zoom(mScale > 1 ? 1 : 2, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (mScale > 1) {
					mMatrix.postTranslate(-distanceX, -distanceY);
					setImageMatrix(mMatrix);
				}
				return true;
			}
		});
	}

	/** Zooms to scale times the fitted size around (x, y); 1 shows the whole image again. */
	private void zoom(float scale, float x, float y) {
		if (scale == 1) {
			setScaleType(ScaleType.FIT_CENTER);
		} else {
			if (getScaleType() != ScaleType.MATRIX) {
				mMatrix.set(getImageMatrix());
				setScaleType(ScaleType.MATRIX);
			}
			mMatrix.postScale(scale / mScale, scale / mScale, x, y);
			setImageMatrix(mMatrix);
		}
		mScale = scale;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}
}
