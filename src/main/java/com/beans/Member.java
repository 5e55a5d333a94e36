package com.beans;

import java.io.Serializable;

/**
 * Another user, as a list row gives it (Common.MapToBean). relation: "1" following, "3" mutual,
 * "0"/"2" not following.
 */
public class Member implements Serializable {
	private static final long serialVersionUID = 1L;
	private String uid, nickname, avatar, relation;

	public String getUid() {
		return uid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getRelation() {
		return relation;
	}
}
