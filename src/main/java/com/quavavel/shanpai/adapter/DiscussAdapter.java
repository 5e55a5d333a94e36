/*
 * List adapter for comments in which each row shows the poster's avatar, nickname, comment text
 * and created time, all read from one map per position. Rows are recycled through convertView,
 * with a ViewHolder holding the four child views.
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

public class DiscussAdapter extends LoaderAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private List<Map<String, Object>> data;

	public DiscussAdapter(Context context, List<Map<String, Object>> data) {
		super(context);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the map, so callers get an Integer equal to the index
		// they passed.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		ImageView avatar;
		TextView nickname;
		TextView content;
		TextView created;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					R.layout.adapter_discuss, null);
			holder.avatar = (ImageView) convertView
					.findViewById(R.id.adapter_interactive_img);
			holder.nickname = (TextView) convertView
					.findViewById(R.id.adapter_interactive_text1);
			holder.content = (TextView) convertView
					.findViewById(R.id.adapter_interactive_text2);
			holder.created = (TextView) convertView
					.findViewById(R.id.adapter_interactive_text3);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each map needs non-null "avatar", "nickname", "content" and "created" values, since each
		// is read with toString. An empty avatar address shows the default photo; others are
		// loaded by the LoaderAdapter's mImageLoader.
		String imgUrl = data.get(position).get("avatar").toString();
		if ("".equals(imgUrl)) {
			holder.avatar.setImageResource(R.drawable.default_photo);
		} else {
			mImageLoader.DisplayImage(imgUrl, holder.avatar, false);
		}
		String nickname = data.get(position).get("nickname").toString();
		holder.nickname.setText(nickname);
		String content = data.get(position).get("content").toString();
		holder.content.setText(content);
		// The created value is shown exactly as stored in the map, with no formatting.
		holder.created.setText(data.get(position).get("created").toString());
		return convertView;
	}
}
