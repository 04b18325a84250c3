package org.cocos2dx.utils;

import android.app.Activity;

/** Stand-in for the engine's native helper: holds the activity that it is given. */
public class PSNative {
	static Activity activity;

	public static void init(Activity activity) {
		PSNative.activity = activity;
	}
}
