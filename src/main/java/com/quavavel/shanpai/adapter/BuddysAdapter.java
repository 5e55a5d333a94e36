/*
 * List adapter for a buddy list in which each row shows an avatar, a nickname and a chat button.
 * The row's uid and nickname are stored as tags on the button, and clicking it starts
 * ChattingActivity with them as "ruserid" and "title".
 */
package com.quavavel.shanpai.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavavel.shanpai.ChattingActivity;
import com.quavavel.shanpai.R;
import com.lantemex.util.LoaderAdapter;

import java.util.List;
import java.util.Map;

public class BuddysAdapter extends LoaderAdapter {

	private LayoutInflater mInflater;
	private Context context;
	private List<Map<String, Object>> data;

	public BuddysAdapter(Context context, List<Map<String, Object>> data) {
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
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public static class ViewHolder {
		ImageView thumb;
		TextView txtNickname;
		Button btn_chatting;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated only when no recycled view is offered; the holder keeps the looked-up
		// child views so reused rows skip findViewById, and the chat button is made visible once
		// at inflation.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.member_list_adapter_1,
					null);
			holder = new ViewHolder();
			holder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
			holder.txtNickname = (TextView) convertView
					.findViewById(R.id.txtNickname);
			holder.btn_chatting = (Button) convertView
					.findViewById(R.id.btn_Chatting);
			holder.btn_chatting.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 复用的行也要更新聊天对象
		holder.btn_chatting.setTag(R.id.tag_first, data.get(position).get(
				"uid").toString());
		holder.btn_chatting.setTag(R.id.tag_second, data.get(position).get("nickname").toString());

		// Each map needs non-null "uid", "nickname" and "avatar" values, since each is read with
		// toString.
		holder.txtNickname.setText(data.get(position).get("nickname")
				.toString());
		// An empty avatar address shows the default photo; any other value is loaded by the
		// LoaderAdapter's mImageLoader.
		String imgUrl = data.get(position).get("avatar").toString();
		if ("".equals(imgUrl)) {
			holder.thumb.setImageResource(R.drawable.default_photo);
		} else {
			mImageLoader.DisplayImage(imgUrl, holder.thumb, false);
		}
		holder.btn_chatting.setOnClickListener(onClick());
		return convertView;
	}

	private View.OnClickListener onClick() {
		// The listener reads the tags from the clicked view at click time, so a recycled button
		// opens the chat for whichever row it now shows.
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(context, ChattingActivity.class);
				intent.putExtra("ruserid", v.getTag(R.id.tag_first).toString());
				intent.putExtra("title", v.getTag(R.id.tag_second).toString());
				context.startActivity(intent);
			}
		};
	}
}
