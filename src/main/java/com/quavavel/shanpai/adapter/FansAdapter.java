/*
 * Binds a list of user maps to member_list_adapter_1 rows with avatar, nickname and a follow-state
 * label, and opens MemberDynamicActivity when the label is tapped. Recycled rows are reused
 * through a ViewHolder kept as the view tag. On each bind the row's map is converted to a Member
 * with Common.MapToBean, and its relation code picks the label. The click listener is replaced on
 * every bind and rebuilds the Member from the list at tap time.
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

/**
 * our or 对方的 粉丝
 * 粉丝Adapter
 *
 */
public class FansAdapter extends LoaderAdapter {
	private LayoutInflater mInflater;
	private List<Map<String,Object>> data;
	private Context context;

	/**
	 * The list is held by reference. Each map needs non-null uid, nickname and avatar values,
	 * since toString is called on them.
	 */
	public FansAdapter(Context context, List<Map<String, Object>> data) {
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
		
			convertView= mInflater.inflate(R.layout.member_list_adapter_1, null);
			viewHolder= new ViewHolder();
			viewHolder.thumb= (ImageView) convertView.findViewById(R.id.thumb);
			viewHolder.txtNickname= (TextView) convertView.findViewById(R.id.txtNickname);
			viewHolder.txtAttention= (TextView) convertView.findViewById(R.id.txt_attention);
			viewHolder.txtAttention.setVisibility(View.VISIBLE);
			// These uid and nickname tags are written only when a row is first inflated, so a
			// recycled row keeps the values of the position it was created for.
			viewHolder.txtAttention.setTag(R.id.tag_first, this.data.get(position).get("uid").toString());//uid
			viewHolder.txtAttention.setTag(R.id.tag_second, this.data.get(position).get("nickname").toString());//nickname
			convertView.setTag(viewHolder);
		}else {
			viewHolder= (ViewHolder) convertView.getTag();
		}
		Member member= Common.MapToBean(this.data.get(position), Member.class);
		String relation= member.getRelation();
		// Relation "1" or "3" shows 相互关注 (mutual follow). Every other value, null included, shows
		// 加关注 (add follow), because the literal is the receiver of equals.
		if ("1".equals(relation) || "3".equals(relation)) {//粉丝，且已关注
			viewHolder.txtAttention.setText("相互关注");
		}else {
			viewHolder.txtAttention.setText("加关注");
		}
		viewHolder.txtNickname.setText(this.data.get(position).get("nickname").toString());
		// An empty avatar URL shows the bundled default photo instead of calling the loader.
		String imgUrl= this.data.get(position).get("avatar").toString();
		if ("".equals(imgUrl)) {
			viewHolder.thumb.setImageResource(R.drawable.default_photo);
		}else {
			mImageLoader.DisplayImage(imgUrl, viewHolder.thumb, false);
		}
		viewHolder.txtAttention.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent= new Intent(context, MemberDynamicActivity.class);
				// Uses the final position captured for this bind and passes the converted Member
				// as the "member" extra. putExtra only compiles for such an object if Member is
				// Serializable or Parcelable.
				Member member= Common.MapToBean(data.get(position), Member.class);
				intent.putExtra("member", member);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public static class ViewHolder{
		ViewGroup viewGroup;
		ImageView thumb;//头像
		TextView txtNickname;//用户名
		TextView txtAttention;//关注
		
	}
}
