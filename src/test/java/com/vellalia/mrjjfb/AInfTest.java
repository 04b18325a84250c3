/*
 * Tests AInf's Lua-facing calls against an MRJJ activity that Launch.launch() builds, which also
 * clears BMgr's SIM cache. Each call gets a handle number. Launch.lua(handle) reads the last
 * string passed back through the Lua bridge log, and Launch.released(handle) tells whether that
 * handle was let go. Covered areas are app and device info, free-space checks, connectivity
 * callbacks, link opening, SIM data, HTTP posts, the two-step exit dialog and the clipboard.
 */
package com.vellalia.mrjjfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class AInfTest {
	@Test
	public void getAppInfoReportsAppAndDevice() throws Exception {
		// Mounted external storage is what makes "hasSDCard" come back as "true".
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		MRJJ mrjj = (MRJJ) Launch.launch();
		// The value given to setSkipMovie is expected back unchanged under "skipMovie".
		AInf.setSkipMovie("1");
		AInf.getAppInfo(7);

		JSONObject info = new JSONObject(Launch.lua(7));
		assertEquals("true", info.getString("hasSDCard"));
		assertTrue(info.getString("basePath").endsWith("/"));
		assertEquals("1", info.getString("versionCode"));
		assertEquals("1.0", info.getString("versionName"));
		assertEquals("com.vellalia.mrjjfb.a360", info.getString("packageName"));
		assertEquals(Constant.APPID, info.getString("appID"));
		assertEquals("qh360", info.getString("comName"));
		assertEquals(mrjj.getApplicationInfo().sourceDir, info.getString("apkPath"));
		assertEquals("qh360", info.getString("channelId"));
		assertEquals("1", info.getString("skipMovie"));
		assertEquals("1", info.getString("dservice"));
		assertEquals(Build.BRAND, info.getString("brand"));
		assertEquals(Build.MODEL, info.getString("model"));
		assertEquals(Build.VERSION.RELEASE, info.getString("systemVersion"));
		// A one-shot request like this one releases its handle after answering.
		assertTrue(Launch.released(7));

		// With the "dservice" meta-data switched to false, the key is expected to be left out of
		// the answer altogether.
		shadowOf(mrjj.getPackageManager()).getInternalMutablePackageInfo(mrjj.getPackageName()).applicationInfo.metaData
				.putBoolean("dservice", false);
		AInf.getAppInfo(8);
		assertFalse(new JSONObject(Launch.lua(8)).has("dservice"));
	}

	@Test
	public void checkAvailableBlockComparesFreeBytesOfSdCardOrSystem() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The SD card has 10 available blocks and the system root has 5. With 1 as second argument
		// the SD card's amount is the limit, and with 2 the system root's. In each case exactly
		// the available bytes pass and one byte more fails.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
		ShadowStatFs.registerStats(Environment.getRootDirectory(), 100, 5, 5);
		int sd = 10 * ShadowStatFs.BLOCK_SIZE, system = 5 * ShadowStatFs.BLOCK_SIZE;
		assertEquals(1, AInf.checkAvailableBlock(sd, 1));
		assertEquals(0, AInf.checkAvailableBlock(sd + 1, 1));
		assertEquals(1, AInf.checkAvailableBlock(system, 2));
		assertEquals(0, AInf.checkAvailableBlock(system + 1, 0));

		// Once the card is removed, readSDCard gives 0 and even a single byte on the SD card is
		// refused.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(0, AInf.readSDCard());
		assertEquals(0, AInf.checkAvailableBlock(1, 1));
	}

	@Test
	public void connectionChangeCallsLuaWithStatusOnEachBroadcast() {
		MRJJ mrjj = (MRJJ) Launch.launch();
		ConnectivityManager cm = (ConnectivityManager) mrjj.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With handle 0 no callback reaches Lua, so the bridge log stays empty after a broadcast.
		AInf.onConnectionChange(0);
		broadcast(mrjj);
		assertTrue(ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG).isEmpty());

		AInf.onConnectionChange(9);
		// Mobile is expected as "2", Wi-Fi as "1" and no active network as "0".
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE));
		broadcast(mrjj);
		assertEquals("2", Launch.lua(9));
		shadowOf(cm).setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI));
		broadcast(mrjj);
		assertEquals("1", Launch.lua(9));
		shadowOf(cm).setActiveNetworkInfo(null);
		broadcast(mrjj);
		assertEquals("0", Launch.lua(9));
		// The handle is kept after each answer so that later broadcasts can still reach it.
		assertFalse(Launch.released(9));
	}

	private static NetworkInfo network(int type) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
	}

	private static void broadcast(Context context) {
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Idling the main looper lets the registered receiver handle the broadcast before the test
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void openLinkStartsViewer() {
		MRJJ mrjj = (MRJJ) Launch.launch();
		AInf.openLink("http://example.com/news?id=1");
		Intent intent = shadowOf(mrjj).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://example.com/news?id=1", intent.getDataString());
	}

	@Test
	public void getImsiReportsSimAndFallsBackToSavedImsi() throws Exception {
		Launch.sim("460011234567890", "89860112345678901234");
		Launch.launch();
		// The SIM serial set by Launch.sim is expected under "imei", and operator "2" is expected
		// for this subscriber id.
		AInf.getImsi(3);
		JSONObject sim = new JSONObject(Launch.lua(3));
		assertEquals("460011234567890", sim.getString("imsi"));
		assertEquals("89860112345678901234", sim.getString("imei"));
		assertEquals("2", sim.getString("operator"));
		assertTrue(Launch.released(3));

		// The fresh launch clears BMgr's static imsi and imei and the SIM is now empty. The
		// earlier IMSI is still expected, so it must come from storage that outlives that cache,
		// while the operator drops to "-1".
		Launch.sim(null, null);
		Launch.launch();
		AInf.getImsi(4);
		JSONObject saved = new JSONObject(Launch.lua(4));
		assertEquals("460011234567890", saved.getString("imsi"));
		assertEquals("-1", saved.getString("operator"));
	}

	@Test
	public void doHttpPostSendsPairsAndAnswersReplyOrFailure() throws Exception {
		Launch.launch();
		final String[] body = new String[1];
		// The request body is recorded so the encoded pairs can be checked afterwards.
		HttpServer server = Launch.serve("/post", request -> {
			body[0] = request;
			return "{\"ok\":1}";
		});
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/post";
		try {
			// Pairs are split on ';' and each pair on ','; a piece without a comma, like "lone",
			// is expected to be dropped from the body.
			AInf.doHttpPost(url, "k1,v1;k2,v2;lone", 5);
			// The reply arrives from another thread, so await keeps idling the main looper until
			// the handle is released.
			Launch.await(() -> Launch.released(5));
		} finally {
			server.stop(0);
		}
		assertEquals("{\"ok\":1}", Launch.lua(5));
		assertTrue(body[0].contains("k1=v1"));
		assertTrue(body[0].contains("k2=v2"));
		assertFalse(body[0].contains("lone"));

		// An empty pair string is expected to produce a failure answer with result "1" and a
		// non-empty error.
		AInf.doHttpPost(url, "", 6);
		Launch.await(() -> Launch.released(6));
		JSONObject failure = new JSONObject(Launch.lua(6));
		assertEquals("1", failure.getString("result"));
		assertTrue(failure.getString("error").length() > 0);
	}

	@Test
	public void exitGameAsksTwiceBeforeFinishing() {
		MRJJ mrjj = (MRJJ) Launch.launch();
		// The first dialog's negative button keeps the game running and opens no further dialog.
		AInf.exitGame(0);
		AlertDialog quit = click(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(mrjj.isFinishing());
		assertEquals(quit, ShadowAlertDialog.getLatestAlertDialog());

		// Positive on the first dialog opens a second, separate confirm dialog; its negative
		// button cancels with a toast.
		AInf.exitGame(0);
		click(AlertDialog.BUTTON_POSITIVE);
		AlertDialog confirm = click(AlertDialog.BUTTON_NEGATIVE);
		assertNotSame(quit, confirm);
		assertEquals("取消退出", ShadowToast.getTextOfLatestToast());
		assertFalse(mrjj.isFinishing());

		// Only two positive answers in a row finish the activity.
		AInf.exitGame(0);
		click(AlertDialog.BUTTON_POSITIVE);
		click(AlertDialog.BUTTON_POSITIVE);
		assertTrue(mrjj.isFinishing());
	}

	/** Clicks the button of the latest dialog and returns that dialog. */
	private static AlertDialog click(int button) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(button).performClick();
		// Idling runs the click's posted work, so a dialog it opens is the latest one by the next
		// lookup.
		shadowOf(Looper.getMainLooper()).idle();
		return dialog;
	}

	@Test
	public void copyFromClipboardGivesLastItemOrEmpty() {
		MRJJ mrjj = (MRJJ) Launch.launch();
		// With an empty clipboard the answer is an empty string, not null.
		AInf.copyFromClipboard(1);
		assertEquals("", Launch.lua(1));

		ClipData clip = ClipData.newPlainText("code", "first");
		// The clip holds two items, and the last one, "second", is the one expected.
		clip.addItem(new ClipData.Item("second"));
		((ClipboardManager) mrjj.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(clip);
		AInf.copyFromClipboard(2);
		assertEquals("second", Launch.lua(2));
		assertTrue(Launch.released(2));
	}
}
