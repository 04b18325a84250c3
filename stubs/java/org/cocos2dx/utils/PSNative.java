package org.cocos2dx.utils;

import android.app.Activity;

/** Stand-in for the engine's native helper: there is no native side here to hand the activity to. */
public class PSNative {
	public static void init(Activity activity) {
	}
}
