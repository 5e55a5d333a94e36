/*
 * Holds the logged-in user's profile as strings, one field per server row key. Common.MapToBean
 * fills it by reflection: each declared field whose name appears in the row gets that value's
 * toString(), and keys missing from the row leave their field null. The setters let other code
 * change single values afterwards.
 */
package com.beans;

/**
 * The logged-in user. Field names are the server's row keys: Common.ListToBean fills them by name.
 */
public class UserInfo {
	/**
	 * Every value is a String even where the server sends a number, so a credits value of 120 is
	 * stored as "120".
	 */
	private String uid, token, account, avatar, nickname, tel, city, gender, credits, money, usn;
	private String follow_count, fans_count, dynamic_count, activities;
	/**
	 * These five fields, like token, have getters only, so they change only when the bean is
	 * rebuilt from a row.
	 */
	private String pk_msg, message_msg, fist_msg, guess_msg, puzzle_msg;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getToken() {
		return token;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getCredits() {
		return credits;
	}

	public void setCredits(String credits) {
		this.credits = credits;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getUsn() {
		return usn;
	}

	public void setUsn(String usn) {
		this.usn = usn;
	}

	public String getFollow_count() {
		return follow_count;
	}

	public void setFollow_count(String follow_count) {
		this.follow_count = follow_count;
	}

	public String getFans_count() {
		return fans_count;
	}

	public void setFans_count(String fans_count) {
		this.fans_count = fans_count;
	}

	public String getDynamic_count() {
		return dynamic_count;
	}

	public void setDynamic_count(String dynamic_count) {
		this.dynamic_count = dynamic_count;
	}

	public String getPk_msg() {
		return pk_msg;
	}

	public String getMessage_msg() {
		return message_msg;
	}

	public String getFist_msg() {
		return fist_msg;
	}

	public String getGuess_msg() {
		return guess_msg;
	}

	public String getPuzzle_msg() {
		return puzzle_msg;
	}

	public String getActivities() {
		return activities;
	}

	public void setActivities(String activities) {
		this.activities = activities;
	}
}
