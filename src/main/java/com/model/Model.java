/*
 * Fetches server data for one screen and keeps the last result map, which the getters read.
 * updateData builds request parameters, naming the module from the subclass name and asking for
 * the page after the one stored in the last result. select or insert then passes them to
 * DataHandlerFactory and stores what it returns. Observers are told of changes only when update is
 * called.
 */
package com.model;

import android.content.Context;
import android.util.Log;

import com.beans.PostData;
import com.common.Session;
import com.handler.DataHandlerFactory;
import com.utility.device.InfoHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;

public class Model extends Observable {
	Map<String, Object> mData = null;
	protected Context mContext;
	protected boolean mNetworkState = true;
	protected DataHandlerFactory mDataHandlerFactory;
	
	public Model(Context context, boolean networkstate) {
		super();
		mContext = context;
		mNetworkState = networkstate;
		mDataHandlerFactory = new DataHandlerFactory(mContext, mNetworkState);
	}

	/**
	 * 更新数据 添加一些参数(使用了默认的p和listRows)
	 * 
	 */
	public void updateData() {

		// Example: in a subclass named NewsModel, m is News. On the first call no result is
		// stored, so p is 1 and listRows is 20. After a result with p=2, the next request asks for
		// 3.
		PostData postData = new PostData()
				.add("m", this.getClass().getSimpleName().replace("Model", ""))
				.add("systemVersion", InfoHelper.GetSystemVersion())
				.add("appVersion", InfoHelper.GetAppVersion(mContext))
				.add("systemName", "android")
				.add("device", InfoHelper.GetModel())
				.add("language", InfoHelper.GetLanguage())
				.add("deviceId", InfoHelper.GetIMEI(mContext))
				.add("p", (this.getPage(null) + 1) + "")
				.add("listRows", this.getListRows(null).toString());

		this.select(postData);
	}

	/**
	 * 更新数据 添加一些参数(使用了默认的p和listRows)
	 * 
	 */
	public void updateData(PostData _postData) {
		PostData postData = _postData;
		// Device fields and login_uid are added only when the caller set no m. A caller-supplied
		// listRows is kept, but p is always replaced with the next page.
		if (postData.isNull("m")) {
			postData.add("m",
					this.getClass().getSimpleName().replace("Model", ""));
			postData.add("systemVersion", InfoHelper.GetSystemVersion())
					.add("appVersion", InfoHelper.GetAppVersion(mContext))
					.add("systemName", "android")
					.add("device", InfoHelper.GetModel())
					.add("language", InfoHelper.GetLanguage())
					.add("deviceId", InfoHelper.GetIMEI(mContext));

			if (Session.isLogin())
				postData.add("login_uid",Session.getUserInfo().getUid());
		}
		if (postData.isNull("listRows")) {
			postData.add("listRows", this.getListRows(null).toString());
		}
		postData.add("p", (this.getPage(null) + 1) + "");

		this.select(postData);
	}

	/**
	 * Replaces the stored result. select and insert send the map the same way and differ only in
	 * name.
	 */
	public Map<String, Object> select(PostData postData) {
		this.mData = mDataHandlerFactory.getData(postData.getMap());

		return this.getData();
	}

	public Map<String, Object> insert(PostData postData) {
		this.mData = mDataHandlerFactory.getData(postData.getMap());

		return this.getData();
	}

	/**
	 * The argument is ignored; this returns the stored result, which is null before any select or
	 * insert.
	 */
	public Map<String, Object> getData(Map<String, Object> _data) {
		return this.mData;
	}

	public Map<String, Object> getData() {
		return this.getData(null);
	}

	public List<Map<String, Object>> getList(Map<String, Object> _data) {
		Map<String, Object> data;
		if (_data != null)
			data = _data;
		else
			data = this.mData;
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		// Returns an empty list when there is no result or no list key. Otherwise it returns the
		// stored list itself, cast without checking its element types.
		if (data != null && data.get("list") != null){
			list = (List<Map<String, Object>>) data.get("list");
			Log.d("nimei", "list.size() is: "+list.size());
		} else {
			Log.d("nimei", "list is null");
		}
		return list;
	}

	public List<Map<String, Object>> getList() {
		return this.getList(null);
	}

	public int getCount(Map<String, Object> _data) {
		Map<String, Object> data;
		if (_data != null)
			data = _data;
		else
			data = this.mData;

		Integer count = 0;
		if (data != null && data.get("count") != null) {
			// The value is parsed from its string form, so a non-numeric count throws
			// NumberFormatException.
			count = Integer.parseInt(data.get("count").toString());
		}
		return count;
	}

	public int getCount() {
		return this.getCount(null);
	}

	public String getInfo(Map<String, Object> _data) {
		Map<String, Object> data;
		if (_data != null)
			data = _data;
		else
			data = this.mData;

		String info = "";
		if (data != null && data.get("info") != null) {
			info = data.get("info").toString();
		}
		return info;
	}

	public String getInfo() {
		return this.getInfo(null);
	}

	public int getStatus(Map<String, Object> _data) {
		Map<String, Object> data;
		if (_data != null)
			data = _data;
		else
			data = this.mData;

		Integer status = 0;
		if (data != null && data.get("status") != null) {
			status = Integer.parseInt(data.get("status").toString());
		}
		return status;
	}

	public int getStatus() {
		return this.getStatus(null);
	}

	/**
	 * 对没有在_data中找到listRows为null时返回默认20
	 * 
	 * @param _data
	 * @return
	 */
	public Integer getListRows(Map<String, Object> _data) {
		Map<String, Object> data;
		if (_data != null)
			data = _data;
		else
			data = this.mData;

		// Falls back to 20 rows when neither the given map nor the stored result has listRows.
		Integer listRows = 20;
		if (data != null && data.get("listRows") != null) {
			listRows = Integer.parseInt(data.get("listRows").toString());
		}
		return listRows;
	}

	public int getListRows() {
		return this.getListRows(null);
	}

	/**
	 * 对没有在_data中找到p为null时返回默认0
	 * 
	 * @param _data
	 * @return
	 */
	public int getPage(Map<String, Object> _data) {
		Map<String, Object> data;
		if (_data != null)
			data = _data;
		else
			data = this.mData;

		 Integer page = 0;
		 if (data != null && data.get("p") != null) {
			 page = Integer.parseInt(data.get("p").toString());
		 }
		return page;
	}
	
	public Object get(String key){
		// Requires a stored result; before any select or insert, mData is null.
		return this.mData.get(key)!=null ? this.mData.get(key):null;
	}

	
	public int getPage() {
		return getPage(null);
	}

	public void update() {
		// setChanged must come first, or notifyObservers notifies nobody.
		setChanged();
		notifyObservers();
	}
}
