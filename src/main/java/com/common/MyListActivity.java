/*
 * Base screen for a paged list with pull-to-refresh. Subclasses supply the layout and the adapter,
 * and the class drives loading through two handlers. init() builds a fresh model and a background
 * looper thread, then posts LOAD. The background handler fetches with the inherited postData and
 * posts LOADING and LOADED back to a handler on the activity's thread, which toggles the progress
 * views, the dialog and the refresh header or footer. A header pull restarts from init(), while a
 * footer pull asks for the next page only when the current list is at least one page long.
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

public class MyListActivity extends MyActivity implements AdapterView.OnItemClickListener, Observer {
    /**
     * Message codes: LOAD goes to the background MyHandler, while LOADING, LOADED and FULL go to
     * the activity-thread handler.
     */
    protected static final int LOAD = 0x00;
    protected static final int LOADED = 0x01;
    protected static final int LOADING = 0x02;
    protected static final int FULL = 0x03;
    protected static final int ERROR = 0x00;
    protected ListView listView = null;
    protected TextView nodata;
    protected int lastItem;
    protected int firstItem;
    /**
     * Checked by init() and by the next message the activity-thread handler receives; that handler
     * sets it back to true after every message, so setting it false hides the dialog for one load
     * only.
     */
    protected boolean show_dialog = true;
    protected ProgressDialog progressDialog;
    /**
     * True while a footer load is running; LOADED then keeps the earlier rows in result and
     * completes the footer instead of the header.
     */
    protected Boolean isMore = false;
    protected TextView loading;
    protected ProgressBar pbar;
    protected LinearLayout loading_footer;
    protected MyHandler myHandler;
    protected int textViewPosition = -1;
    /** 标识：
     *  1.初次加载，刷新
     *  2.加载更多 **/
    protected int mark = 1;
    /**
     * Not assigned in this class, so a subclass must set it before init() and before the list is
     * first scrolled, since both use it.
     */
    protected LoaderAdapter adapter;
    protected FrameLayout frameLayout;
    protected PullToRefreshView mPullToRefreshView;
    protected List<View> list;
    /**
     * Rows gathered across pages by update(); the LOADED branch clears it unless isMore is true.
     */
    protected List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();

    /**
     * Hook for subclasses to reshape rows; the base version returns the list it was given.
     */
    protected List<Map<String, Object>> changeListValue(List<Map<String, Object>> list) {
        return list;
    }

    /**
     * Flags the adapter busy only during a fling, while idle and finger scrolling clear the flag;
     * each state change then notifies the adapter so visible rows rebind with the new flag.
     */
    AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 空闲状态
                    adapter.setFlagBusy(false);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 滚动状态
                    adapter.setFlagBusy(false);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 惯性滑动
                    adapter.setFlagBusy(true);
                    break;
                default:
                    break;
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
        };
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getContentView() must name a layout holding main_pull_refresh_view and listView, because
        // both are cast right after this.
        setContentView(getContentView());
        mPullToRefreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
        listView = (ListView) findViewById(R.id.listView);
        listView.setOnScrollListener(mScrollListener);

        mPullToRefreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
            @Override
            public void onHeaderRefresh(PullToRefreshView view) {
                // A header pull reloads from scratch without showing the progress dialog.
                isMore = false;
                show_dialog = false;
                init();
            }
        });
        mPullToRefreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
            @Override
            public void onFooterRefresh(PullToRefreshView view) {
                isMore = true;
                Log.d("ShanPai", "count: " + (mModel.getCount()));
                Log.d("ShanPai", "page: " + (mModel.getPage()));
                Log.d("ShanPai", "rows: " + (mModel.getListRows()));
                int listSize = mModel.getList().size();
                Log.d("ShanPai", "listSize: " + listSize);
                // A list shorter than listRows is treated as the last page: with listRows 10, a
                // list of 10 requests page+1, while a list of 7 ends the footer and shows the
                // toast.
                if (listSize >= mModel.getListRows()) {
                    Log.d("nimei", "加载更多");
                    loadMore();
                } else {
                    Log.d("nimei", "没有更多");
                    moreCompleted();
                    Toast.makeText(getApplicationContext(), "没有更多了", Toast.LENGTH_LONG).show();
                }
            }
        });
        progressDialog = ProDialog.setProgressDialog(this);
    }

    /**
     * Every call makes a new Model and a new background thread, quits the last one, then sends LOAD.
     */
    public void init() {
        this.createModel();
        if (show_dialog)
            progressDialog.show();
        // Quitting the previous looper ends its thread, so repeated refreshes do not pile up
        // background threads.
        if (myHandler != null)
            myHandler.getLooper().quit();
        HandlerThread handlerThread = new HandlerThread("getData");
        handlerThread.start();
        myHandler = new MyHandler(handlerThread.getLooper());
        loading_footer = (LinearLayout) LayoutInflater.from(this).inflate(
                R.layout.loading_progress_bar, null);
        pbar = (ProgressBar) loading_footer.findViewById(R.id.mProgressBar);
        loading = (TextView) loading_footer.findViewById(R.id.loading);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // LOAD is handled by MyHandler on the new thread, not on the activity thread.
        myHandler.sendEmptyMessage(LOAD);
    }

    protected void createModel() {
        mModel = new Model(this, networkState);
        mModel.addObserver(this);
    }

    protected ListView getListView() {
        return (ListView) findViewById(R.id.listView);
    }

    @Override
    public void update(Observable observable, Object data) {
        result.addAll(mModel.getList());
        adapter.notifyDataSetChanged();
        Log.d("ShanPai", "come to update");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    public void loadMore() {
        mark = 2;
        // Requests the next page under postData key p; with page 3 it sends "4". isMore is already
        // true from the footer listener, so LOADED keeps the earlier rows.
        postData.add("p", (mModel.getPage() + 1) + "");
        myHandler.sendEmptyMessage(LOAD);
    }

    /**
     * Bound to the looper of the thread that constructs the activity, so view and dialog work
     * happens there while MyHandler fetches on its own thread.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOAD:
                    Log.d("ShanPai", "error,missing data");
                    break;
                case LOADED:
                    // Clearing comes before mModel.update() in the same message, so a refresh
                    // starts from an empty result.
                    if (!isMore) {
                        result.clear();
                    }
                    // Returns the flag to its first-load or refresh value once any load finishes.
                    mark = 1;
                    if (show_dialog)
                        progressDialog.show();
                    pbar.setVisibility(View.GONE);
                    loading.setVisibility(View.GONE);
                    mModel.update();
                    if (isMore)
                        moreCompleted();
                    else
                        refreshCompleted();
                    afterLoad();
                    break;
                case LOADING:
                    if (show_dialog)
                        progressDialog.show();
                    pbar.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.VISIBLE);
                    break;
                case FULL:
                    pbar.setVisibility(View.GONE);
                    loading.setVisibility(View.GONE);
                    Toast.makeText(MyListActivity.this, getResources().getString(R.string.nodata),
                            Toast.LENGTH_LONG).show();
                    break;
            }
            // Every message except LOADING closes the dialog, so it stays up from LOADING until
            // LOADED.
            if (progressDialog.isShowing() && msg.what != LOADING) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
            show_dialog = true;
        };
    };

    protected void afterLoad() {

    }

    protected void refreshCompleted() {
        // Besides finishing the header, this re-enables the dialog for the next load.
        this.show_dialog = true;
        mPullToRefreshView.onHeaderRefreshComplete();
    }

    protected void moreCompleted() {
        mPullToRefreshView.onFooterRefreshComplete();
    }

    class MyHandler extends Handler {
        public MyHandler(Looper loop) {
            super(loop);
        }

        @Override
        public void handleMessage(Message msg) {
            // Runs the fetch synchronously on the background thread between posting LOADING and
            // LOADED, so the activity-thread handler receives them in that order.
            synchronized (this) {
                switch (msg.what) {
                    case LOAD:
                        handler.sendEmptyMessage(LOADING);
                        mModel.updateData(postData);
                        handler.sendEmptyMessage(LOADED);
                        break;
                }
            }
        }
    }

    /**
     * Subclasses override this to give the layout id; the base returns 0.
     */
    public int getContentView() {
        return 0;
    }

    @Override
    public void onDestroy() {
        // Quitting the looper lets the background thread end once its current message finishes.
        show_dialog = false;
        if (myHandler != null)
            myHandler.getLooper().quit();
        super.onDestroy();
    }

}
