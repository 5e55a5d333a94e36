package com.valsarel;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class AdViewPager extends ViewPager {

	private Context context;
	private Handler adClickHandler;
	private Handler changeTextHanlder ;

	public AdViewPager(Context context) {
		super(context);
	}

	public AdViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setHandler(Handler _adClickHandler) {
		adClickHandler = _adClickHandler;
	}
	
	public void setChangeTextHandler(Handler _changeTextHandler) {
		changeTextHanlder = _changeTextHandler;
	}

	/**
	 * Each message moves one page forward and wraps, so with 3 pages, page 2 goes to page 0. It
	 * does nothing without an adapter or pages.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (AdViewPager.this.getAdapter() == null
					|| AdViewPager.this.getAdapter().getCount() == 0) {
				return;
			}

			int nowItem = AdViewPager.this.getCurrentItem() + 1;

			if (nowItem >= AdViewPager.this.getAdapter().getCount()) {
				nowItem = 0;
			}
			// setChangeTextHandler must be called before the first tick.
			changeTextHanlder.sendEmptyMessage(0);
			AdViewPager.this.setCurrentItem(nowItem);

		}

	};

	/**
	 * The task reschedules itself every 3000 ms, so one post keeps the loop going until
	 * removeCallbacks, at the latest when the pager leaves its window.
	 */
	Runnable adThread = new Runnable() {
		@Override
		public void run() {
			handler.sendEmptyMessage(1);
			handler.postDelayed(this, 3000);
		}
	};

	@Override
	public void setAdapter(PagerAdapter adapter) {
		super.setAdapter(adapter);

		handler.removeCallbacks(adThread);
		handler.postDelayed(adThread, 3000);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(adThread);
		super.onDetachedFromWindow();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Any touch other than release or cancel stops auto-scroll. Release or cancel restarts it
		// after 3 s and refreshes the text 200 ms later.
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			handler.postDelayed(adThread, 3000);
			changeTextHanlder.sendEmptyMessageDelayed(0, 200);
		} else {
			handler.removeCallbacks(adThread);

		}

		return super.onTouchEvent(event);
	}
}
