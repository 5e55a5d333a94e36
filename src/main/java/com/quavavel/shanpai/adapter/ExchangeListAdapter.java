/*
 * Binds a list of string-keyed maps to adapter_erexchangelist rows, showing each entry's title,
 * creation time, picture and an exchanged-state icon. getView inflates a row only when the list
 * passes no recycled view. It keeps the child views in a ViewHolder stored as the row's tag and
 * rebinds every field on each call. Pictures go through the image loader inherited from
 * LoaderAdapter, with a bundled placeholder for an empty URL.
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

public class ExchangeListAdapter extends LoaderAdapter {
	private LayoutInflater mInflater;
	private List<Map<String,Object>> data;
	private Context context;

	/**
	 * The caller's list is kept by reference and getCount reads its size on every call. Each map
	 * needs non-null title, create_time, image and exchanged values, because getView calls
	 * toString on all four.
	 */
	public ExchangeListAdapter(Context context, List<Map<String, Object>> data) {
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
		
			convertView= mInflater.inflate(R.layout.adapter_erexchangelist, null);
			viewHolder= new ViewHolder();
			viewHolder.title= (TextView) convertView.findViewById(R.id.adapter_erexchangelist_title);
			viewHolder.image= (ImageView) convertView.findViewById(R.id.adapter_erexchangelist_image);
			viewHolder.create_time= (TextView) convertView.findViewById(R.id.adapter_erexchangelist_create_time);
			viewHolder.exchanged= (ImageView) convertView.findViewById(R.id.adapter_erexchangelist_exchanged);
			convertView.setTag(viewHolder);
		}else {
			viewHolder= (ViewHolder) convertView.getTag();
		}
		viewHolder.title.setText(this.data.get(position).get("title").toString());
		viewHolder.create_time.setText(this.data.get(position).get("create_time").toString());
		String imgUrl= this.data.get(position).get("image").toString();
		if ("".equals(imgUrl)) {
			viewHolder.image.setImageResource(R.drawable.default_photo);
		}else {
			mImageLoader.DisplayImage(imgUrl, viewHolder.image, false);
		}
		String exchangedStr= this.data.get(position).get("exchanged").toString();
		// The value is compared as text, so either a String "1" or an Integer 1 gives
		// icon_exchanged_1. Anything else, such as "0" or "2", gives icon_exchanged_0.
		if ("1".equals(exchangedStr)) {
			viewHolder.exchanged.setImageResource(R.drawable.icon_exchanged_1);
		}else {
			viewHolder.exchanged.setImageResource(R.drawable.icon_exchanged_0);
		}
		return convertView;
	}

	/**
	 * Holds the child views looked up once per inflated row, so rebinding a recycled row skips
	 * findViewById.
	 */
	public static class ViewHolder{
		ImageView image;
		TextView title;
		TextView create_time;
		ImageView exchanged;
	}
}
