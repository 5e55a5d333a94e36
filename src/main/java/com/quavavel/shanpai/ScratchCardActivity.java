/*
 * Plays one round of a scratch card. load posts a play request for the session user and the game
 * id on a worker thread, then signals handler on the main thread. On success initScratchCard shows
 * the card image, starts the rubbing layer over the result, and fills in the result panel. The
 * result button's tag then decides whether to close the screen after a win or call load again for
 * a new round.
 */
package com.quavavel.shanpai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beans.PostData;
import com.common.Common;
import com.common.MyActivity;
import com.common.Session;
import com.lantemex.cache.ImageLoader;
import com.model.Model;
import com.view.TextScratchCard;
import com.view.TopMenuHeader;

/**
 * 刮刮卡页面
 */
public class ScratchCardActivity extends MyActivity {
	ImageView scratchCardImg;
	Button btn_start;
	
	/**
	 * Replaced by each load call, and both the worker and handler read this field directly.
	 */
	private Model model;
	private Model playModel;
	private String id;
	private ProgressDialog progressDialog;
	private AlertDialog.Builder builder;

    TextView rubbler;
    LinearLayout layout_result;
    ImageView img_result;
    TextView text_result;
    Button btn_again;
    ImageLoader mImageLoader;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scratchcard);
		
		id = getIntent().getStringExtra("id");
		
		TopMenuHeader topMenu = new TopMenuHeader(
				this.getWindow().getDecorView());
		topMenu.topMenuTitle.setText("刮刮乐");
		topMenu.topMenuRight.setVisibility(View.GONE);
		topMenu.topMenuLeft
				.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());

        rubbler = (TextView)findViewById(R.id.rubbler);
        scratchCardImg =(ImageView)findViewById(R.id.scratchCardImg);
		btn_start = (Button) findViewById(R.id.activity_scratchcard_btn_start);

        layout_result = (LinearLayout)findViewById(R.id.activity_scratchcard_layout_result);
        img_result = (ImageView)findViewById(R.id.activity_scratchcard_img_result);
        text_result = (TextView)findViewById(R.id.activity_scratchcard_text_result);
        btn_again = (Button)findViewById(R.id.activity_scratchcard_btn_again);

        // 隐藏开始按钮
        btn_start.setVisibility(View.GONE);

        btn_again.setOnClickListener(onClick());

		load();
		
	}
	
	private View.OnClickListener onClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.activity_scratchcard_btn_again:

                        // The tag is set by initScratchCard: "1" after a win closes the screen,
                        // and any other tag starts a new round.
                        if ("1".equals(v.getTag().toString())) {
                            finish();
                        } else {
                            load();
                        }
                        break;
                }
            }
        };
    }

	/**
	 * 加载刮刮乐图片
	 */
	private void load(){
		// 请求发送中
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("请稍等..");
		progressDialog.show();

		model = new Model(this, Common.netwrokChecking(this));

		new Thread(new Runnable() {
			@Override
			public void run() {
				PostData postData = new PostData();
				postData.add("m", "ScratchCard");
				postData.add("a", "play2");
				postData.add("platform", "android");//运行的平台
				// Needs a session user to be set, because the uid identifies the player.
				postData.add("userid",Session.getUserInfo().getUid());
				postData.add("game_id",id);
				
				model.select(postData);
				// An empty signal, and handler reads the result from the model field.
				handler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if (progressDialog.isShowing())
				progressDialog.dismiss();

			// Status 1 draws the card. Any other status shows a fixed retry message instead of the
			// server's info text.
			if (model.getStatus() == 1) {
                initScratchCard();
			
			} else {
				builder = new AlertDialog.Builder(ScratchCardActivity.this);
				builder.setTitle("温馨提示");
				builder.setMessage("请重试...");
				builder.setPositiveButton(R.string.Confirm, null);
				builder.create().show();
			}

		};		
		
	
	};


    private void  initScratchCard(){
        mImageLoader = new ImageLoader(this);
        // The card image URL is read from the "image" key of the response.
        mImageLoader.DisplayImage(model.get("image").toString(), scratchCardImg, false);

        // Both sides are 310 dp converted to pixels, which makes the rubbing layer square.
        rubbler.getLayoutParams().height = Common.dip2px(this, 310f);
        rubbler.getLayoutParams().width = Common.dip2px(this, 310f);
        String win = model.get("win").toString();
        ((TextScratchCard) rubbler).beginRubbler(0xff6f6f6f,45,1f,win);

        // Only the string "1" counts as a win; any other value, including "0", takes the loss
        // branch.
        if ("1".equals(win)){
            img_result.setImageResource(R.drawable.icon_happye);
            text_result.setText("恭喜你!!!");
            btn_again.setText("确定");
            btn_again.setTag("1");
        }else {
            img_result.setImageResource(R.drawable.icon_unhappye);
            text_result.setText("很遗憾...");
            btn_again.setText("再试一次");
            btn_again.setTag("0");
        }
    }

}
