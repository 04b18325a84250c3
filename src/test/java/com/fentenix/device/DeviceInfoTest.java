/*
 * Drives DeviceUtils and DeviceInfo.collectDeviceInfo under Robolectric. The first test stubs the
 * telephony, Wi-Fi, settings, network, storage and location values and checks each key of the
 * collected JSON. It then builds EventEntry lines and checks their fields. The second test checks
 * that cell and location keys hold empty strings when there is no fix or location is switched off.
 * setUp enables location before each test, and DeviceUtils.init runs before any collecting.
 */
package com.fentenix.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.calnolor.heepay.identity.IdentifierResolver;
import com.fentenix.common.DeviceUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
	private Application context;
	private TelephonyManager tm;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Location reading is switched on for every test; the second test switches it off again
		// through locationEnabled.
		DeviceInfo.enableLocation();
	}

	@Test
	public void collectsEveryKeyFromTheDevice() throws Exception {
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSubscriberId("460001234567890");
		GsmCellLocation cell = new GsmCellLocation();
		// LAC 4097 and CID 20481 are expected back under "lac" and "cell_id".
		cell.setLacAndCid(4097, 20481);
		shadowOf(tm).setCellLocation(cell);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("00:11:22:33:44:55");
		shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// DeviceUtils.getNetwork reports getTypeName(), so the type name is set to WIFI by
		// reflection to match the expected "network" value.
		ReflectionHelpers.setField(network, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(network);
		// Registers 100 total, 20 free and 10 available blocks for the data directory.
		// getDiskSpace reads the available bytes, so "diskSpace" is expected to be 10 ×
		// BLOCK_SIZE.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 10);
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.25);
		fix.setLongitude(121.5);
		// getLocation keeps the newest fix over all enabled providers; GPS is the only enabled one
		// here, so this fix is the one reported.
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

		// The README's example.
		DeviceUtils.init(context);
		// Only a non-empty id is asserted, not which source supplied it.
		String deviceId = IdentifierResolver.resolveDeviceId(context, false);
		JSONObject info = DeviceInfo.collectDeviceInfo();
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("level", 3);
		String line = new EventEntry("login", "g1", data).toJsonLine();

		assertTrue(deviceId.length() > 0);
		assertEquals("860000000000001", info.getString("deviceId"));
		assertEquals("00:11:22:33:44:55", info.getString("mac"));
		assertEquals("9774d56d682e549c", info.getString("TerminalId"));
		assertEquals(Build.MODEL, info.getString("model"));
		assertEquals(Build.VERSION.RELEASE, info.getString("osVersion"));
		assertTrue(info.getString("screen").matches("[1-9]\\d*x[1-9]\\d*"));
		assertEquals(TimeZone.getDefault().getID(), info.getString("timeZone"));
		assertEquals("WIFI", info.getString("network"));
		assertEquals("460001234567890", info.getString("IMSI"));
		assertEquals(Build.SUPPORTED_ABIS[0], info.getString("cpuAbi"));
		assertEquals(10L * ShadowStatFs.BLOCK_SIZE, info.getLong("diskSpace"));
		assertEquals(Build.MANUFACTURER, info.getString("manufacturer"));
		assertEquals(Build.DISPLAY, info.getString("displayName"));
		assertEquals(4097, info.getInt("lac"));
		assertEquals(20481, info.getInt("cell_id"));
		assertEquals(31.25, info.getDouble("latitude"), 0);
		assertEquals(121.5, info.getDouble("longitude"), 0);
		assertTrue(info.has("country") && info.has("language"));

		// The newline must be the line's last character, so each entry is exactly one JSON object
		// followed by a line break.
		assertEquals(line.length() - 1, line.indexOf('\n'));
		JSONObject event = new JSONObject(line);
		assertEquals("login", event.getString("eventId"));
		assertEquals("g1", event.getString("groupID"));
		assertEquals(3, event.getJSONObject("eventData").getInt("level"));
		// occurTime is compared with the clock using a one-minute tolerance, since the entry is
		// built a moment earlier.
		assertTrue(Math.abs(System.currentTimeMillis() - event.getLong("occurTime")) < 60000);
		// A second entry with null eventId and null data is expected to share the first one's
		// sessionId. Its eventId is expected as "" and it has no "eventData" key.
		JSONObject second = new JSONObject(new EventEntry(null, "g1", null).toJsonLine());
		assertEquals(event.getString("sessionId"), second.getString("sessionId"));
		assertEquals("", second.getString("eventId"));
		assertTrue(!second.has("eventData"));
	}

	@Test
	public void cellAndLocationAreEmptyWithoutFixOrWhenDisabled() throws Exception {
		// No cell, provider or fix is stubbed, so "lac", "cell_id" and "latitude" are expected as
		// present but empty strings, not as missing keys.
		DeviceUtils.init(context);
		JSONObject info = DeviceInfo.collectDeviceInfo();
		assertEquals("", info.getString("lac"));
		assertEquals("", info.getString("cell_id"));
		assertEquals("", info.getString("latitude"));

		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// An enabled provider with a fix is now available, yet with locationEnabled false the
		// coordinates must still be empty.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, new Location(LocationManager.GPS_PROVIDER));
		DeviceInfo.locationEnabled = false;
		info = DeviceInfo.collectDeviceInfo();
		assertEquals("", info.getString("latitude"));
		assertEquals("", info.getString("longitude"));
	}
}
