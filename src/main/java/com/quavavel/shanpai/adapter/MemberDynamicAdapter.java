/*
 * Binds each activity-feed map to a row that shows an avatar, a nickname, a title, content and a
 * date. A recycled row reuses its five views through the ViewHolder stored in its tag. An empty
 * avatar URL shows the default photo; any other URL is handed to the inherited image loader.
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
 * 动态: each row map needs non-null "avatar", "nickname", "title", "content" and "created" values.
 */
public class MemberDynamicAdapter extends LoaderAdapter {
	private LayoutInflater mInflater;
	private List<Map<String,Object>> data;

	public MemberDynamicAdapter(Context context, List<Map<String, Object>> data) {
		super(context);
		this.mInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only the list reference is stored, so each call reads the caller's current list.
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
		// Position is the id, so ids move along with inserts and removals.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The five lookups run only for a new row; recycled rows read the holder back from the tag
		// that is set below.
		if (null==convertView) {
			convertView= mInflater.inflate(R.layout.member_dynamic_adapter_1, null);
			viewHolder= new ViewHolder();
			viewHolder.avatar= (ImageView) convertView.findViewById(R.id.avatar);
			viewHolder.nickname= (TextView) convertView.findViewById(R.id.txtNickName);
			viewHolder.title= (TextView) convertView.findViewById(R.id.txtTitle);
			viewHolder.content= (TextView) convertView.findViewById(R.id.txtContent);
			viewHolder.date= (TextView) convertView.findViewById(R.id.txtDate);
			convertView.setTag(viewHolder);
		}else {
			viewHolder= (ViewHolder) convertView.getTag();
		}
		Map<String,Object> row= this.data.get(position);
		viewHolder.nickname.setText(row.get("nickname").toString());
		viewHolder.title.setText(row.get("title").toString());
		viewHolder.content.setText(row.get("content").toString());
		// The date view shows the map's "created" value; the holder field is named date, not
		// created.
		viewHolder.date.setText(row.get("created").toString());
		String imgUrl= row.get("avatar").toString();
		// An empty avatar URL resets a recycled row to the default photo, so it never shows
		// someone else's avatar.
		if ("".equals(imgUrl)) {
			viewHolder.avatar.setImageResource(R.drawable.default_photo);
		}else {
			mImageLoader.DisplayImage(imgUrl, viewHolder.avatar, false);
		}
		return convertView;
	}

	public static class ViewHolder{
		ImageView avatar;
		TextView nickname;
		TextView title;
		TextView content;
		TextView date;
	}
}
