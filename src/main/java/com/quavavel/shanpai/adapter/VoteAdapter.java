/*
 * Shows one page of a vote's options as four slots, where a slot's option is list entry
 * pageId*4+position. Each slot's view is built once and kept in viewMap under that index. Slots
 * past the end of the list are hidden. A single checked box across all pages is kept through the
 * static VoteActivity.preCheckBox, which the listener updates and getView reads to restore a
 * check.
 */
package com.quavavel.shanpai.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavavel.shanpai.R;
import com.quavavel.shanpai.VoteActivity;
import com.lantemex.util.AsyncImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoteAdapter extends BaseAdapter{
	
	/**
	 * Keyed by absolute option index; convertView is ignored and these cached views are returned
	 * instead.
	 */
	private Map<Integer, View> viewMap;
	private LayoutInflater mInflater;
	private List<Map<String, Object>> lmap;

	/**
	 * Zero-based page; page 2 covers list entries 8 to 11.
	 */
	private int pageId;
	private Context myContext;
	protected AsyncImageLoader asyncImageLoader;
	public VoteAdapter(Context context, List<Map<String, Object>> lmap,int pageId) {
		Log.d("nimei", "VoteAdapterInit");
		this.myContext=context;
		 this.lmap = lmap;
		 this.pageId=pageId;
		 mInflater = (LayoutInflater) context
		  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 viewMap=new HashMap<Integer, View>();
	}
	// Each page always shows four option slots
	@Override
	public int getCount() {
		return 4;
	}

	@Override
	public Object getItem(int position) {
		// The option shown in this page's slot; slots past the list end hold none.
		return pageId*4+position<lmap.size() ? lmap.get(pageId*4+position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	
		View view;
		ViewHolder viewHolder;
		String imagePath;
		String option;
		String id;
		
		Log.d("nimei", "position="+position);
		Log.d("nimei", "pageId="+pageId);
		if (viewMap.get(pageId*4+position)== null) {
			view= mInflater.inflate(R.layout.item_vote, null);
			viewHolder=new ViewHolder();
			
			viewHolder.textView = (TextView) view.findViewById(R.id.textItems);
			viewHolder.imageView = (ImageView) view.findViewById(R.id.imageItems);
			viewHolder.checkBox =  (CheckBox) view.findViewById(R.id.checkBoxItems);
			if (pageId*4+position<lmap.size()) {
				// The option id stored as the tag is what preCheckBox.getTag() is compared against
				// when a view is bound.
				viewHolder.checkBox.setTag(lmap.get(pageId*4+position).get("id").toString());
			}
			
			view.setTag(viewHolder);
			viewMap.put(pageId*4+position, view);
		}else {
			
			view=viewMap.get(pageId*4+position);
			viewHolder =(ViewHolder) view.getTag();
		}
		if (pageId*4+position<lmap.size()) {
			imagePath = lmap.get(pageId*4+position).get("thumb").toString();
			option = lmap.get(pageId*4+position).get("option").toString();
			id = lmap.get(pageId*4+position).get("id").toString();
			
			Log.d("nimei", "投票图片="+imagePath);	
			
            // A new loader is created on each bind, and it must be set before setViewImage, which
            // reads this field.
            asyncImageLoader = new AsyncImageLoader(); 
			setViewImage(myContext, viewHolder.imageView, imagePath);
			viewHolder.textView.setText(option);
			// The listener is attached before setChecked, so restoring a check runs CheckedChange,
			// which unchecks the previous box and makes this one preCheckBox.
			viewHolder.checkBox.setOnCheckedChangeListener(new CheckedChange());
			if (VoteActivity.preCheckBox!=null) {
				if (id.equals(VoteActivity.preCheckBox.getTag())) {
					Log.d("nimei", "进入判断"+VoteActivity.preCheckBox.getTag());
					viewHolder.checkBox.setChecked(true);
				}	
			}
			
		}else {
			// A cached view hidden here is never made visible again.
			view.setVisibility(View.GONE);
		}
		return view;
	}
	
	
	  public void setViewImage(Context context,final ImageView imageView, String url){   
	    
	        asyncImageLoader.loadDrawable(context,url, new AsyncImageLoader.ImageCallback() {   
	               public void imageLoaded(Drawable imageDrawable, String imageUrl) {   
	                   // A null drawable or one with no width leaves the layout's image unchanged.
	                   if (imageDrawable!=null &&imageDrawable.getIntrinsicWidth()>0) {
	                	   imageView.setImageDrawable(imageDrawable);
				}
	                  
	               }   
	       });   
	    }   
	
	
	public static class ViewHolder {
        ImageView imageView;
        TextView textView;
        CheckBox checkBox;
    }
	// Keeps only one option checked across all pages
	class CheckedChange implements CompoundButton.OnCheckedChangeListener
	{
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Unchecking does nothing here, so setChecked(false) on the previous box re-enters
			// this method without looping.
			if (buttonView.isChecked()) {

				Log.d("nimei", "Tag="+buttonView.getTag());
				if (VoteActivity.preCheckBox==null) {
					
				}else {
					VoteActivity.preCheckBox.setChecked(false);
				}
				
				// The box just checked becomes the one to clear on the next check.
				VoteActivity.preCheckBox = (CheckBox) buttonView;
			}
			
		}
		
	}

}
