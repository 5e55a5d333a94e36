/*
 * Binds each record of gold-bean winnings to a text row that shows its title and its creation
 * time. A recycled row reuses its two views through the ViewHolder in its tag, so lookups run only
 * when a row is inflated.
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
 * 金豆记录: each row map needs non-null "title" and "created" values.
 */
public class WinningListAdapter extends LoaderAdapter {
	private LayoutInflater mInflater;
	private List<Map<String,Object>> data;

	public WinningListAdapter(Context context, List<Map<String, Object>> data) {
		super(context);
		this.mInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only the list reference is stored, so the rows reflect the caller's list whenever each
		// method runs.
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
		// The id is the position, so it changes if records are inserted before a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The tag set for a new row is what lets the else branch cast it back safely for recycled
		// rows from this adapter.
		if (null==convertView) {
			convertView= mInflater.inflate(R.layout.adapter_winninglist, null);
			viewHolder= new ViewHolder();
			viewHolder.title= (TextView) convertView.findViewById(R.id.adapter_winninglist_title);
			viewHolder.created= (TextView) convertView.findViewById(R.id.adapter_winninglist_created);
			convertView.setTag(viewHolder);
		}else {
			viewHolder= (ViewHolder) convertView.getTag();
		}
		// Both values are shown through toString, so non-string values appear as their text form.
		viewHolder.title.setText(this.data.get(position).get("title").toString());
		viewHolder.created.setText(this.data.get(position).get("created").toString());
		return convertView;
	}

	public static class ViewHolder{
		TextView title;
		TextView created;
	}
}
