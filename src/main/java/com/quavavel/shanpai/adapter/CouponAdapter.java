/*
 * Binds each coupon map to a row that shows its title, store name and picture, and reuses recycled
 * rows through a ViewHolder kept in the view's tag. When the picture URL is empty the row shows
 * the default photo; otherwise the inherited image loader fetches the picture.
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
 * 优惠券: each row map needs non-null "title", "sname" (the store) and "picture" values.
 */
public class CouponAdapter extends LoaderAdapter {
	private LayoutInflater mInflater;
	private List<Map<String,Object>> data;

	public CouponAdapter(Context context, List<Map<String, Object>> data) {
		super(context);
		this.mInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only the reference is stored, so the size and the rows follow the caller's list at the
		// time each method runs.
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
		// The id is just the position and does not stay with a coupon if the list is reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// Views are looked up once, when a row is first inflated. After that, recycled rows read
		// them back from the tag set here.
		if (null==convertView) {
			convertView= mInflater.inflate(R.layout.adapter_coupon, null);
			viewHolder= new ViewHolder();
			viewHolder.title= (TextView) convertView.findViewById(R.id.adapter_coupon__title);
			viewHolder.picture= (ImageView) convertView.findViewById(R.id.adapter_coupon_picture);
			viewHolder.sname= (TextView) convertView.findViewById(R.id.adapter_coupon_sname);
			convertView.setTag(viewHolder);
		}else {
			viewHolder= (ViewHolder) convertView.getTag();
		}
		Map<String,Object> row= this.data.get(position);
		viewHolder.title.setText(row.get("title").toString());
		// sname is shown as plain text under the title; like the other values, it throws if the
		// key is missing.
		viewHolder.sname.setText(row.get("sname").toString());
		String imgUrl= row.get("picture").toString();
		// The empty-URL branch also replaces whatever picture a recycled row still held from an
		// earlier coupon.
		if ("".equals(imgUrl)) {
			viewHolder.picture.setImageResource(R.drawable.default_photo);
		}else {
			mImageLoader.DisplayImage(imgUrl, viewHolder.picture, false);
		}
		return convertView;
	}

	public static class ViewHolder{
		TextView title;
		ImageView picture;
		TextView sname;
	}
}
