package com.qihoo.gamecenter.sdk.common;

/** Stand-in for 360's answer callback: the answer is a JSON string. */
public interface IDispatcherCallback {
	void onFinished(String data);
}
