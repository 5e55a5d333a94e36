/*
 * Binds each message map to a text-only row that shows its content and its creation time. A
 * recycled row gets its two text views back from the ViewHolder stored in its tag, so findViewById
 * runs only on freshly inflated rows.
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
 * 消息 (private, system and game messages): each row map needs non-null "content" and "created"
 * values.
 */
public class InformatiomAdapter extends LoaderAdapter {
	private LayoutInflater mInflater;
	private List<Map<String,Object>> data;

	public InformatiomAdapter(Context context, List<Map<String, Object>> data) {
		super(context);
		this.mInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only the reference is kept, so the rows follow the caller's list as it stands whenever
		// getCount or getView runs.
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
		// Position serves as the id, so ids shift when messages are added above.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The tag is set only when a row is inflated, which is what makes the cast in the else
		// branch valid for rows this adapter produced.
		if (null==convertView) {
			convertView= mInflater.inflate(R.layout.adapter_information, null);
			viewHolder= new ViewHolder();
			viewHolder.content= (TextView) convertView.findViewById(R.id.adapter_information_text_content);
			viewHolder.created= (TextView) convertView.findViewById(R.id.adapter_information_text_created);
			convertView.setTag(viewHolder);
		}else {
			viewHolder= (ViewHolder) convertView.getTag();
		}
		// Both values pass through toString, so a number or any other object stored in the map
		// shows as its text form.
		viewHolder.content.setText(this.data.get(position).get("content").toString());
		viewHolder.created.setText(this.data.get(position).get("created").toString());
		return convertView;
	}

	public static class ViewHolder{
		TextView content;
		TextView created;
	}
}
