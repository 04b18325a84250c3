package com.fentenix.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;

import java.util.TimeZone;
import java.util.UUID;

/**
 * 设备信息. init(Context) must be called once before the getters; a value that the device does
 * not give, or that needs a permission not granted, is an empty string (null for the locations).
 */
public final class DeviceUtils {
	/**
	 * Made once when the class loads, so every call in one process gets the same id and a new
	 * process gets a new one.
	 */
	private static final String SESSION_ID = UUID.randomUUID().toString();
	private static Context context;

	public static void init(Context context) {
		// Only the application context is kept, so a passed Activity is not held by this static
		// field.
		DeviceUtils.context = context.getApplicationContext();
	}

	/**
	 * Until init has run, context is null and every getter that reaches it throws
	 * NullPointerException.
	 */
	private static TelephonyManager telephony() {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}

	/** The same for every call of one run. */
	public static String getSessionId() {
		return SESSION_ID;
	}

	public static String getDeviceId() {
		try {
			// Without READ_PHONE_STATE the call throws SecurityException, which becomes "" like a
			// null id.
			return orEmpty(telephony().getDeviceId());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getImsi() {
		try {
			return orEmpty(telephony().getSubscriberId());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getMac() {
		try {
			WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			return orEmpty(wifi.getConnectionInfo().getMacAddress());
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String getTerminalId() {
		return orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getDisplayName() {
		return Build.DISPLAY;
	}

	public static String getCpuAbi() {
		// SUPPORTED_ABIS is ordered by preference, so the first entry is the device's preferred
		// ABI.
		return Build.SUPPORTED_ABIS[0];
	}

	/** widthxheight in pixels. */
	public static String getScreen() {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// For example 1080x1920; the order is width first.
		return dm.widthPixels + "x" + dm.heightPixels;
	}

	public static String getTimeZone() {
		return TimeZone.getDefault().getID();
	}

	/** The active network's type name (WIFI, MOBILE, ...), or "" with none. */
	public static String getNetwork() {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// getActiveNetworkInfo is null with no active network.
		return info == null ? "" : orEmpty(info.getTypeName());
	}

	/** Free bytes of the data partition. */
	public static long getDiskSpace() {
		// Available bytes are the blocks the app may use, which can be fewer than the free blocks;
		// with 10 available blocks this is 10 times the block size.
		return new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes();
	}

	public static GsmCellLocation getCellLocation() {
		try {
			CellLocation cell = telephony().getCellLocation();
			// A non-GSM cell location, such as CDMA, counts as none.
			return cell instanceof GsmCellLocation ? (GsmCellLocation) cell : null;
		} catch (SecurityException e) {
			return null;
		}
	}

	/** The newest last known location of all providers, or null. */
	public static Location getLocation() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		// Only enabled providers are asked.
		for (String provider : lm.getProviders(true)) {
			try {
				Location l = lm.getLastKnownLocation(provider);
				// The later fix time wins; on equal times the first provider's fix stays.
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			} catch (SecurityException e) {
				// 没有该来源的权限
			}
		}
		return best;
	}
}
