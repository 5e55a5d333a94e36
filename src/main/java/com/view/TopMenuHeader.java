package com.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavavel.shanpai.R;

/**
 * Holds the top bar of layout header: back button, title and right button.
 */
public class TopMenuHeader {
	public Button topMenuLeft;
	public TextView topMenuTitle;
	public Button topMenuRight;
	public TopMenuHeader(View view){
		topMenuLeft  = (Button)view.findViewById(R.id.top_menu_left);
		topMenuTitle = (TextView)view.findViewById(R.id.top_menu_title);
		topMenuRight = (Button)view.findViewById(R.id.top_menu_right);
	}
}
