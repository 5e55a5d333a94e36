/*
 * A ViewPager that pages forward on its own. Setting an adapter schedules adThread 4 s later, and
 * adThread then posts a message to handler every 5 s, which moves to the next page and wraps to
 * the first. Touches pause the loop until release, and detaching from the window stops it.
 */
package com.valsarel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class SingerViewPager extends ViewPager {
	private Context context;
	private Handler adClickHandler;
	/**
	 * Set to "false" on each run of adThread, and to "true" when that run finds its thread
	 * interrupted.
	 */
	public String Flag = null;

	public SingerViewPager(Context context) {
		super(context);
	}

	public SingerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHandler(Handler _adClickHandler) {
		adClickHandler = _adClickHandler;
	}

	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (SingerViewPager.this.getAdapter() == null
					|| SingerViewPager.this.getAdapter().getCount() == 0) {
				return;
			}

			// Example: with 3 pages, from index 2 the next index 3 wraps to 0.
			int nowItem = SingerViewPager.this.getCurrentItem() + 1;

			if (nowItem >= SingerViewPager.this.getAdapter().getCount()) {
				nowItem = 0;
			}
			SingerViewPager.this.setCurrentItem(nowItem);

		}

	};

	public Runnable adThread = new Runnable() {
		@Override
		public void run() {
			if (Thread.currentThread().isInterrupted() == false) {
				handler.sendEmptyMessage(1);
				handler.postDelayed(this, 5000);
				Flag = "false";
				Log.i("ou", "======>>>adThread被执行了");
			}
			if (Thread.currentThread().isInterrupted() == true) {
				Flag = "true";
				Thread.currentThread().interrupt();
				System.gc();
				Log.i("ou", "======>>>adThread被中断了");
			}
		}
	};

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);
		// Removing first keeps repeated setAdapter calls from starting more than one loop.
		handler.removeCallbacks(adThread);
		handler.postDelayed(adThread,4000);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(adThread);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// A touch pauses auto-scroll. Release or cancel resumes it after 5 s.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			handler.postDelayed(adThread, 5000);
		} else {
			handler.removeCallbacks(adThread);

		}

		return super.onTouchEvent(event);
	}
}
