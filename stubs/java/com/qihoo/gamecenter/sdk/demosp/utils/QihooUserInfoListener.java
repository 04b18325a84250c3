package com.qihoo.gamecenter.sdk.demosp.utils;

/** Stand-in for 360's sample user-info listener. */
public interface QihooUserInfoListener {
	void onGotUserInfo(QihooUserInfo userInfo);
}
