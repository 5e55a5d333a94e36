/*
 * Binds each prize-pool ranking map to a text row that shows the rank, the nickname and the
 * amount. A recycled row gets its three views back from the ViewHolder in its tag, and each value
 * is shown exactly as its toString gives it.
 */
package com.quavavel.shanpai.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quavavel.shanpai.R;
import com.lantemex.util.LoaderAdapter;

import java.util.List;
import java.util.Map;

/**
 * 奖池排行: each row map needs non-null "rank", "nickname" and "money" (beans) values.
 */
public class PrizePoolListAdapter extends LoaderAdapter {
	private LayoutInflater mInflater;
	private List<Map<String,Object>> data;

	public PrizePoolListAdapter(Context context, List<Map<String, Object>> data) {
		super(context);
		this.mInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only the reference is kept, so the rows follow the caller's list as it is at each call.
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
		// The id is the position, not anything taken from the row's data.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// findViewById runs only for a newly inflated row; recycled rows take the holder from
		// their tag.
		if (null==convertView) {
			convertView= mInflater.inflate(R.layout.adapter_prizepoollist, null);
			viewHolder= new ViewHolder();
			viewHolder.rank= (TextView) convertView.findViewById(R.id.adapter_prizepoollist_rank);
			viewHolder.nickname= (TextView) convertView.findViewById(R.id.adapter_prizepoollist_nickname);
			viewHolder.money= (TextView) convertView.findViewById(R.id.adapter_prizepoollist_money);
			convertView.setTag(viewHolder);
		}else {
			viewHolder= (ViewHolder) convertView.getTag();
		}
		Map<String,Object> row= this.data.get(position);
		// rank is shown as the server sent it; this adapter does not derive it from the position,
		// so the order and numbering come from the data.
		viewHolder.rank.setText(row.get("rank").toString());
		viewHolder.nickname.setText(row.get("nickname").toString());
		viewHolder.money.setText(row.get("money").toString());
		return convertView;
	}

	public static class ViewHolder{
		TextView rank;
		TextView nickname;
		TextView money;
	}
}
