/*
 * Shows a list of task maps as adapter_tasklist rows with an image, a title and a number. Instead
 * of the list's recycled views, it keeps one row per position in viewMap and rebinds that row's
 * fields on every call. Images load through the inherited image loader, with a bundled placeholder
 * for an empty URL.
 */
package com.quavavel.shanpai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavavel.shanpai.R;
import com.lantemex.util.LoaderAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务列表
 *
 */
public class TaskListAdapter extends LoaderAdapter {
	
	private LayoutInflater mInflater;
	private List<Map<String,Object>> data;
	private Context context;
	/**
	 * Maps each position to the row built for it. Entries are only added, in getView, and are kept
	 * for the adapter's lifetime.
	 */
	private Map<Integer, View> viewMap;

	/**
	 * The list is kept by reference. Every map needs non-null image, title and number values.
	 */
	public TaskListAdapter(Context context, List<Map<String, Object>> data) {
		super(context);
		
		this.mInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context= context;
		this.data= data;
		viewMap= new HashMap<Integer, View>(); 
	}

	@Override
	public int getCount() {
		return this.data.size();
	}

	@Override
	public Object getItem(int position) {
		return this.data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so position 5 always gets the row first built for position 5, or
		// a new one if none exists yet.
		View rowView = this.viewMap.get(position);
		final ViewHolder viewHolder;
		
		if (null==rowView) {
			rowView= mInflater.inflate(R.layout.adapter_tasklist, null);
			viewHolder= new ViewHolder();
			viewHolder.image= (ImageView) rowView.findViewById(R.id.adapter_tasklist_image);
			viewHolder.title= (TextView) rowView.findViewById(R.id.adapter_tasklist_text_tltle);
			viewHolder.number= (TextView) rowView.findViewById(R.id.adapter_tasklist_number);
			rowView.setTag(viewHolder);
			// The row is cached under its position, so later calls for the same index return this
			// exact view.
			viewMap.put(position, rowView);
		}else {
			viewHolder= (ViewHolder) rowView.getTag();
		}
		String imgUrl= this.data.get(position).get("image").toString();
		if ("".equals(imgUrl)) {
			viewHolder.image.setImageResource(R.drawable.default_photo);
		}else {
			mImageLoader.DisplayImage(imgUrl, viewHolder.image, false);
		}
		viewHolder.title.setText(this.data.get(position).get("title").toString());
		viewHolder.number.setText(this.data.get(position).get("number").toString());
		return rowView;
	}
	
	/**
	 * Caches the image, title and number views of one cached row.
	 */
	static class ViewHolder{
		ImageView image;
		TextView title;
		TextView number;
	}
}
