/*
 * Draws a centred row of outlined circles, one per page of the attached ViewPager's adapter, and
 * fills the circle of the current page. setViewPager makes the view the pager's listener and reads
 * its current item, then onPageSelected records each new page and redraws. Measuring and drawing
 * both take the count from getCount and space centres three radii apart.
 */
package com.valsarel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles, one per page of the pager, centred; the current page's circle is filled.
 */
public class CirclePageIndicator extends View implements PageIndicator {
	/**
	 * Three dp in pixels: at density 2 it is 6 px, so centres sit 18 px apart.
	 */
	private final float mRadius;
	private final Paint mFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager mViewPager;
	private int mCurrentPage;

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mFill.setColor(0xFFFFFFFF);
		mStroke.setStyle(Paint.Style.STROKE);
		mStroke.setStrokeWidth(density);
		mStroke.setColor(0xFFDDDDDD);
	}

	/**
	 * Returns 0 without a pager or an adapter, so an unattached view measures and draws no
	 * circles.
	 */
	private int getCount() {
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	@Override
	public void setViewPager(ViewPager view) {
		mViewPager = view;
		// view must not be null, and setOnPageChangeListener replaces any listener the pager
		// already had.
		mViewPager.setOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// One circle's diameter plus its stroke, plus 1 for the int truncation: radius 6 and
		// stroke 2 give 14 + 1 = 15.
		int size = (int) (2 * mRadius + mStroke.getStrokeWidth()) + 1;
		setMeasuredDimension(
				resolveSize(getPaddingLeft() + getPaddingRight() + getCount() * 3 * (int) mRadius + size, widthMeasureSpec),
				resolveSize(getPaddingTop() + getPaddingBottom() + size, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getCount();
		float step = 3 * mRadius;
		// x of the first centre, which centres the span step*(count-1): 5 pages, step 18 and width
		// 105 give (105-72)/2 = 16.5.
		float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - step * (count - 1)) / 2;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float x = left + i * step;
			if (i == mCurrentPage)
				canvas.drawCircle(x, y, mRadius, mFill);
			canvas.drawCircle(x, y, mRadius, mStroke);
		}
	}

	@Override
	public void onPageSelected(int position) {
		mCurrentPage = position;
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
