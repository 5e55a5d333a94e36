/*
 * Base screen for a pull-to-refresh grid backed by a Model. init starts a background HandlerThread
 * whose MyHandler runs mModel.updateData(postData) and sends LOADING before it and LOADED after it
 * to a main-thread handler. That handler updates the footer, the progress dialog and the
 * pull-to-refresh state, then calls mModel.update(). The Observer callback update() appends the
 * model's list to result and redraws the adapter. Header pulls rerun init without a dialog, and
 * footer pulls load more only when the last page came back full. Subclasses supply the layout and
 * the adapter.
 */
package com.common;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quavavel.shanpai.R;
import com.lantemex.util.LoaderAdapter;
import com.seltavel.view.ProDialog;
import com.seltavel.view.PullToRefreshView;
import com.model.Model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class MyGridActivity extends MyActivity implements AdapterView.OnItemClickListener, Observer {
	
	/**
	 * These codes are read by two handlers: LOAD only by MyHandler, and ERROR, which shares the
	 * value 0, only by the main-thread handler.
	 */
	protected static final int LOAD = 0;
	protected static final int LOADED = 1;
	protected static final int LOADING = 2;
	protected static final int FULL = 3;
	protected static final int ERROR = 0;
	
	protected GridView gridView = null;
	protected PullToRefreshView mPullToRefreshView;
	protected  int firstItem;
	protected  int lastItem;
	protected ProgressDialog progressDialog;
	/**
	 * Never assigned here. A subclass must set it before init() and before the grid is scrolled,
	 * since both read it.
	 */
	protected LoaderAdapter adapter;
	protected MyHandler myHandler;
	protected Boolean isMore = false;
	protected int textViewPosition = -1;
	protected int mark = 1;
	protected List<Map<String,Object>> result = new ArrayList<Map<String,Object>>();
	/**
	 * Header pulls clear this to skip the dialog for one load, and the main-thread handler sets it
	 * back to true after every message.
	 */
	protected boolean show_dialog = true;
	protected LinearLayout loading_footer;
	protected ProgressBar pbar;
	protected TextView loading;
	protected FrameLayout frameLayout;
	protected List<View> list;
	protected TextView nodata;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentView());
		
		// The layout from getContentView must contain these two views, or the calls made on them
		// below fail.
		mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setOnScrollListener(mScrollListener);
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
				// A full page means more rows may exist. With 10 rows per page, a list of 10 calls
				// loadMore, while a list of 7 ends the footer refresh and shows the toast.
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
	 * Subclasses override this to return their layout id; setContentView receives whatever is
	 * returned here.
	 */
	public int getContentView() {
		return 0;
	}
	
	/**
	 * Each call builds a new Model and starts a new HandlerThread, and quits the earlier one.
	 */
	public void init() {
		createModel();
		if (show_dialog) {
			progressDialog.show();
		}
		// Quitting the earlier looper stops the previous load thread's message loop before a new
		// thread and handler take its place.
		if (myHandler != null)
			myHandler.getLooper().quit();
		HandlerThread handlerThread = new HandlerThread("getData");
		handlerThread.start();
		myHandler = new MyHandler(handlerThread.getLooper());
		
		loading_footer = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.loading_progress_bar, null);
		pbar = (ProgressBar) loading_footer.findViewById(R.id.mProgressBar);
		loading = (TextView)loading_footer.findViewById(R.id.loading);
		
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		myHandler.sendEmptyMessage(LOAD);
	}
	
	class MyHandler extends Handler {
		public MyHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {
			// The load runs synchronously on the background thread, so LOADED is posted only after
			// updateData has returned.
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
	 * Created in a field initializer without a looper, so it is bound to the main thread that
	 * constructs the activity, and all the view work below runs there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case ERROR:
					Log.d("ShanPai","error,missing data");
					break;
				case FULL:
					pbar.setVisibility(View.GONE);
					loading.setVisibility(View.GONE);
					Toast.makeText(MyGridActivity.this, MyGridActivity.this.getResources().getString(R.string.nodata),Toast.LENGTH_LONG).show();
					break;
				case LOADED:
					// On a refresh, result is emptied before mModel.update(), so rows the update()
					// callback then adds replace the old ones instead of following them.
					if (!isMore)
						result.clear();
					mark = 1;
					if (show_dialog)
						progressDialog.dismiss();
					pbar.setVisibility(View.GONE);
					loading.setVisibility(View.GONE);
					mModel.update();
					if(isMore)
						moreCompleted();
					else refreshCompleted();
					break;
				case LOADING:
					if (show_dialog)
						progressDialog.show();
					pbar.setVisibility(View.VISIBLE);
					loading.setVisibility(View.VISIBLE);
					break;
			}
			// Any message other than LOADING closes a dialog that is still showing.
			if(progressDialog.isShowing() && msg.what != LOADING) 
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
		// Appends rather than replaces; for refreshes, the LOADED case is what empties the list
		// beforehand.
		result.addAll( mModel.getList() );
		adapter.notifyDataSetChanged();
		Log.d("ShanPai", "come to update");
	}
	
	public void loadMore() {
		mark = 2;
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
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {

	}

	@Override
	public void onDestroy() {
		// Ends the background load thread together with the screen.
		if (myHandler != null)
			myHandler.getLooper().quit();
		super.onDestroy();
	}
	
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The adapter's busy flag is true only during a fling. Every state change redraws the
			// grid so the rows rebind with the current flag.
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
}
