/*
 * Static helpers: starting a service by class, checking whether a package runs as a task, and
 * building a JSON object string from a map by hand.
 */
package com.vellalia.mrjjfb;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AUtils {
	public static final String TAG = AUtils.class.getName();

	public static void runService(Context ctx, Class<?> s) {

		Log.d(TAG, "starting a service:" + s.getName());
		ctx.startService(new Intent(ctx, s));
	}

	public static boolean isAppExisted(Context context, String appName) {
		boolean isExist = false;
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the first 100 running tasks are scanned. The loop stops at the first task whose top
		// and base activities both belong to appName, and returns false for it if numRunning is 0.
		List<ActivityManager.RunningTaskInfo> list = am
				.getRunningTasks(100);
		for (ActivityManager.RunningTaskInfo info : list) {
			if (info.topActivity.getPackageName().equals(appName)
					&& info.baseActivity.getPackageName().equals(appName)) {
				if (info.numRunning > 0) {
					isExist = true;
				}
				break;
			}
		}
		return isExist;
	}

	/**
	 * Every value is wrapped in quotes and nothing is escaped, and entries follow HashMap order.
	 * For example, {result=1} becomes {"result":"1"}, and a null value becomes "".
	 */
	public static String map2Json(HashMap<String, Object> map) {
		String ret = "{";
		for (Iterator iterator = map.entrySet().iterator(); iterator.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();
			ret += "\"" + entry.getKey() + "\":";
			ret += '"';
			ret += entry.getValue() == null ? "" : entry.getValue().toString();
			ret += '"';
			ret += ",";
		}

		// Removes the final comma. An empty map has no comma, so lastIndexOf gives -1 and
		// substring throws.
		ret = ret.substring(0, ret.lastIndexOf(","));

		ret += "}";
		return ret;
	}
}
