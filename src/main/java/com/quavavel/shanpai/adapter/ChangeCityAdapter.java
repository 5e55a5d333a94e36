/*
 * City list adapter that puts a letter header over the first row of each group. getAlpha turns a
 * row's "sort_key" into its group label; getView shows the header when that label differs from the
 * previous row's, and initIndex records each group start's label and position in the static
 * alphaIndexer and sections. The index is built in the constructor and rebuilt in
 * notifyDataSetChanged before the list redraws.
 */
package com.quavavel.shanpai.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.quavavel.shanpai.R;
import com.lantemex.util.LoaderAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChangeCityAdapter extends LoaderAdapter{
	private LayoutInflater layoutInflater;
	private Context context;
	private List<Map<String, String>> lists = new ArrayList<Map<String, String>>();
	private Map<String, String> map = new HashMap<String, String>();
	/**
	 * Static, so every instance shares it, and the adapter that last built its index decides its
	 * content.
	 */
	public static HashMap<String, Integer> alphaIndexer;//存放存在的汉语拼音首字母和与之对应的列表位置
	public static String[] sections;//存放存在的汉语拼音首字母
	private ListView listView;
	

	public ChangeCityAdapter(Context context,
			List<Map<String, String>> listHashMaps, ListView listView) {
		super(context);
		this.layoutInflater = LayoutInflater.from(context);
		this.lists = listHashMaps;
		// Must exist before initIndex, which clears it; lists is assigned just before for the same
		// reason.
		alphaIndexer = new HashMap<String, Integer>();
		initIndex();
		this.listView = listView;
		this.context = context;
	}
	
	@Override
	public void notifyDataSetChanged(){
		initIndex();
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	static class ViewHolder {
        TextView members_group;
        TextView title;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		map = lists.get(position);
		ViewHolder viewHolder = null;
		if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.adapter_changecity, null);
            viewHolder = new ViewHolder();
            viewHolder.members_group = (TextView) convertView.findViewById(R.id.member_group);
            viewHolder.title = (TextView) convertView.findViewById(R.id.adapter_school_character_title);
            convertView.setTag(viewHolder);
        }else {
        	viewHolder = (ViewHolder) convertView.getTag();
        }
		
		//分组
		
		String currentStr = getAlpha(lists.get(position).get("sort_key"));
        // Row 0 is compared with " ", a label getAlpha never returns, so the first row always gets
        // a header; with keys "a", "a", "b", headers show on rows 0 and 2.
        String previewStr = (position - 1) >= 0 ? getAlpha(lists.get(position -1).get("sort_key")) : " ";
        if (!previewStr.equals(currentStr)) {
            viewHolder.members_group.setVisibility(View.VISIBLE);
            viewHolder.members_group.setText(currentStr);
        } else {
            viewHolder.members_group.setVisibility(View.GONE);
        }
        viewHolder.title.setText(lists.get(position).get("name").toString());
		return convertView;
	}
	
	/**
	 * A null or blank key, or any key with a non-letter, gives "#"; a key of letters only is
	 * returned whole in upper case, so "bj" gives "BJ", not "B".
	 */
	private String getAlpha(String str) {
        String  returnStr = "";
        // 1. 判空,并返回#号
        if (str == null) {
            return "#" ;
        }
        if (str.trim().length() == 0) {
            return "#";
        }
        //2 .确保一定是大写字母
        Pattern pattern = Pattern.compile("^[A-Za-z]+$");
        Matcher matcher = pattern.matcher(str);
        if (matcher.matches()) {
            returnStr =  str.toUpperCase();
        }else {
            returnStr = "#";
        }
        return returnStr;
    }
	
	private void initIndex() {
        Log.d("nimei", "notifyDataSetChanged!!!lists.size()!!!!!=" + lists.size());
        // The index is rebuilt from the current list on every call; the old entries are dropped.
        alphaIndexer.clear();
        // Sized to the whole list; only group-start positions get a label and the rest stay null,
        // so keys "a", "a", "b" give {"A", null, "B"}.
        sections=new String[lists.size()];
        for (int i = 0; i < lists.size(); i ++) {
        	String currentStr = getAlpha(lists.get(i).get("sort_key"));
        	Log.d("nimei", "currentStr=" + currentStr);
        	String previewStr = (i - 1) >= 0 ? getAlpha(lists.get(i -1).get("sort_key")) : " ";
        	Log.d("nimei", "previewStr=" + previewStr);
        	if (!previewStr.equals(currentStr)) {
        		String name = getAlpha(lists.get(i).get("sort_key"));
        		Log.d("nimei", "name=" + name);
        		alphaIndexer.put(name, i);
        		sections[i] = name;
        	}
        }
    }

}
