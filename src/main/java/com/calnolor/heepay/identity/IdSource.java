package com.calnolor.heepay.identity;

import android.Manifest;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.calnolor.heepay.exception.DeviceIdException;

/**
 * 设备ID的来源, 按 allSources() 的顺序尝试.
 */
public enum IdSource {
	/** The phone's device id (IMEI or MEID). */
	TELEPHONY {
		@Override
		String read(Context context) {
			IdentifierResolver.checkPermission(context, Manifest.permission.READ_PHONE_STATE);
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		}
	},
	/** The Wi-Fi MAC address; Android 6 and later hide it behind one fixed value, which is none. */
	WIFI_MAC {
		@Override
		String read(Context context) {
			IdentifierResolver.checkPermission(context, Manifest.permission.ACCESS_WIFI_STATE);
			// The application context's WifiManager is used so an Activity context passed in is
			// not held by the service.
			String mac = ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE))
					.getConnectionInfo().getMacAddress();
			return "02:00:00:00:00:00".equals(mac) ? null : mac;
		}
	},
	/** Settings.Secure.ANDROID_ID. */
	ANDROID_ID {
		@Override
		String read(Context context) {
			return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
	};

	/**
	 * The constant order is the try order, so reordering the constants changes which id wins.
	 */
	public static IdSource[] allSources() {
		return values();
	}

	abstract String read(Context context);

	/**
	 * @return this source's device id, never empty
	 * @throws DeviceIdException when the source has none or its permission is not granted
	 */
	public String resolve(Context context) throws DeviceIdException {
		String id;
		try {
			id = read(context);
		} catch (SecurityException e) {
			throw new DeviceIdException(e);
		}
		// TextUtils.isEmpty treats null and "" alike, so a returned id is never empty.
		if (TextUtils.isEmpty(id))
			throw new DeviceIdException();
		return id;
	}
}
