package com.qihoo.gamecenter.sdk.demosp.utils;

import android.text.TextUtils;

/** Stand-in for 360's sample user info: valid when it has an id. */
public class QihooUserInfo {
	private final String id;
	private final String name;

	public QihooUserInfo(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public boolean isValid() {
		return !TextUtils.isEmpty(id);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
