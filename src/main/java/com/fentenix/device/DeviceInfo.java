/*
 * Builds one flat JSONObject describing the device from DeviceUtils getters plus the default
 * Locale's country and language. Cell location is always added. GPS coordinates are added only
 * while the static locationEnabled flag is true. When either value is missing or switched off, its
 * keys are still written with empty strings, so the result always has the same key set. Returns
 * null if any put throws JSONException.
 */
package com.fentenix.device;

import android.location.Location;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.fentenix.common.DeviceUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public final class DeviceInfo {
	
	/**
	 * Public and mutable: setting it to false makes collectDeviceInfo skip getLocation and write
	 * empty coordinates. enableLocation only ever sets it back to true.
	 */
	public static boolean locationEnabled = true;

	/**
	 * 允许收集位置信息. <br>
	 * 默认开启收集位置功能，<br>
	 * 如果不需要可以把 locationEnabled 设为 false<br>
	 */
	public static void enableLocation() {
		locationEnabled = true;
	}

	public static JSONObject collectDeviceInfo() {
		JSONObject jobj = new JSONObject();
		try {
			jobj.put("deviceId", DeviceUtils.getDeviceId());
			jobj.put("mac", DeviceUtils.getMac());

			jobj.put("TerminalId", DeviceUtils.getTerminalId());

			jobj.put("model", DeviceUtils.getModel());
			jobj.put("osVersion", DeviceUtils.getOsVersion());
			jobj.put("screen", DeviceUtils.getScreen());
			jobj.put("country", Locale.getDefault().getCountry());
			jobj.put("language", Locale.getDefault().getLanguage());
			jobj.put("timeZone", DeviceUtils.getTimeZone());
			jobj.put("network", DeviceUtils.getNetwork());
			jobj.put("IMSI", DeviceUtils.getImsi());
			jobj.put("cpuAbi", DeviceUtils.getCpuAbi());
			jobj.put("diskSpace", DeviceUtils.getDiskSpace());
			jobj.put("manufacturer", DeviceUtils.getManufacturer());
			jobj.put("displayName", DeviceUtils.getDisplayName());
			GsmCellLocation gsm = DeviceUtils.getCellLocation();
			if (gsm != null) {
				jobj.put("lac", gsm.getLac());
				jobj.put("cell_id", gsm.getCid());
			} else {
				jobj.put("lac", "");
				jobj.put("cell_id", "");
			}
			if (locationEnabled) {
				Location l = DeviceUtils.getLocation();
				if (l != null) {
					jobj.put("latitude", l.getLatitude());
					jobj.put("longitude", l.getLongitude());
				} else {
					jobj.put("latitude", "");
					jobj.put("longitude", "");
				}
			} else {
				jobj.put("latitude", "");
				jobj.put("longitude", "");
			}
			return jobj;
		} catch (JSONException e) {
			Log.e("DeviceInfo", "to jason fail why?", e);
		}
		return null;
	}
}
