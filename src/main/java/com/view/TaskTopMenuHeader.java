/*
 * Looks up the four buttons of a top menu bar in a given view and exposes them as public fields
 * for the caller to label and wire.
 */
package com.view;

import android.view.View;
import android.widget.Button;

import com.quavavel.shanpai.R;

public class TaskTopMenuHeader {
	public Button topMenuLeft;
	public Button topCenterLeft;
	public Button topCenterRight;
	public Button topMenuRight;
	public TaskTopMenuHeader(View view){
		topMenuLeft = (Button)view.findViewById(R.id.top_menu_left);
		topCenterLeft   = (Button)view.findViewById(R.id.top_center_left);
		topCenterRight  = (Button)view.findViewById(R.id.top_center_right);
		topMenuRight    = (Button)view.findViewById(R.id.top_menu_right);
	}
}
