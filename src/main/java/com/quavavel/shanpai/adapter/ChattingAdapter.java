/*
 * Chat message list adapter in which each row is one bubble whose text is the message's "content".
 * Messages with "isself" equal to "1" get the outgoing background and align right; all others get
 * the incoming background and align left. Rows are cached per position in viewMap.
 */
package com.quavavel.shanpai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavavel.shanpai.R;
import com.lantemex.util.LoaderAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChattingAdapter extends LoaderAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private List<Map<String, Object>> data;
	
	public ChattingAdapter(Context context, List<Map<String, Object>> data) {
		super(context);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.data = data;
		// Created here because viewMap is declared below without an initializer.
		viewMap = new HashMap<Integer, View>();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Caches one inflated row per position and ignores convertView, so every row stays in memory
	 * as long as the adapter does. The bubble side and text are set on every call, for the message
	 * now at that position.
	 */
	private Map<Integer,View> viewMap;
	public static class ViewHolder { 
        TextView tvContent; 
   }
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView =viewMap.get(position);  
		ViewHolder holder = null;  
	    if (rowView == null) {  
	    	// Inflating against parent without attaching gives the row layout params that suit the
	    	// list.
	    	rowView = mInflater.inflate( R.layout.adapter_chatting , parent ,
					false);
	    	holder = new ViewHolder();  
	    	holder.tvContent = (TextView)rowView.findViewById(R.id.tv_chatcontent); 
	    	rowView.setTag(holder);  
	    	viewMap.put(position, rowView);  
	    }else {  
	    	holder = (ViewHolder) rowView.getTag();  
	    }  
	    // Compared as text, so only the exact string "1" counts as the user's own message; "0", ""
	    // or anything else goes to the left side, and a missing key throws on toString.
	    if ("1".equals(data.get(position).get("isself").toString())) {
	    	holder.tvContent.setBackgroundResource(R.drawable.chatto_bg);  
	    	// Fresh params on each bind replace the previous ones, so a cached row never keeps
	    	// both the right and the left rule.
	    	RelativeLayout.LayoutParams lp_1 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	// RelativeLayout.TRUE switches the alignment rule on.
	    	lp_1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
	    	holder.tvContent.setLayoutParams(lp_1);
		}else{
			holder.tvContent.setBackgroundResource(R.drawable.chatfrom_bg);
			RelativeLayout.LayoutParams lp_2 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.WRAP_CONTENT,
							RelativeLayout.LayoutParams.WRAP_CONTENT);
	    	lp_2.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
	    	holder.tvContent.setLayoutParams(lp_2);
		}
	    holder.tvContent.setText(data.get(position).get("content").toString());
		return rowView;
	}
}
