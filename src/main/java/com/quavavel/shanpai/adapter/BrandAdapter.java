/*
 * Binds each map in a brand list to a row that shows its title, hit count and image. A recycled
 * row reuses its views through a ViewHolder stored in the row's tag. An empty image URL shows the
 * default photo, and any other URL is passed to the inherited image loader.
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

/**
 * 品牌列表: each row map needs non-null "title", "image" and "hits" values.
 */
public class BrandAdapter extends LoaderAdapter {
	private LayoutInflater mInflater;
	private List<Map<String,Object>> data;

	public BrandAdapter(Context context, List<Map<String, Object>> data) {
		super(context);
		this.mInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only the reference to the list is stored, so getCount and getView read the caller's list
		// as it is at the moment of the call.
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
		// The position doubles as the id, so a row's id changes when rows are inserted before it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Only a freshly inflated row looks up its views. A recycled row takes them from its tag,
		// so setTag must stay paired with the inflate.
		if (null==convertView) {
			convertView= mInflater.inflate(R.layout.adapter_brand, null);
			viewHolder= new ViewHolder();
			viewHolder.title= (TextView) convertView.findViewById(R.id.adapter_brand_text_tltle);
			viewHolder.image= (ImageView) convertView.findViewById(R.id.adpter_brand_image_photo);
			viewHolder.hits= (TextView) convertView.findViewById(R.id.adapter_brand_text_hits);
			convertView.setTag(viewHolder);
		}else {
			viewHolder= (ViewHolder) convertView.getTag();
		}
		Map<String,Object> row= this.data.get(position);
		viewHolder.title.setText(row.get("title").toString());
		// Example: a hits value of 25 is shown as 人气：25.
		viewHolder.hits.setText("人气："+row.get("hits").toString());
		String imgUrl= row.get("image").toString();
		// Setting the default photo also clears a recycled row's old picture; without this branch,
		// a row reused for a brand that has no image would keep the previous brand's image.
		if ("".equals(imgUrl)) {
			viewHolder.image.setImageResource(R.drawable.default_photo);
		}else {
			mImageLoader.DisplayImage(imgUrl, viewHolder.image, false);
		}
		return convertView;
	}

	public static class ViewHolder{
		TextView title;
		ImageView image;
		TextView hits;
	}
}
