/*
 * Base screen for a pull-to-refresh list with a side letter bar, built on the same load cycle as
 * the grid screen. init starts a background HandlerThread that runs mModel.updateData(postData)
 * and signals LOADING and LOADED to a main-thread handler. On LOADED the handler also binds the
 * letter bar, calls the setData hook with result, and adds the floating overlay window the first
 * time. Touching a letter jumps the list to that letter's position in
 * ChangeCityAdapter.alphaIndexer and shows the letter in the overlay, which hides itself 500 ms
 * after the last touch. Loading more writes the next page number into postData.
 */
package com.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavavel.shanpai.R;
import com.quavavel.shanpai.adapter.ChangeCityAdapter;
import com.lantemex.cache.ImageLoader;
import com.lantemex.util.LoaderAdapter;
import com.seltavel.view.ProDialog;
import com.seltavel.view.PullToRefreshView;
import com.model.Model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class MyLetterListActivity extends MyActivity implements AdapterView.OnItemClickListener, Observer {

	protected static final int LOAD = 0;
	protected static final int LOADED = 1;
	protected static final int LOADING = 2;
	protected static final int FULL = 3;
	protected static final int ERROR = 0;
	public static final String SORT_KEY = "sort_key";
	
	/**
	 * The layout must provide this list under R.id.listView; adapter must be set by a subclass
	 * before init() and before any scroll.
	 */
	protected ListView listView = null;
	protected PullToRefreshView mPullToRefreshView;
	protected  int firstItem;
	protected  int lastItem;
	protected ProgressDialog progressDialog;
	protected LoaderAdapter adapter;
	protected MyHandler myHandler;
	protected Boolean isMore = false;
	protected int textViewPosition = -1;
	protected int mark = 1;
	protected List<Map<String,Object>> result = new ArrayList<Map<String,Object>>();
	protected boolean show_dialog = true;
	protected LinearLayout loading_footer;
	protected ProgressBar pbar;
	protected TextView loading;
	protected FrameLayout frameLayout;
	protected List<View> list;
	protected TextView nodata;
	protected MyLetterListView mLetterList;
	/**
	 * A main-thread handler, made anew at each LOADED, that runs the delayed hiding of the
	 * overlay.
	 */
	protected Handler mhandler;
	protected OverlayThread overlayThread;
	protected TextView overlay;
	protected Map<String,String> map;
	protected String namePY = "";
	protected List<Map<String,String>> lists = new ArrayList<Map<String,String>>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentView());
		
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		listView = (ListView) findViewById(R.id.listView);
		listView.setOnScrollListener(mScrollListener);
		mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				isMore = false;
				show_dialog = false;
				init();
			}
		});
		mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				isMore = true;
				Log.d("ShanPai", "count: " + mModel.getCount());
				Log.d("ShanPai", "page: " + mModel.getPage());
				Log.d("ShanPai", "rows: " + mModel.getListRows());
				Log.d("ShanPai", "listSize: " + mModel.getList().size());
				if (mModel.getList().size() >= mModel.getListRows()) {
					Log.d("nimei", "加载更多");
					loadMore();
				}
				else {
					Log.d("nimei", "没有更多");
					moreCompleted();
					Toast.makeText(getApplicationContext(), "没有更多了",Toast.LENGTH_LONG).show();
				}
			}
		});
		progressDialog = ProDialog.setProgressDialog(this);
	}
	
	//供子类对传入数据进行修改
	protected List<Map<String,Object>> changeListValue (List<Map<String,Object>> list) {
		return list;
	};
	
	/**
	 * Hook called with result at each LOADED, just before the adapter is redrawn; subclasses
	 * override it to build their own data from the rows.
	 */
	public void setData(List<Map<String,Object>> list) {
		
	}
	
	private void initOverlay() {
		// The overlay starts invisible and is added straight to the window manager, so it floats
		// above the activity instead of being part of its layout.
		overlay = (TextView) LayoutInflater.from(this).inflate(R.layout.login_organization_organization_members_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// Not touchable and not focusable, so touches and key input go to the window below, and
		// the translucent pixel format lets it blend over the list.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		// Runs on the first LOADED message only; onDestroy removes the window.
		windowManager.addView(overlay, lp);
	}
	
	public int getContentView() {
		return 0;
	}

	/**
	 * Each call makes a new Model, quits the earlier load thread's looper, starts a new one, and
	 * then queues LOAD, as in the grid screen.
	 */
	public void init() {
		createModel();
		if (show_dialog) {
			progressDialog.show();
		}
		if (myHandler != null)
			myHandler.getLooper().quit();
		HandlerThread handlerThread = new HandlerThread("getData");
		handlerThread.start();
		myHandler = new MyHandler(handlerThread.getLooper());
		
		loading_footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading_progress_bar, null);
		pbar = (ProgressBar) loading_footer.findViewById(R.id.mProgressBar);
		loading = (TextView)loading_footer.findViewById(R.id.loading);
		
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		myHandler.sendEmptyMessage(LOAD);
	}

	class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		/**
		 * Runs on the getData thread; LOADING is posted before the blocking updateData call and
		 * LOADED only after it returns.
		 */
		public void handleMessage(Message msg) {
			synchronized (this) {
				switch (msg.what) {
				case LOAD:
					handler.sendEmptyMessage(LOADING);
					mModel.updateData(postData);
					handler.sendEmptyMessage(LOADED);
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Bound to the main thread because it is created during construction with no looper, so the
	 * view changes below are made there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ERROR:
				Log.d("ShanPai", "error,missing data");
				break;
			case FULL:
				pbar.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				Toast.makeText(MyLetterListActivity.this,
						MyLetterListActivity.this.getResources().getString(
								R.string.nodata), Toast.LENGTH_LONG).show();
				break;
			case LOADED:
				// A refresh empties result before mModel.update(), so the rows the update()
				// callback adds replace the earlier ones.
				if (!isMore)
					result.clear();
				mark = 1;
				if (show_dialog)
					progressDialog.dismiss();
				pbar.setVisibility(View.GONE);
				loading.setVisibility(View.GONE);
				mModel.update();
				
				// The layout must contain mletterlistview. The bar's listener, mhandler and
				// overlayThread are rebuilt on every LOADED, whether it follows a refresh or a
				// further page.
				mLetterList = (MyLetterListView) findViewById(R.id.mletterlistview);
				mLetterList.setOnTouchingLetterChangedListener(new LetterListViewListener());
				mhandler = new Handler();
				setData(result);
				adapter.notifyDataSetChanged();
				overlayThread = new OverlayThread();
				if (overlay == null)
					initOverlay();
				
				if (isMore)
					moreCompleted();
				else
					refreshCompleted();
				break;
			case LOADING:
				if (show_dialog)
					progressDialog.show();
				pbar.setVisibility(View.VISIBLE);
				loading.setVisibility(View.VISIBLE);
				break;
			}
			// Any message other than LOADING closes a dialog that is still showing, and
			// show_dialog then returns to true.
			if (progressDialog.isShowing() && msg.what != LOADING)
				progressDialog.dismiss();
			show_dialog = true;
		}
	};
	
	protected void createModel() {
		mModel = new Model(this,networkState);
		mModel.addObserver(this);
	}
	
	protected ListView getListView() {
		return (ListView)findViewById(R.id.listView);
	}
	
	// Model 数据更新后的消息回调
	@Override
	public void update(Observable observable, Object data) {
		// Appends the model's current list; clearing for refreshes happens in the LOADED case
		// beforehand.
		result.addAll( mModel.getList() );
		adapter.notifyDataSetChanged();
		Log.d("ShanPai", "come to update");
	}
	
	public void loadMore() {
		mark = 2;
		// Asks for the page after the model's current one; for example, page 3 puts "4" under "p"
		// before the background load reads postData.
		postData.add("p",(mModel.getPage()+1)+"");
		myHandler.sendEmptyMessage(LOAD);
	}
	
	protected void refreshCompleted() {
		show_dialog = true;
		mPullToRefreshView.onHeaderRefreshComplete();
	}
	
	protected void moreCompleted() {
		mPullToRefreshView.onFooterRefreshComplete();
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
	}

	@Override
	public void onDestroy() {
		// adapter is read unconditionally here, so it must be set by this point; the image cache
		// is cleared only when the adapter returns a loader.
		ImageLoader imageLoader = adapter.getImageLoader();
		if (imageLoader != null)
			imageLoader.clearCache();
		if (myHandler != null)
			myHandler.getLooper().quit();
		// The overlay was added to the window manager directly, so it must be removed here before
		// the activity goes away.
		if (overlay != null)
			((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlay);
		super.onDestroy();
	}
	
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case SCROLL_STATE_IDLE:
				adapter.setFlagBusy(false);
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				adapter.setFlagBusy(false);
				break;
			case SCROLL_STATE_FLING:
				adapter.setFlagBusy(true);
				break;
			default:
				break;
			}
			adapter.notifyDataSetChanged();
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			
		}
	};

	private class LetterListViewListener implements MyLetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onTouchingLetterChanged(final String s) {
			// alphaIndexer is a static map on ChangeCityAdapter. A letter with no entry is still
			// shown in the overlay, but the list does not move.
			if (ChangeCityAdapter.alphaIndexer.get(s) != null) {
				int position = ChangeCityAdapter.alphaIndexer.get(s);
				Log.d("nimei", "position=" + position);
				listView.setSelection(position);
				overlay.setText(s);
			}
			else {
				Log.d("nimei", "SchoolPromotionAdapter.alphaIndexer.get(s) = null");
				overlay.setText(s);
			}
			overlay.setVisibility(View.VISIBLE);
			// Cancelling the pending hide before posting a new one keeps the overlay visible until
			// 500 ms after the latest letter change.
			mhandler.removeCallbacks(overlayThread);
			mhandler.postDelayed(overlayThread, 500);
		}
	}

	/**
	 * A Runnable posted to mhandler rather than a separate thread, so it runs on the main thread.
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}
	}
}
