/*
 * Checks how IdentifierResolver.resolveDeviceId picks a device id. It uses the first IdSource that
 * yields one and keeps it in the static field cachedId. A source whose permission is not granted
 * is skipped. When every source is empty it throws DeviceIdException and caches nothing.
 */
package com.calnolor.heepay.identity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.calnolor.heepay.exception.DeviceIdException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IdentifierResolverTest {
	private Application app;

	@Before
	public void setUp() {
		// The cache is static, so it is cleared by reflection and each test starts with no
		// resolved id.
		ReflectionHelpers.setStaticField(IdentifierResolver.class, "cachedId", null);
		app = RuntimeEnvironment.getApplication();
	}

	private void deviceId(String id) {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(id);
	}

	private void mac(String mac) {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setMacAddress(mac);
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
	}

	@Test
	public void firstSourceWithIdWinsAndIsCached() throws Exception {
		// Both the telephony id and the MAC are set, and the telephony id is expected to win
		// because TELEPHONY comes first in allSources().
		deviceId("860000000000001");
		mac("00:11:22:33:44:55");
		assertEquals("860000000000001", IdentifierResolver.resolveDeviceId(app, false));
		// A changed telephony id must not change the answer, because the second call is expected
		// to return the cached value.
		deviceId("860000000000002");
		assertEquals("860000000000001", IdentifierResolver.resolveDeviceId(app, false));
	}

	@Test
	public void sourceWithoutPermissionIsSkippedAndNoIdThrowsWithoutCaching() throws Exception {
		deviceId("860000000000001");
		mac("00:11:22:33:44:55");
		// READ_PHONE_STATE is removed from the package's requested permissions, so TELEPHONY is
		// expected to be skipped and the MAC returned.
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
		List<String> granted = new ArrayList<String>(Arrays.asList(info.requestedPermissions));
		granted.remove(Manifest.permission.READ_PHONE_STATE);
		info.requestedPermissions = granted.toArray(new String[0]);
		assertEquals("00:11:22:33:44:55", IdentifierResolver.resolveDeviceId(app, false));

		// The cache is cleared again; otherwise the MAC from the call above would simply be
		// returned.
		ReflectionHelpers.setStaticField(IdentifierResolver.class, "cachedId", null);
		// WIFI_MAC treats this fixed value as no MAC, and ANDROID_ID is empty, so with telephony
		// still unpermitted no source has an id.
		mac("02:00:00:00:00:00");
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "");
		try {
			IdentifierResolver.resolveDeviceId(app, false);
			fail("an id without a source");
		} catch (DeviceIdException expected) {
		}
		// The next call succeeds with the new ANDROID_ID, which shows the earlier failure left
		// nothing cached.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		assertEquals("9774d56d682e549c", IdentifierResolver.resolveDeviceId(app, false));
	}
}
