/*
 * Contract for app-wide settings and client identity: language, body text limit, picture and icon
 * loading switches, update checks, app version, client tag, device id and a request parameter
 * string.
 */
package com.obmeren;

public interface AWConf {
	public void initSendCheckUpdate(int index);
	
	public String getClientLang();
	
	public int getBodyTextLimit();
	
	public boolean isSendDeviceName();
	
	public boolean isAutoLoadPic();
	
	public boolean isAutoLoadHeaderIcon();
	
	/**
	 * 检查更新
	 * @return
	 */
	public boolean isSendCheckUpdate();
	
	/**
	 * App版本
	 * @return
	 */
	public String appVersion();
	
	/**
	 * 获取ClientTag
	 * @return
	 */
	public String getClientTag();
	
	/**
	 * 设备与应用信息的请求参数串
	 * @return
	 */
	public String weNeed();
	
	/**
	 * 唯一ID
	 * @return
	 */
	public String getDeviceid();
}
