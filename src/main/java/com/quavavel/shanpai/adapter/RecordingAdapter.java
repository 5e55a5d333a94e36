/*
 * Shows a list of record maps as adapter_recoding rows, each with a picture and a created text.
 * Recycled rows are reused through a ViewHolder tag. Pictures load through the image loader
 * inherited from LoaderAdapter, and an empty URL shows a bundled placeholder.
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

import java.util.List;
import java.util.Map;

/*
 * 演奏纪录适配
 */

public class RecordingAdapter extends LoaderAdapter {
	private LayoutInflater mInflater;
	private List<Map<String,Object>> data;
	private Context context;

	/**
	 * The list is kept by reference. Every map needs non-null image and created values, since
	 * getView calls toString on both.
	 */
	public RecordingAdapter(Context context, List<Map<String, Object>> data) {
		super(context);
		
		this.mInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context= context;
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
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder viewHolder;
		
		if (null==convertView) {
		
			convertView= mInflater.inflate(R.layout.adapter_recoding, null);
			viewHolder= new ViewHolder();
			viewHolder.image= (ImageView) convertView.findViewById(R.id.adpter_recoding_image_photo);
			viewHolder.created= (TextView) convertView.findViewById(R.id.adapter_recoding_text_created);
			convertView.setTag(viewHolder);
		}else {
			viewHolder= (ViewHolder) convertView.getTag();
		}
		String imgUrl= this.data.get(position).get("image").toString();
		// An empty string skips the loader and sets default_photo directly, so a recycled row
		// never keeps the previous row's picture here.
		if ("".equals(imgUrl)) {
			viewHolder.image.setImageResource(R.drawable.default_photo);
		}else {
			mImageLoader.DisplayImage(imgUrl, viewHolder.image, false);
		}
		
		// The created value is shown exactly as its toString gives it, with no date formatting.
		viewHolder.created.setText(this.data.get(position).get("created").toString());
		return convertView;
	}

	/**
	 * Caches the picture and created views of one inflated row.
	 */
	public static class ViewHolder{
		ImageView image;
		TextView created;
	}
}
