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
 * PK消息: each row map needs non-null "title" and "code" values. Code "1" waits for the opponent,
 * "2" waits for my reply, "3" has a result to see and "4" is finished.
 */
public class PKAdapter extends LoaderAdapter {
	private LayoutInflater mInflater;
	private List<Map<String,Object>> data;

	public PKAdapter(Context context, List<Map<String, Object>> data) {
		super(context);
		this.mInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null==convertView) {
			convertView= mInflater.inflate(R.layout.adapter_pk, null);
			viewHolder= new ViewHolder();
			viewHolder.title= (TextView) convertView.findViewById(R.id.adapter_pk_title);
			viewHolder.state= (TextView) convertView.findViewById(R.id.adapter_pk_state);
			convertView.setTag(viewHolder);
		}else {
			viewHolder= (ViewHolder) convertView.getTag();
		}
		viewHolder.title.setText(this.data.get(position).get("title").toString());
		String code= this.data.get(position).get("code").toString();
		// status_pk_1 marks a row that asks for my move (reply or result), status_pk_2 a finished
		// one and status_pk_0 one that waits for the opponent.
		if ("2".equals(code)) {
			viewHolder.state.setText("接招");
			viewHolder.state.setBackgroundResource(R.drawable.status_pk_1);
		}else if ("3".equals(code)) {
			viewHolder.state.setText("看结果");
			viewHolder.state.setBackgroundResource(R.drawable.status_pk_1);
		}else if ("4".equals(code)) {
			viewHolder.state.setText("已结束");
			viewHolder.state.setBackgroundResource(R.drawable.status_pk_2);
		}else {
			viewHolder.state.setText("等待应战");
			viewHolder.state.setBackgroundResource(R.drawable.status_pk_0);
		}
		return convertView;
	}

	public static class ViewHolder{
		TextView title;
		TextView state;
	}
}
