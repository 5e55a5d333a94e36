/*
 * Shows a list of user maps in member_list_adapter_2 rows, with avatar, nickname and a relation
 * label. Tapping the label opens MemberDynamicActivity for that entry. Recycled rows are reused
 * through a ViewHolder tag. Each bind turns the entry into a Member with Common.MapToBean to read
 * its relation code, and loads the avatar through the inherited image loader. It uses the same
 * layout, labels and click behavior as MemberAdapter.
 */
package com.quavavel.shanpai.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavavel.shanpai.MemberDynamicActivity;
import com.quavavel.shanpai.R;
import com.beans.Member;
import com.common.Common;
import com.lantemex.util.LoaderAdapter;

import java.util.List;
import java.util.Map;

public class PkBuddysAdapter extends LoaderAdapter {
	private LayoutInflater mInflater;
	private List<Map<String, Object>> data;
	private Context context;

	/**
	 * The list is stored by reference, not copied. Every map must hold non-null uid, nickname and
	 * avatar values, because toString is called on each.
	 */
	public PkBuddysAdapter(Context context, List<Map<String, Object>> data) {
		super(context);

		this.mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.data = data;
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

		if (null == convertView) {

			convertView = mInflater.inflate(R.layout.member_list_adapter_2,
					null);
			viewHolder = new ViewHolder();
			viewHolder.thumb = (ImageView) convertView.findViewById(R.id.thumb);
			viewHolder.txtNickname = (TextView) convertView
					.findViewById(R.id.txtNickname);
			viewHolder.txtRelation = (TextView) convertView
					.findViewById(R.id.txt_attention2);
			viewHolder.txtRelation.setVisibility(View.VISIBLE);
			// Written only when the row is inflated, so after recycling these tags still describe
			// the row's first position.
			viewHolder.txtRelation.setTag(R.id.tag_first, this.data
					.get(position).get("uid").toString());// uid
			viewHolder.txtRelation.setTag(R.id.tag_second, this.data
					.get(position).get("nickname").toString());// nickname
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Member member = Common.MapToBean(this.data.get(position),
				Member.class);
		String relation = member.getRelation();
		// Code "1" gives 已关注, "0" or "2" gives 加关注, and "3" gives 相互关注. For example, a relation of
		// "5" or null matches none of the checks and leaves the previous label text in place.
		if ("1".equals(relation)) {// 关注
			viewHolder.txtRelation.setText("已关注");
		}
		if ("2".equals(relation) || "0".equals(relation)) {// 加关注
			viewHolder.txtRelation.setText("加关注");
		}
		if ("3".equals(relation)) {// 相互关注
			viewHolder.txtRelation.setText("相互关注");
		}

		viewHolder.txtNickname.setText(this.data.get(position).get("nickname")
				.toString());
		String imgUrl = this.data.get(position).get("avatar").toString();
		// An empty avatar string selects the bundled default photo. Any other string is handed to
		// the loader as a URL.
		if ("".equals(imgUrl)) {
			viewHolder.thumb.setImageResource(R.drawable.default_photo);
		} else {
			mImageLoader.DisplayImage(imgUrl, viewHolder.thumb, false);
		}

		// 从我的好友等页面进入 members 的 dynamic 页面
		viewHolder.txtRelation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At tap time the map at the captured position is converted again and passed as
				// the "member" extra to the member page.
				Intent intent = new Intent(context, MemberDynamicActivity.class);
				Member member = Common.MapToBean(data.get(position),
						Member.class);
				intent.putExtra("member", member);
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * Per-row cache of the thumbnail, nickname and relation views, stored as the row's tag.
	 */
	public static class ViewHolder {
		ImageView thumb;
		TextView txtNickname;
		TextView txtRelation;
	}
}
