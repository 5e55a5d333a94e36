/*
 * Static helpers used across the app. They build URLs from a host that setHost must set first,
 * turn server JSON into nested Maps and Lists, and turn those rows into beans; the rest are
 * storage, network and UI utilities. stringToMap and JSONObjectToMap recurse through toObject, and
 * ListToBean passes each row map to MapToBean.
 */
package com.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公共方法: server addresses, JSON and bean conversion, storage and small UI helpers.
 */
public class Common {
	// The app's host setting (AppwillApp.fastHost), e.g. "http://127.0.0.1:8080".
	private static String host;

	/**
	 * Until this runs, host is null and the getters below return strings beginning with "null".
	 */
	public static void setHost(String fastHost) {
		host = fastHost;
	}

	/* 网页地址 */
	public static String getHostName() {
		return host + "/";
	}

	/* 接口地址 */
	public static String getAccessUrl() {
		return host + "/Api/";
	}

	/* 图片地址前缀 (rows give paths such as "Uploads/x.png") */
	public static String getImagePath() {
		// A row path such as "Uploads/x.png" becomes host + "/Uploads/x.png".
		return host + "/";
	}

	public static String getSharedPreferencesFile() {
		return "shanpai";
	}

	public static boolean netwrokChecking(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network, info is null; a network that is known but not connected also
		// counts as offline.
		return info != null && info.isConnected();
	}

	/* 每行一个 bean: the row's keys name the bean's String fields */
	public static <T> List<T> ListToBean(List<Map<String, Object>> list, Class<T> clazz) {
		List<T> beans = new ArrayList<T>();
		for (Map<String, Object> map : list)
			beans.add(MapToBean(map, clazz));
		return beans;
	}

	public static <T> T MapToBean(Map<String, Object> map, Class<T> clazz) {
		try {
			// The bean class needs a no-argument constructor the reflection can call. Any
			// reflection failure is rethrown unchecked, so one bad row aborts ListToBean's whole
			// list.
			T bean = clazz.newInstance();
			for (Field field : clazz.getDeclaredFields()) {
				// Static fields such as serialVersionUID are skipped, and fields with no matching
				// key keep their default value.
				if (Modifier.isStatic(field.getModifiers()) || !map.containsKey(field.getName()))
					continue;
				Object value = map.get(field.getName());
				field.setAccessible(true);
				// Every field is assigned a String, so a bean may declare only String instance
				// fields; a number 5 becomes "5" and a nested map becomes its toString() text.
				field.set(bean, value == null ? null : value.toString());
			}
			return bean;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/* JSON 文本转 Map, null when it is not a JSON object */
	public static Map<String, Object> stringToMap(String json) {
		try {
			// Malformed text, or any JSON value other than an object, makes this throw, and the
			// caller gets null.
			return JSONObjectToMap(new JSONObject(json), null);
		} catch (Exception e) {
			return null;
		}
	}

	/* objects become HashMaps, arrays ArrayLists, JSON null null; fills map, or a new HashMap */
	public static Map<String, Object> JSONObjectToMap(JSONObject json, Map<String, Object> map) {
		if (map == null)
			map = new HashMap<String, Object>();
		Iterator<String> keys = json.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, toObject(json.opt(key)));
		}
		return map;
	}

	public static List<Map<String, Object>> JSONArrayToList(JSONArray array, List<Map<String, Object>> list) {
		// The raw type lets any element in: maps, lists, strings or numbers. Callers reading rows
		// must expect whatever elements the JSON actually holds.
		List items = list != null ? list : new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++)
			items.add(toObject(array.opt(i)));
		return items;
	}

	private static Object toObject(Object value) {
		if (value instanceof JSONObject)
			return JSONObjectToMap((JSONObject) value, null);
		if (value instanceof JSONArray)
			return JSONArrayToList((JSONArray) value, null);
		// JSONObject.NULL is replaced by Java null, so a null value in a row reaches MapToBean as
		// a null field.
		return value == JSONObject.NULL ? null : value;
	}

	/* SD 卡上的目录 (created), null without an SD card */
	public static File getsdCardPath(String path) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			return null;
		File dir = new File(Environment.getExternalStorageDirectory(), path);
		// Creates any missing parent directories; directories that already exist are left as they
		// are.
		dir.mkdirs();
		return dir;
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 11 dp at density 1.5 gives
		// 16.5 + 0.5 = 17.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/* 按宽度等比缩放 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int width) {
		// The height keeps the aspect ratio using integer math. For 400×300 scaled to width 200,
		// the height is 300*200/400 = 150; the multiplication comes first, so no precision is lost
		// before the division.
		return Bitmap.createScaledBitmap(bitmap, width, bitmap.getHeight() * width / bitmap.getWidth(), true);
	}

	public static void exitDialog(final Activity activity) {
		new AlertDialog.Builder(activity).setTitle("提示").setMessage("确定要退出吗？")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Finishes only this activity; the negative button's null listener simply
						// closes the dialog.
						activity.finish();
					}
				}).setNegativeButton("取消", null).show();
	}
}
