/*
 * Tests NotiService's notice polling, with the service's own timer cancelled so that each test
 * ticks getMessageTask itself. Configs live as JSON in the "noticeService" preferences. An offline
 * config (type 0, with ver, checkPoints and msgList hour ranges) is kept under "OFFLineMsg". An
 * online message (type 1, with a time window, maxTime and hour points) is kept under "OnLineMsg".
 * A local HttpServer answers the fetches, and the GM_URL meta-data points the service at it.
 */
package com.vellalia.mrjjfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class NotiServiceTest {
	private Application app;
	private SharedPreferences prefs;
	private NotificationManager nm;
	/**
	 * The value is in seconds, like startTime and endTime in online(), giving a window from one
	 * minute ago to one hour ahead.
	 */
	private final long now = System.currentTimeMillis() / 1000;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences("noticeService", Context.MODE_PRIVATE);
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** A created service whose own timer is stopped: the test ticks it. */
	private static NotiService create() {
		NotiService service = Robolectric.buildService(NotiService.class).create().get();
		((Timer) ReflectionHelpers.getField(service, "messageCheckTimer")).cancel();
		return service;
	}

	private static void tick(NotiService service) {
		service.new getMessageTask().run();
	}

	private List<Notification> shown() {
		return shadowOf(nm).getAllNotifications();
	}

	private static String offline(int ver, String checkPoints) {
		// There are three hour ranges: a covers 0–6, b covers 7–10 and c covers 5–20. They
		// overlap, so list order decides which message is shown.
		return "{\"type\":0,\"ver\":" + ver + ",\"checkPoints\":" + checkPoints + ",\"msgList\":["
				+ "{\"min\":0,\"max\":6,\"msg\":\"a\"},{\"min\":7,\"max\":10,\"msg\":\"b\"},"
				+ "{\"min\":5,\"max\":20,\"msg\":\"c\"}]}";
	}

	private String online(int id, int maxTime, String points, String msg) {
		// Points is a comma-separated list of hours in which the message may be shown.
		return "{\"type\":1,\"id\":" + id + ",\"startTime\":" + (now - 60) + ",\"endTime\":" + (now + 3600)
				+ ",\"interval\":0,\"maxTime\":" + maxTime + ",\"showInRunning\":true,\"points\":\"" + points
				+ "\",\"msg\":\"" + msg + "\"}";
	}

	@Test
	public void tickFetchesConfigAndMessageThenShowsMessage() throws Exception {
		// Builds the hour list "0,1,…,23", so the message qualifies at any hour the test runs.
		StringBuilder allHours = new StringBuilder("0");
		for (int h = 1; h < 24; h++)
			allHours.append(',').append(h);
		final String message = online(5, 2, allHours.toString(), "双倍经验开启");
		final List<String> asked = new CopyOnWriteArrayList<String>();
		HttpServer server = Launch.serve("/msg_push/notice.php", body -> {
			asked.add(body);
			// Requests carrying type=0 get the offline config with ver 3, and all others get the
			// online message.
			return body.contains("type=0") ? offline(3, "[]") : message;
		});
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData
				.putString("GM_URL", "http://127.0.0.1:" + server.getAddress().getPort());
		try {
			NotiService service = create();
			tick(service);
			// The fetches finish on another thread, so the test waits until both preferences have
			// been written.
			Launch.await(() -> prefs.contains("OnLineMsg") && prefs.contains("OFFLineMsg"));
			assertEquals(3, service.ver);
			assertEquals(offline(3, "[]"), prefs.getString("OFFLineMsg", ""));
			// Nothing is stored yet, so the first fetches are expected to send ver=0 and id=0.
			assertTrue(asked.toString(), asked.stream().anyMatch(b -> b.contains("type=0") && b.contains("ver=0")));
			assertTrue(asked.toString(), asked.stream().anyMatch(b -> b.contains("type=1") && b.contains("id=0")));

			// The second tick shows the stored message as notification 0 and records one showing
			// as "times":1.
			tick(service);
			Notification notice = shadowOf(nm).getNotification(0);
			assertEquals("双倍经验开启", shadowOf(notice).getContentText());
			assertEquals("MRJJ", shadowOf(notice).getContentTitle());
			assertTrue(prefs.getString("OnLineMsg", "").contains("\"times\":1"));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void destroyStopsThePollingTimer() {
		ServiceController<NotiService> controller = Robolectric.buildService(NotiService.class).create();
		Timer timer = ReflectionHelpers.getField(controller.get(), "messageCheckTimer");
		controller.destroy();
		// After destroy the timer is cancelled, and java.util.Timer then refuses new tasks with
		// IllegalStateException.
		assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 0));
	}

	@Test
	public void offlineNoticeInWindowPicksFirstRangeHoldingHoursOffline() {
		prefs.edit().putString("OFFLineMsg", offline(1, "[{\"t1\":0,\"t2\":2400}]"))
				.putLong("LAST_ONLINE_TIME", System.currentTimeMillis() - 8 * 3600000L - 60000).commit();
		assertTrue(create().showOffLineNotice());
		assertEquals("b", shadowOf(shown().get(0)).getContentText());

		nm.cancelAll();
		// The checkpoint -2 to -1 matches no time of day, so nothing is shown and false is
		// returned.
		prefs.edit().putString("OFFLineMsg", offline(1, "[{\"t1\":-2,\"t2\":-1}]")).commit();
		assertFalse(create().showOffLineNotice());
		assertTrue(shown().isEmpty());
	}

	@Test
	public void onlineMessageStopsAtMaxTimeAndKeepsToItsHours() {
		// maxTime 1 with empty points: the message shows on the first tick and not on the second.
		prefs.edit().putString("OFFLineMsg", offline(1, "[]")).putString("OnLineMsg", online(1, 1, "", "m")).commit();
		NotiService service = create();
		tick(service);
		assertEquals("m", shadowOf(shown().get(0)).getContentText());
		nm.cancelAll();
		tick(service);
		assertTrue(shown().isEmpty());

		// "25" names no hour of the day, so the message is never shown.
		prefs.edit().putString("OnLineMsg", online(2, 5, "25", "m")).commit();
		tick(create());
		assertTrue(shown().isEmpty());
	}
}
