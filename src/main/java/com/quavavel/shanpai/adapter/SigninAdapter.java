/*
 * Binds a list of post maps to adapter_signin rows with avatar, nickname, text content, an
 * optional picture and a created time. Rows are reused through a ViewHolder tag. Images load
 * through the inherited image loader. The picture view is hidden when the entry has no picture URL
 * and shown again when it has one.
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

public class SigninAdapter extends LoaderAdapter{
	private LayoutInflater mInflater;
	private List<Map<String,Object>> data;
	private Context context;

	/**
	 * The list is held by reference. Each map needs non-null picture, avatar, nickname, content
	 * and created values, because toString is called on all of them.
	 */
	public SigninAdapter(Context context, List<Map<String, Object>> data) {
		super(context);

		this.mInflater= (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context= context;
		this.data= data;
	}
	
	@Override
	public int getCount() {
		return this.data.size();
	}

	/**
	 * Returns the position itself rather than the map, so getItem(3) yields the Integer 3.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView==null) {
			holder= new ViewHolder();
			convertView= mInflater.inflate(R.layout.adapter_signin, null);
			holder.avatar= (ImageView) convertView.findViewById(R.id.adapter_fanzone_title_img);
			holder.nickname= (TextView) convertView.findViewById(R.id.adapter_fanzone_title_text);
			holder.content= (TextView) convertView.findViewById(R.id.adapter_fanzone_content_text);
			holder.picture= (ImageView) convertView.findViewById(R.id.adapter_fanzone_content_img);
			holder.created= (TextView) convertView.findViewById(R.id.adapter_fanzone_created);
			convertView.setTag(holder);
		}else {
			holder= (ViewHolder) convertView.getTag();
		}
		
		String pictureUrl= this.data.get(position).get("picture").toString();
		// An empty picture URL sets the placeholder and hides the view with GONE, which frees its
		// layout space. Otherwise the view is made VISIBLE again, since a recycled row may have
		// been hidden.
		if (pictureUrl.length()==0) {
			holder.picture.setImageResource(R.drawable.default_photo);
			holder.picture.setVisibility(View.GONE);
		}else {
			mImageLoader.DisplayImage(pictureUrl, holder.picture, false);
			holder.picture.setVisibility(View.VISIBLE);
		}
		// The avatar has no empty-URL check and is always passed to the loader.
		mImageLoader.DisplayImage(this.data.get(position).get("avatar").toString(), holder.avatar, false);
		holder.nickname.setText(this.data.get(position).get("nickname").toString());
		String content= this.data.get(position).get("content").toString();
		holder.content.setText(content);
		holder.created.setText(this.data.get(position).get("created").toString());
		return convertView;
	}

	/**
	 * Holds the five child views of one inflated row; as an inner class, each instance also refers
	 * to its adapter.
	 */
	public class ViewHolder{
		ImageView avatar;
		TextView nickname;
		TextView content;
		ImageView picture;
		TextView created;
	}
}
