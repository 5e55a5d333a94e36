/*
 * Application subclass whose static fields hold state shared by every screen in the process: the
 * session id and login flag, the user, the chosen city, the location and GPS setting, a TabHost,
 * and cached bus, subway and district lists. Values live only in memory for the life of the
 * process and are read and written through plain static getters and setters. Only update is per
 * instance and needs the Application object.
 */
package com.common;

import android.widget.TabHost;

import com.beans.UserInfo;
import com.obmeren.AppwillApp;

import java.util.List;
import java.util.Map;

public class Session extends AppwillApp {
    /* 登陆 */
    private static String sessionId ;
    private static UserInfo userInfo = null;
    private static String cityId = null;
    private static String cityName = null;
    /**
     * Both stay 0 until a position is stored, so these fields alone cannot tell an unset position
     * from 0,0.
     */
    private static double lat = 0;
    private static double lon = 0;
    private static boolean turnOnGPS = true;
    private static TabHost tabHost;
    private static String text = "my test";
    private static List<Map<String, Object>> busData = null;
    private static List<Map<String, Object>> subwayData = null;
    private static List<Map<String, Object>> districtData = null;
    
    /**
     * Read by MyLoginToolActivity to choose between forwarding and opening login; it starts false
     * in each new process.
     */
    private static boolean login = false;
    private static boolean changeAvatar = false;
    
    /**
     * Empty string until a push id is stored.
     */
    private static String pushCid = "";
    /**
     * Starts at 1 in each new process until it is set.
     */
    private static int firstStart = 1;

    
    public static int getFirstStart() {
		return firstStart;
	}

	public static void setFirstStart(int firstStart) {
		Session.firstStart = firstStart;
	}

	public static String getPushCid() {
		return pushCid;
	}

	public static void setPushCid(String pushCid) {
		Session.pushCid = pushCid;
	}

    public static void setSessionId(String sid){
    	sessionId = sid;
    }
    public static String getSessionId(){
    	return sessionId;
    }

    /**
     * Unlike the other fields, this is an instance field, so it is reached through the Application
     * object rather than statically.
     */
    private int update = 0 ;
    
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    public int getUpdate() {
        return update;
    }

    public void setUpdate(int update) {
        this.update = update;
    }

    public static UserInfo getUserInfo() {
        return userInfo;
    }

    public static void setUserInfo(UserInfo userInfo) {
    	Session.userInfo = userInfo;
    }

    public static void setCityId(String cid) {
    	cityId = cid;
    }

    public static String getCityId() {
    	// Falls back to "2" while no city id is set, and storing null brings the fallback back.
    	return cityId == null ? "2" : cityId;
    }

    public static void setCityName(String cname) {
    	cityName = cname;
    }

    public static String getCityName() {
    	// Falls back to 广州 while no name is set; this does not depend on whether a city id is set.
    	return cityName == null ? "广州" : cityName;
    }
    
    public static double getLat() {
        return lat;
    }

    public static void setLat(double lat) {
    	Session.lat = lat;
    }

    public static double getLon() {
        return lon;
    }

    public static void setLon(double lon) {
    	Session.lon = lon;
    }
    
    public static boolean isTurnOnGPS() {
        return turnOnGPS;
    }

    public static void setTurnOnGPS(boolean turnOnGPS) {
    	Session.turnOnGPS = turnOnGPS;
    }
    public static TabHost getTabHost() {
        return tabHost;
    }
    public static void setTabHost(TabHost tabHost) {
    	Session.tabHost = tabHost;
    }
    public static String getText() {
        return text;
    }
    public static void setText(String text) {
    	Session.text = text;
    }

    /**
     * Returns the stored list itself, so a caller's changes are seen by every other reader.
     */
    public static List<Map<String, Object>> getBusData() {
        return busData;
    }
    public static void setBusData(List<Map<String, Object>> busData) {
    	Session.busData = busData;
    }

    public static List<Map<String, Object>> getSubwayData() {
        return subwayData;
    }
    public static void setSubwayData(List<Map<String, Object>> subwayData) {
    	Session.subwayData = subwayData;
    }

    public static List<Map<String, Object>> getDistrictData() {
        return districtData;
    }
    public static void setDistrictData(List<Map<String, Object>> districtData) {
    	Session.districtData = districtData;
    }
    public static boolean isLogin() {
        return login;
    }

    public static void setLogin(boolean login) {
    	Session.login = login;
    }

    public static boolean isChangeAvatar() {
        return changeAvatar;
    }

    public static void setChangeAvatar(boolean changeAvatar) {
    	Session.changeAvatar = changeAvatar;
    }

}
