/*
 * Runs the PK hub screen. It shows a server-fed list of PK challenges, three module entry buttons
 * with unread-count badges, and an ad banner. onCreate sends a user with no session profile to the
 * login screen; otherwise initView wires the views, sets the list query on the inherited postData,
 * mModel and adapter, and starts loading. Routing a PK item, refreshing the profile and fetching
 * the ad each run a blocking Model.select on a worker thread. Each then posts code 0, 1 or 2 to
 * the shared handler, which reads that request's own Model field and updates the UI on the main
 * thread.
 */
package com.quavavel.shanpai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavavel.shanpai.adapter.PKAdapter;
import com.beans.PostData;
import com.beans.UserInfo;
import com.common.Common;
import com.common.MyListActivity;
import com.common.MyLoginToolActivity;
import com.common.Session;
import com.lantemex.cache.ImageLoader;
import com.model.Model;
import com.view.TopMenuHeader;

import java.util.List;
import java.util.Map;

/**
 * PK台
 */
public class PkActivity extends MyListActivity {
	/**
	 * Module entry buttons and their badge texts, looked up in initView and filled by initData.
	 */
	LinearLayout btn_guessing, btn_answer, btn_puzzle;
	TextView text_pknum, text_guess_msg, text_puzzle_msg;
	// pk的请求
	private Model pkModel;
	private ProgressDialog pkProgressDialog;
	private AlertDialog.Builder pkBuilder;
	// 用户资料的请求
	private Model statusModel;
	// 广告的请求
	private Model adModel;
	String title;
	String image;
	private ImageLoader mImageLoader;
	private TextView adText;
	private ImageView imgview;
	String url;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView reads the session uid, so it runs only when a session user exists. Otherwise
		// the login screen gets this class in the "class" extra and this screen finishes.
		if (Session.getUserInfo() != null) {
			initView();
		} else {
			Intent intent = new Intent(PkActivity.this,
					MyLoginToolActivity.class);
			intent.putExtra("class", PkActivity.class);
			startActivity(intent);
			this.finish();
		}
	}

	/**
	 * 
	 * @Description: 初始化界面
	 * @return void
	 */
	public void initView() {

		// The right header button opens the help page and the left one finishes the screen.
		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText("PK台");
		topMenu.topMenuRight.setBackgroundResource(R.drawable.btn_help_selector);
		topMenu.topMenuRight.setOnClickListener(help());
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());
		btn_guessing = (LinearLayout) findViewById(R.id.activity_pk_btn_guessing);
		btn_guessing.setOnClickListener(onClick());

		text_pknum = (TextView) findViewById(R.id.activity_main_text_pk_fist_msg);
		text_guess_msg = (TextView) findViewById(R.id.activity_main_text_pk_guess_msg);
		// 广告
		adText = (TextView) findViewById(R.id.text_pk_activity);
		imgview =  (ImageView) findViewById(R.id.img_pk_activity);
		text_puzzle_msg = (TextView) findViewById(R.id.activity_main_text_pk_puzzle_msg);
		btn_puzzle = (LinearLayout) findViewById(R.id.activity_pk_puzzle);
		btn_puzzle.setOnClickListener(onClick());

		btn_answer = (LinearLayout) findViewById(R.id.activity_pk_btn_answer);
		btn_answer.setOnClickListener(onClick());
		// The list query sent by the inherited init() is module PKMessage for this user, and its
		// rows fill the PKAdapter through the shared result list.
		postData.add("m", "PKMessage");
		postData.add("userid", Session.getUserInfo().getUid());

		mModel = new Model(PkActivity.this, networkState);
		mModel.addObserver(this);

		adapter = new PKAdapter(PkActivity.this, result);
		// init() is called only after postData, mModel and adapter are set, the same order
		// onRestart relies on when it reloads.
		this.init();
		/**
		 * 加载图片的工具
		 */
		mImageLoader = new ImageLoader(this);
		// Badges come from the cached session user at once, while the ad loads asynchronously.
		initData();
		getAd();
	}

	/**
	 * 
	 * @Description: 点击pk项，如果是2则接招，如果是3，则是结果
	 * @param: @param parent
	 * @param: @param view
	 * @param: @param position
	 * @param: @param id
	 * @return void
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Each row map must carry code, pk_id and module. For example, a row with code "2" and
		// module "GuessPic" makes pk send a router request, and the handler's case 0 then picks
		// the screen.
		String code = result.get(position).get("code").toString();
		String pk_id = result.get(position).get("pk_id").toString();
		String module = result.get(position).get("module").toString();
		Log.d("nimei", "code=" + code);
		Log.d("nimei", "pk_id=" + pk_id);
		Log.d("nimei", "module=" + module);

		// 4表示已经完成了pk
		if (!"4".equals(code)) {
			pk(module, pk_id);
		}
	}

	// 设置各模块的红点
	private void initData() {
		// 设置排位赛的红点显示
		String pk_num = Session.getUserInfo().getFist_msg();
		// A badge shows the count only when the value is not "0", empty or the literal text
		// "null"; a null value leaves visibility untouched. For example, "3" shows the badge with
		// 3, and "0" hides it. The same rule repeats for guess and puzzle.
		if (pk_num != null) {
			if (!"0".equals(pk_num) && !"".equals(pk_num)
					&& !"null".equals(pk_num)) {
				text_pknum.setVisibility(View.VISIBLE);
				text_pknum.setText(pk_num);
			} else
				text_pknum.setVisibility(View.GONE);
		}
		// 设置单图猜的红点
		String guess_msg = Session.getUserInfo().getGuess_msg();
		if (guess_msg != null) {
			if (!"0".equals(guess_msg) && !"".equals(guess_msg)
					&& !"null".equals(guess_msg)) {
				text_guess_msg.setVisibility(View.VISIBLE);
				text_guess_msg.setText(guess_msg);
			} else
				text_guess_msg.setVisibility(View.GONE);
		}

		// 设置拼图的红点
		String puzzle_msg = Session.getUserInfo().getPuzzle_msg();
		if (puzzle_msg != null) {
			if (!"0".equals(puzzle_msg) && !"".equals(puzzle_msg)
					&& !"null".equals(puzzle_msg)) {
				text_puzzle_msg.setVisibility(View.VISIBLE);
				text_puzzle_msg.setText(puzzle_msg);
			} else
				text_puzzle_msg.setVisibility(View.GONE);
		}
	}

	/**
	 * 广告图片和各模块按钮的点击事件
	 * 
	 * @return
	 */
	private View.OnClickListener onClick() {
		// One listener serves the three module buttons and the ad image, dispatching on the
		// clicked view's id.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.img_pk_activity:
					// The ad image gets this listener only in initAd, and only when an image path
					// is present.
					if(url.length()>0){
						Log.d("nimei", "跳转url=" + url);
						Intent intentImg = new Intent(PkActivity.this, WebActivity.class);
						intentImg.putExtra("url", url);
						intentImg.putExtra("title", title);
						startActivity(intentImg);
					}					
					break;
				case R.id.activity_pk_btn_guessing:
					Intent intent1 = new Intent(PkActivity.this,
							GuessingActivity.class);
					startActivity(intent1);
					break;
				case R.id.activity_pk_btn_answer:
					Intent intent2 = new Intent(PkActivity.this,
							InviteGuessPicActivity.class);
					startActivity(intent2);
					break;
				case R.id.activity_pk_puzzle:
					Intent intent3 = new Intent(PkActivity.this,
							InvitePuzzleActivity.class);
					startActivity(intent3);
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * 
	 * @Description: pk重要核心方法，无论是排位赛还是单途猜，还是拼图
	 * @param: @param module
	 * @param: @param id id是代表发起人发起的pk的主键id
	 * @return void
	 */
	private void pk(final String module, final String id) {
		// A fresh builder and progress dialog are made on each call on the main thread, and
		// handler case 0 dismisses the dialog when the reply arrives.
		pkBuilder = new AlertDialog.Builder(PkActivity.this);
		pkProgressDialog = new ProgressDialog(PkActivity.this);
		pkProgressDialog.setMessage("请稍等..");
		pkProgressDialog.show();

		pkModel = new Model(PkActivity.this, Common.netwrokChecking(this));
		// select blocks, so it runs off the main thread, and the handler alone touches views
		// afterwards.
		new Thread(new Runnable() {
			@Override
			public void run() {
				pkModel.select(new PostData().add("m", "PKMessage")
						.add("a", "router")
						.add("userid", Session.getUserInfo().getUid())
						.add("id", id).add("module", module));
				handler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * 
	 * @Description: 获取用户资料
	 * @param:
	 * @return void
	 */
	private void getPKStatus() {
		// Called from onRestart so the badges reflect changes made on screens opened from here.
		statusModel = new Model(PkActivity.this, Common.netwrokChecking(this));
		new Thread(new Runnable() {
			@Override
			public void run() {
				statusModel.select(new PostData().add("m", "Member")
						.add("a", "profile")
						.add("userid", Session.getUserInfo().getUid()));
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * 
	 * @Description: 得到广告图片
	 * @param:
	 * @return void
	 */
	private void getAd() {
		// The ad reply is handled as message 2.
		adModel = new Model(PkActivity.this, Common.netwrokChecking(this));
		new Thread(new Runnable() {
			@Override
			public void run() {
				adModel.select(new PostData()
				.add("m", "AdSpacePic"));
						handler.sendEmptyMessage(2);
			}
		}).start();
	}

	/**
	 * Created during construction on the main thread without a Looper argument, so messages posted
	 * from the worker threads are handled on the main thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A reply that lands after the screen was closed has no window left to show in.
			if (isFinishing()) return;
			if (msg.what == 0) {
				// 取消进度
				if (pkProgressDialog.isShowing()) {
					pkProgressDialog.dismiss();
				}
				Log.d("ShanPai", "model status:" + pkModel.getStatus());
				// Status 1 means success, and only the first row of the reply decides the next
				// screen.
				if (pkModel.getStatus() == 1) {
					List<Map<String, Object>> data = pkModel.getList();
					String code = data.get(0).get("code").toString();
					Log.d("nimei", "code=" + code);
					String pk_id = data.get(0).get("pk_id").toString();
					String module = data.get(0).get("module").toString();
					Log.d("nimei", "pk_id=" + pk_id);
					Log.d("nimei", "module=" + module);
					Intent intent = null;
					// 2表示跳转接招页面，3表示跳转到结果页面
					if ("2".equals(code)) {
						Log.d("nimei", "跳转接招");
						String userid = data.get(0).get("userid").toString();
						String avatar = data.get(0).get("avatar").toString();
						String nickname = data.get(0).get("nickname")
								.toString();
						// The module picks the reply screen: "Fist", "GuessPic" or "Puzzle". All
						// three receive pk_id under the key "fist_id", plus the challenger's
						// userid, avatar and nickname.
						if ("Fist".equals(module)) {
							intent = new Intent(PkActivity.this,
									GuessingReplyActivity.class);
						}
						if ("GuessPic".equals(module)) {
							intent = new Intent(PkActivity.this,
									GuessPicReplyActivity.class);
						}
						if ("Puzzle".equals(module)) {
							intent = new Intent(PkActivity.this,
									PuzzleReplyActivity.class);
						}
						intent.putExtra("fist_id", pk_id);
						intent.putExtra("userid", userid);
						intent.putExtra("avatar", avatar);
						intent.putExtra("nickname", nickname);
						startActivity(intent);
					}
					if ("3".equals(code)) {
						Log.d("nimei", "跳转结果");
						intent = new Intent(PkActivity.this,
								WebActivity.class);
						// The result page path is built from the reply. For example, pk_id 15,
						// module Puzzle and uid 7 give
						// "PKMessage/jump/id/15/module/Puzzle/userid/7".
						String str = "PKMessage/jump/id/" + pk_id + "/module/"
								+ module + "/userid/"
								+ Session.getUserInfo().getUid();
						intent.putExtra("str", str);
						intent.putExtra("module", module);
						intent.putExtra("title", "结果");
						startActivity(intent);
					}

				} else {
					// On failure the server's info text is shown in a one-button dialog, and the
					// user stays on the list.
					pkBuilder.setTitle("温馨提示");
					pkBuilder.setMessage(pkModel.getInfo());
					pkBuilder.setPositiveButton(R.string.Confirm, null);
					pkBuilder.create().show();
				}
			}
			// 用户资料返回后刷新红点
			if (msg.what == 1) {
				// The profile rows are converted to UserInfo beans by Common.ListToBean.
				if (statusModel.getStatus() == 1) {
					List<Map<String, Object>> list = statusModel.getList();
					List<?> userlist = Common.ListToBean(list,
							UserInfo.class);

					// The session user is replaced by the first profile bean, or kept if the list
					// is empty, before the badges are redrawn.
					Session.setUserInfo((userlist.size() > 0) ? (UserInfo) userlist.get(0)
							: Session.getUserInfo());
					initData();
				}
			}
			// 广告返回后加载广告
			if (msg.what == 2) {
				// With no ad configured the list is empty and the default picture stays.
				if (adModel.getStatus() == 1 && adModel.getList().size() > 0) {
					List<Map<String, Object>> list = adModel.getList();
					// The first ad row's title, image and url are kept in fields for initAd and
					// the image click handler.
					title = list.get(0).get("title").toString();
					image = list.get(0).get("image").toString();
					url = list.get(0).get("url").toString();
					initAd();
				}
			}
		}
	};
	/**
	 * 
	 * @Description: 加载广告图片
	 * @return void
	 */
	private void initAd() {
		Log.d("nimei", "加载图片路径=" +image);
		// An empty image path shows the built-in picture with no click action. Otherwise the
		// loader fetches the picture and the image becomes clickable. The title text is set in
		// both cases.
		if ("".equals(image)) {
			imgview.setImageResource(R.drawable.default_pk);
		} else {
			mImageLoader.DisplayImage(image, imgview, false);
			imgview.setOnClickListener(onClick());
		}
		adText.setText(title);
	}


	@Override
	public int getContentView() {
		return R.layout.activity_pk;
	}

	// 玩法说明的点击事件
	private View.OnClickListener help() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PkActivity.this, WebActivity.class);
				String str = "Public/pkinfo";
				intent.putExtra("str", str);
				intent.putExtra("title", "帮助");
				startActivity(intent);
			}
		};
	}

	// 刷新列表的调度方法
	@Override
	public void onRestart() {
		// The old rows are cleared before init() so the reloaded list replaces them instead of
		// appending.
		result.clear();
		this.init();
		// 返回后，刷新用户资料。
		getPKStatus();
		super.onRestart();
	}

	@Override
	public View.OnClickListener back() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PkActivity.this.finish();
			}
		};
	}

	/** 捕获返回键 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event finishes the screen. The method returns false for every
		// key.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			// 这里重写返回键
			this.finish();
		}
		return false;
	}
	// 活动停止
		protected void onStop() {
			Log.i("ou", "=====>>PkActivity即将销毁，下一步判断对话框是否还在");
			// 关闭正在等待的对话框
			if (progressDialog.isShowing()) {
				Log.i("ou", "PkActivity即将销毁，而对话框还在。关闭存在的对话框");
				progressDialog.dismiss();
			}
			super.onStop();
		}
}
