/*
 * Resolves a device identifier once per process and keeps it in a static volatile cache, using
 * double-checked locking so only the first caller walks the sources. Each IdSource from allSources
 * is tried in order: a DeviceIdException moves on to the next one, and the first non-null result
 * is stored and returned. If no source yields a value, DeviceIdException is thrown and the cache
 * stays null, so the next call tries again.
 */
package com.calnolor.heepay.identity;

import android.content.Context;
import android.content.pm.PackageManager;

import com.calnolor.heepay.exception.DeviceIdException;

/**
 * The Android ID resolver. 
 *
 */
public class IdentifierResolver {
	/**
	 * Volatile so that the unlocked fast-path read sees a value written inside the lock by another
	 * thread.
	 */
	private static volatile String cachedId = null;

	/**
	 * 尝试取出设备ID, 最多尝试所有给出的可能性来找到一个.
	 * 
	 * @param context
	 * @param force
	 *            未使用
	 * @return
	 * @throws DeviceIdException
	 */
	public static String resolveDeviceId(Context context, boolean force)
			throws DeviceIdException {
		String didString = cachedId;
		if (didString == null) {
			synchronized (IdentifierResolver.class) {
				didString = cachedId;
				if (didString == null) {
					// lazy initialization
					for (IdSource idSource : IdSource.allSources()) {
						try {
							didString = idSource.resolve(context);
							cachedId = didString;
						} catch (DeviceIdException e) {
							// 尝试下一个来源
						}
						if (didString != null)
							return didString;
					}
					throw new DeviceIdException();
				}
			}
		}
		return didString;
	}

	/**
	 * 检查是否已授予指定权限, 否则抛出 SecurityException.
	 */
	static void checkPermission(Context context, String permission) {
		if (context.getPackageManager().checkPermission(permission, context.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
			throw new SecurityException("Permission " + permission + " is required");
		}
	}
}
