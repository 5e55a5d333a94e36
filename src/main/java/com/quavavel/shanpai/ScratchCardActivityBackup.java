/*
 * Runs a scratch-card game screen that makes two requests in order. Tapping start calls load(),
 * which sends a ScratchCard play request through model on a worker thread and then signals the
 * handler with message 0. The handler shows the server's info, and when the status is 1 its
 * confirm button calls play(). play() sends a record request that carries the secret_key and win
 * values from model's reply, stores that reply in playModel and signals message 1, after which
 * initScratchCard() shows the card and starts the scratch layer. play() and initScratchCard() both
 * read model, so they only work after load() has received a status of 1.
 */
package com.quavavel.shanpai;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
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

public class ScratchCardActivityBackup extends MyActivity {
    Button btn_start, btn_again;
    LinearLayout layout_result;
    ImageView img_result, scratchCardImg;
    TextView text_result, rubbler;

    private ProgressDialog progressDialog;
    private Model model;
    private Model playModel;
    private AlertDialog.Builder builder;
    private String id;
    ImageLoader mImageLoader;
    /**
     * The Handler is created as a field while the activity is constructed, so it is bound to the
     * main thread's looper. Worker threads only fill model or playModel and then send what 0 or 1,
     * so every dialog and view change happens here.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // load() and play() each show a fresh progressDialog before starting their thread, so
            // each reply dismisses the dialog that its own request opened.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (msg.what == 0) {
                // The start click disables this button to block a second request while one is in
                // flight, so it is re-enabled on every play reply.
                btn_start.setClickable(true);
                Log.d("ShanPai", "model status:" + model.getStatus());
                // A status of 1 means the game may be played, and the dialog's confirm button then
                // starts play() and hides start. Any other status only shows the server's info and
                // leaves start usable.
                if (model.getStatus() == 1) {
                    builder = new AlertDialog.Builder(ScratchCardActivityBackup.this);
                    builder.setTitle("温馨提示");
                    builder.setMessage(model.getInfo());
                    builder.setPositiveButton(R.string.Confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0,
                                                    int arg1) {
                                    play();
                                    btn_start.setVisibility(View.GONE);
                                }
                            });
                    builder.setNegativeButton("取消", null);
                    builder.create().show();
                } else {
                    builder = new AlertDialog.Builder(ScratchCardActivityBackup.this);
                    builder.setTitle("温馨提示");
                    builder.setMessage(model.getInfo());
                    builder.setPositiveButton(R.string.Confirm, null);
                    builder.create().show();
                }

            } else if (msg.what == 1) {
                // Message 1 comes only from play(), so playModel is set by the time it arrives. A
                // failed record reply shows a retry prompt and the card is not set up.
                if (playModel.getStatus() == 1) {
                    initScratchCard();
                } else {
                    builder = new AlertDialog.Builder(ScratchCardActivityBackup.this);
                    builder.setTitle("温馨提示");
                    builder.setMessage("请重试...");
                    builder.setPositiveButton(R.string.Confirm, null);
                    builder.create().show();
                }

            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratchcard);
        // The game id is read once here and sent with both requests.
        id = getIntent().getStringExtra("id");

        TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
        topMenu.topMenuTitle.setText("刮刮乐");
        topMenu.topMenuRight.setVisibility(View.GONE);
        topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
        topMenu.topMenuLeft.setOnClickListener(back());

        rubbler = (TextView) findViewById(R.id.rubbler);
        scratchCardImg = (ImageView) findViewById(R.id.scratchCardImg);
        btn_start = (Button) findViewById(R.id.activity_scratchcard_btn_start);
        layout_result = (LinearLayout) findViewById(R.id.activity_scratchcard_layout_result);
        img_result = (ImageView) findViewById(R.id.activity_scratchcard_img_result);
        text_result = (TextView) findViewById(R.id.activity_scratchcard_text_result);
        btn_again = (Button) findViewById(R.id.activity_scratchcard_btn_again);

        btn_start.setOnClickListener(onClick());
        btn_again.setOnClickListener(onClick());
    }


    private View.OnClickListener onClick() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.activity_scratchcard_btn_start:
                        btn_start.setClickable(false);
                        load();
                        break;
                    case R.id.activity_scratchcard_btn_again:
                        // initScratchCard() sets the tag. After a win it is "1" and this button
                        // closes the screen. Otherwise the screen resets to the unscratched card
                        // image with start shown again for another round.
                        if ("1".equals(v.getTag().toString())) {
                            finish();
                        } else {
                            layout_result.setVisibility(View.GONE);
                            btn_start.setVisibility(View.VISIBLE);
                            scratchCardImg.setImageResource(R.drawable.img_scratchcard);

                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void load() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍等..");
        progressDialog.show();
        // Each press creates a new Model, so the handler reads only this request's status, info
        // and fields.
        model = new Model(this, Common.netwrokChecking(this));
        new Thread(new Runnable() {

            @Override
            public void run() {
                PostData postData = new PostData();
                postData.add("m", "ScratchCard");
                postData.add("a", "play");
                postData.add("platform", "android");
                postData.add("userid", Session.getUserInfo().getUid());
                postData.add("game_id", id);
                // This call runs on the worker thread and the message is sent only after it
                // returns, so the handler reads model once the reply has been stored.
                model.select(postData);
                handler.sendEmptyMessage(0);
            }
        }).start();
    }

    private void play() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("请稍等..");
        progressDialog.show();
        playModel = new Model(this, Common.netwrokChecking(this));
        new Thread(new Runnable() {

            @Override
            public void run() {
                PostData postData = new PostData();
                postData.add("m", "ScratchCard");
                postData.add("a", "record");
                // secret_key and win come from the play reply held in model, and play() is only
                // reached through the confirm button of that reply's status-1 dialog.
                postData.add("secret_key", model.get("secret_key").toString());
                postData.add("userid", Session.getUserInfo().getUid());
                postData.add("game_id", id);
                postData.add("win", model.get("win").toString());
                playModel.select(postData);
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    private void initScratchCard() {
        mImageLoader = new ImageLoader(ScratchCardActivityBackup.this);
        // The card picture URL comes from the play reply in model, not from playModel.
        mImageLoader.DisplayImage(model.get("image").toString(), scratchCardImg,
                false);
        // The scratch view is sized to 310 dp square, converted to pixels for this screen's
        // density, before the scratch layer starts.
        rubbler.getLayoutParams().height = Common.dip2px(
                ScratchCardActivityBackup.this, 310);
        rubbler.getLayoutParams().width = Common.dip2px(
                ScratchCardActivityBackup.this, 310);

        // win is passed to the scratch view and also picks the result. "1" gives the happy icon,
        // the confirm label and tag "1", and any other value gives the sad icon, the try-again
        // label and tag "0".
        String win = model.get("win").toString();
        ((TextScratchCard) rubbler).beginRubbler(0xFF6F6F6F, 45, 1, win);
        if ("1".equals(win)) {
            img_result.setImageResource(R.drawable.icon_happye);
            text_result.setText("恭喜你!!!");
            btn_again.setText("确定");
            btn_again.setTag("1");
        } else {
            img_result.setImageResource(R.drawable.icon_unhappye);
            text_result.setText("很遗憾...");
            btn_again.setText("再试一次");
            btn_again.setTag("0");
        }
    }
}
