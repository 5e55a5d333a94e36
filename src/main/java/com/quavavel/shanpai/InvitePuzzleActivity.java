/*
 * Same invite flow as the guess-picture screen, but for puzzle challenges, with its own layout,
 * title and share module. Picking the second player goes through PkBuddysActivity. A result code
 * of 100 supplies the Member that fills memberId and the second slot. The PK button then opens
 * WebActivity on a "Puzzle/insert" address for both user ids. ShareSDK is set up in onCreate and
 * released in onDestroy.
 */
package com.quavavel.shanpai;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.beans.Member;
import com.common.Common;
import com.common.MyActivity;
import com.common.Session;
import com.lantemex.cache.ImageLoader;
import com.share.ShareTool;
import com.view.TopMenuHeader;

/**
 * 邀请挑战
 */
public class InvitePuzzleActivity extends MyActivity {
	private ImageView img_player1;
	private ImageView img_player2;
	protected ImageLoader mImageLoader;
	private TextView text_player1;
	private TextView text_player2;
	private Button btn_pk;
	private Button btn_refuse;
	/**
	 * Empty means no opponent has been chosen yet. Only onActivityResult sets it.
	 */
	private String memberId = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitepuzzle);
		ShareSDK.initSDK(this);
		
		TopMenuHeader topMenu = new TopMenuHeader(getWindow().getDecorView());
		topMenu.topMenuTitle.setText("拼图");
		topMenu.topMenuRight.setBackgroundResource(R.drawable.btn_pk_share_selector);
		topMenu.topMenuRight.setOnClickListener(share());
		topMenu.topMenuLeft.setBackgroundResource(R.drawable.btn_return_selector);
		topMenu.topMenuLeft.setOnClickListener(back());
		
		// Created before initView because initView displays the current user's avatar right away.
		mImageLoader = new ImageLoader(this);
		initView();
	}

	private View.OnClickListener share() {
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ShareTool.share(InvitePuzzleActivity.this, "Puzzle");
				
			}
		};
	}

	private void initView() {
		img_player1 = (ImageView) findViewById(R.id.activity_guessing_img_player1);
		mImageLoader.DisplayImage(Session.getUserInfo().getAvatar(), img_player1, false);
		img_player2 = (ImageView) findViewById(R.id.activity_guessing_img_player2);
		// Each onClick() call returns a separate listener. They all switch on the clicked view's
		// id, so the image and the button share the same logic.
		img_player2.setOnClickListener(onClick());
		text_player1 = (TextView) findViewById(R.id.activity_guessing_text_player1);
		text_player1.setText(Session.getUserInfo().getNickname());
		text_player2 = (TextView) findViewById(R.id.activity_guessing_text_player2);
		btn_pk = (Button) findViewById(R.id.activity_pk_btn_pk);
		btn_refuse = (Button) findViewById(R.id.activity_pk_btn_refuse);
		btn_pk.setOnClickListener(onClick());
		// Hidden because this screen only sends a puzzle challenge and never answers one.
		btn_refuse.setVisibility(View.GONE);
	}
	
	private View.OnClickListener onClick(){
		return new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.activity_guessing_img_player2:
					Intent intent = new Intent(InvitePuzzleActivity.this, PkBuddysActivity.class);
					startActivityForResult(intent, 1);
					break;
				case R.id.activity_pk_btn_pk:
					// Without a picked opponent, only a toast is shown and the method returns
					// before building any address.
					if(memberId.length() == 0){
						Toast.makeText(InvitePuzzleActivity.this, "请选择PK对象", Toast.LENGTH_SHORT).show();
						return;
					}
					intent = new Intent(InvitePuzzleActivity.this, WebActivity.class);
					// Example: uid 7 and memberId 9 give the access address followed by
					// "Puzzle/insert/userid/7/ruserid/9".
					String url = Common.getAccessUrl() + "Puzzle/insert/userid/" + Session.getUserInfo().getUid();
					url += "/ruserid/" + memberId;
					intent.putExtra("url", url);
					intent.putExtra("title", "拼图");
					startActivity(intent);
					break;
				}
			}
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// requestCode is not checked; only result code 100 updates the opponent. Any other result
		// leaves the earlier choice in place.
		if(resultCode == 100){
			Member member = (Member) data.getSerializableExtra("member");
			mImageLoader.DisplayImage(member.getAvatar(), img_player2, false);
			text_player2.setText(member.getNickname());
			memberId = member.getUid();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onDestroy() {
		// Pairs with initSDK in onCreate and runs before the superclass teardown.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}
}
