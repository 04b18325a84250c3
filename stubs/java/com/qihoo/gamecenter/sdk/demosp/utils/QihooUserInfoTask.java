package com.qihoo.gamecenter.sdk.demosp.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for 360's sample user-info request to the game's server: answers later on the main
 * looper, unless cancelled, with a valid user made from the access token.
 */
public class QihooUserInfoTask {
	private boolean cancelled;

	public static QihooUserInfoTask newInstance() {
		return new QihooUserInfoTask();
	}

	public void doRequest(Context context, final String accessToken, String appKey,
			final QihooUserInfoListener listener) {
		final String id = String.valueOf(accessToken.hashCode() & 0x7fffffff);
		new Handler(Looper.getMainLooper()).post(() -> {
			if (!cancelled)
				listener.onGotUserInfo(new QihooUserInfo(id, "user" + id));
		});
	}

	public void doCancel() {
		cancelled = true;
	}
}
