/*
 * Fills a grid with one image per task map, reusing recycled cells through a ViewHolder kept in
 * the cell's tag. An empty image URL shows the default photo, and any other URL goes to the
 * inherited image loader.
 */
package com.quavavel.shanpai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.quavavel.shanpai.R;
import com.lantemex.util.LoaderAdapter;

import java.util.List;
import java.util.Map;

/**
 * 寻宝任务格子: each row map needs a non-null "image" value.
 */
public class TreasureAdapter extends LoaderAdapter {
	private LayoutInflater mInflater;
	private List<Map<String,Object>> data;

	public TreasureAdapter(Context context, List<Map<String, Object>> data) {
		super(context);
		this.mInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only the reference is stored, so the cell count follows the caller's list at each call.
		this.data= data;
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
		// Position stands in as the id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A new cell looks up its single ImageView once; recycled cells reuse it from the tag.
		if (null==convertView) {
			convertView= mInflater.inflate(R.layout.adapter_gridview, null);
			viewHolder= new ViewHolder();
			viewHolder.img= (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(viewHolder);
		}else {
			viewHolder= (ViewHolder) convertView.getTag();
		}
		Map<String,Object> row= this.data.get(position);
		String imgUrl= row.get("image").toString();
		// Setting the default photo here also clears the image a recycled cell still showed from
		// an earlier task.
		if ("".equals(imgUrl)) {
			viewHolder.img.setImageResource(R.drawable.default_photo);
		}else {
			mImageLoader.DisplayImage(imgUrl, viewHolder.img, false);
		}
		return convertView;
	}

	public static class ViewHolder{
		ImageView img;
	}
}
