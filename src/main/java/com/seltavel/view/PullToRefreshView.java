/*
 * init places the header above the content with a negative top margin. Once the XML children
 * exist, onFinishInflate picks out the AdapterView and appends the footer below it.
 * onInterceptTouchEvent follows each gesture from its down event and takes it over once the move
 * passes the touch slop and startPull finds the list at the matching edge. onTouchEvent then
 * scrolls the whole layout and swaps the arrow and labels. On release it either snaps back, or
 * parks the header or footer in view and calls that view's listener. mRefreshing and mLock are the
 * shared state that keeps new pulls from starting.
 */
package com.seltavel.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavavel.shanpai.R;

/**
 * A vertical layout around one AdapterView, with a header above it and a footer below it, both
 * out of sight. Pulling the list down at its top past the header's height refreshes; pulling it
 * up at its bottom past the footer's height loads more. The pull moves the content by scrolling
 * this layout.
 */
public class PullToRefreshView extends LinearLayout {
	private View mHeaderView, mFooterView;
	private AdapterView<?> mAdapterView;
	private ImageView mHeaderImage;
	private TextView mHeaderText, mFooterText;
	private View mHeaderProgress, mFooterProgress;
	/**
	 * Each height is measured once and serves both as the hidden offset and as the distance a pull
	 * must reach before release refreshes.
	 */
	private int mHeaderHeight, mFooterHeight;
	/**
	 * dy is measured from this raw Y of the last down event, so the pull distance includes the
	 * stretch covered before the touch slop was passed.
	 */
	private float mDownY;
	// 1 pulling down, -1 pulling up, 0 not pulling
	private int mPull;
	/**
	 * mRefreshing blocks pulls until a complete method clears it. Only lock sets mLock, and no
	 * method here clears it again.
	 */
	private boolean mRefreshing, mLock;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, false);
		mHeaderImage = (ImageView) mHeaderView.findViewById(R.id.pull_to_refresh_image);
		mHeaderText = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderProgress = mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		// A measure spec of 0 is UNSPECIFIED with size 0, so the header reports its natural
		// wrapped height.
		mHeaderView.measure(0, 0);
		mHeaderHeight = mHeaderView.getMeasuredHeight();
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// A negative top margin equal to the height hides the header just above the top edge, so
		// scrolling by -mHeaderHeight brings it fully into view.
		params.topMargin = -mHeaderHeight;
		addView(mHeaderView, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout needs an AdapterView child; with none, mAdapterView stays null and the next
		// call throws, and with several the last one wins.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView)
				mAdapterView = (AdapterView<?>) getChildAt(i);
		}
		// The list fills this layout so that the footer lies just below it.
		mAdapterView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterText = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterProgress = mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterView.measure(0, 0);
		mFooterHeight = mFooterView.getMeasuredHeight();
		// The footer is added after the list has filled the layout, so it lies just below the
		// visible area until a scroll of mFooterHeight lifts it in.
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	private boolean atTop() {
		View first = mAdapterView.getChildAt(0);
		// An empty list counts as being at the top. Otherwise the first item must be at position
		// 0, with its top not above the padding.
		return first == null || mAdapterView.getFirstVisiblePosition() == 0
				&& first.getTop() >= mAdapterView.getPaddingTop();
	}

	private boolean atBottom() {
		View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
		// An empty list also counts as being at the bottom; otherwise the last item must be
		// visible and end within the bottom padding.
		return last == null || mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
	}

	/** Decides from the move so far whether a pull starts. */
	private boolean startPull(float dy) {
		if (mLock || mRefreshing)
			return false;
		// A downward pull needs the header listener and the list at its top; an upward pull needs
		// the footer listener and the list at its bottom. When neither holds, mPull stays 0.
		if (dy > 0 && mOnHeaderRefreshListener != null && atTop())
			mPull = 1;
		else if (dy < 0 && mOnFooterRefreshListener != null && atBottom())
			mPull = -1;
		return mPull != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = e.getRawY();
			mPull = 0;
			return false;
		}
		// Example: with a touch slop of 16 px, a 10 px move stays with the list, while a 20 px
		// move down at the top of the list is taken over by this layout.
		float dy = e.getRawY() - mDownY;
		return e.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop() && startPull(dy);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// While locked, touches get the plain LinearLayout handling.
		if (mLock)
			return super.onTouchEvent(e);
		float dy = e.getRawY() - mDownY;
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = e.getRawY();
			mPull = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Touches the list does not consume also reach this method, so a pull can start here
			// as well as in onInterceptTouchEvent.
			if (mPull == 0 && !startPull(dy))
				return true;
			// The content follows the finger at half its speed, and only in the pull's direction.
			int offset = (int) (mPull > 0 ? Math.max(dy, 0) : Math.min(dy, 0)) / 2;
			// Trace: a 150 px drag down gives an offset of 75 and scrollTo(0, -75), which moves
			// the content 75 px down. With a 60 px header, that counts as ready.
			scrollTo(0, -offset);
			// A release short of the full header or footer height only snaps back and calls no
			// listener.
			boolean ready = mPull > 0 ? offset >= mHeaderHeight : -offset >= mFooterHeight;
			if (e.getAction() == MotionEvent.ACTION_MOVE) {
				if (mPull > 0) {
					mHeaderImage.setImageResource(ready ? R.drawable.ic_pulltorefresh_arrow_up : R.drawable.ic_pulltorefresh_arrow);
					mHeaderText.setText(ready ? R.string.pull_to_refresh_release_label : R.string.pull_to_refresh_pull_label);
				} else {
					mFooterText.setText(ready ? R.string.pull_to_refresh_footer_release_label : R.string.pull_to_refresh_footer_pull_label);
				}
				return true;
			}
			if (!ready) {
				scrollTo(0, 0);
			} else if (mPull > 0) {
				mRefreshing = true;
				// This keeps the header fully in view while refreshing. mRefreshing now blocks new
				// pulls and stops ACTION_CANCEL from scrolling back.
				scrollTo(0, -mHeaderHeight);
				mHeaderImage.setVisibility(View.GONE);
				mHeaderProgress.setVisibility(View.VISIBLE);
				mHeaderText.setText(R.string.pull_to_refresh_refreshing_label);
				// The listener must later call onHeaderRefreshComplete; until it does, no pull in
				// either direction can start.
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			} else {
				mRefreshing = true;
				// A positive scroll lifts the content by the footer's height, which shows the
				// footer under the list.
				scrollTo(0, mFooterHeight);
				mFooterProgress.setVisibility(View.VISIBLE);
				mFooterText.setText(R.string.pull_to_refresh_footer_refreshing_label);
				mOnFooterRefreshListener.onFooterRefresh(this);
			}
			mPull = 0;
			return true;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled gesture leaves a view that is refreshing parked where it is.
			if (!mRefreshing)
				scrollTo(0, 0);
			mPull = 0;
		}
		return true;
	}

	/**
	 * The refresh flag is shared by both ends, so this call also re-enables pulls after a footer
	 * refresh.
	 */
	public void onHeaderRefreshComplete() {
		mRefreshing = false;
		scrollTo(0, 0);
		mHeaderImage.setImageResource(R.drawable.ic_pulltorefresh_arrow);
		mHeaderImage.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.GONE);
		mHeaderText.setText(R.string.pull_to_refresh_pull_label);
	}

	/**
	 * Hides the spinner and resets the label, but leaves the footer text's visibility as it was,
	 * since the footer never hides it.
	 */
	public void onFooterRefreshComplete() {
		mRefreshing = false;
		scrollTo(0, 0);
		mFooterProgress.setVisibility(View.GONE);
		mFooterText.setText(R.string.pull_to_refresh_footer_pull_label);
	}

	/** Turns both pulls off. */
	public void lock() {
		mLock = true;
	}

	/**
	 * Without a header listener, a downward pull never starts.
	 */
	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	/**
	 * Without a footer listener, an upward pull never starts.
	 */
	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
