package com.vellalia.mrjjfb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;
import java.util.function.Function;

/**
 * The start (mvn -B test -Dtest=Launch): does the host's part of a launch under Robolectric and
 * prints each step and the Lua bridge's log. Its helpers serve the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void run() {
		// Sends the log to stdout, so the run prints each call the Lua bridge logs.
		ShadowLog.stream = System.out;
		launch();
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		System.out.println("host: create service " + service.getComponent().getClassName());
		// Flags 0 and start id 1, as for a service's first start.
		Robolectric.buildService(NotiService.class, service).create().startCommand(0, 1);
	}

	/**
	 * Builds the activity of the manifest's launcher intent, then each activity that the last one
	 * started, and returns the last. BMgr's SIM cache starts empty, as in a new process.
	 */
	static Activity launch() {
		// Cleared so a SIM cached by an earlier test does not carry into this launch.
		ReflectionHelpers.setStaticField(BMgr.class, "imsi", null);
		ReflectionHelpers.setStaticField(BMgr.class, "imei", null);
		Application app = RuntimeEnvironment.getApplication();
		PackageManager pm = app.getPackageManager();
		Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
		Activity activity = null;
		// The chain ends at the first activity that starts no other.
		while (intent != null) {
			ComponentName component = intent.resolveActivity(pm);
			System.out.println("host: start " + component.getClassName());
			try {
				activity = Robolectric.buildActivity(
						Class.forName(component.getClassName()).asSubclass(Activity.class), intent).setup().get();
			} catch (ClassNotFoundException e) {
				// A manifest activity missing from the classpath fails the test.
				throw new AssertionError(e);
			}
			intent = shadowOf(activity).getNextStartedActivity();
		}
		return activity;
	}

	static void sim(String imsi, String serial) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(imsi);
		shadowOf(tm).setSimSerialNumber(serial);
	}

	/** The last string that Lua got through the handle, or null. */
	static String lua(int handle) {
		String got = null;
		// Log lines read "call <handle> <string>"; the trailing space keeps handle 1 from matching
		// "call 12 ...".
		String call = "call " + handle + " ";
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG))
			if (item.msg.startsWith(call))
				got = item.msg.substring(call.length());
		return got;
	}

	static boolean released(int handle) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG))
			if (item.msg.equals("release " + handle))
				return true;
		return false;
	}

	/** A server on 127.0.0.1 that answers each request to the path with reply(request body). */
	static HttpServer serve(String path, Function<String, String> reply) throws IOException {
		// Port 0 lets the system pick a free port; callers read it from getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			// Reads the whole body until the end of the stream.
			for (int n; (n = exchange.getRequestBody().read(buf)) > 0;)
				body.write(buf, 0, n);
			byte[] out = reply.apply(body.toString("UTF-8")).getBytes("UTF-8");
			// The exact length is sent, so the client knows where the reply ends.
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		return server;
	}

	/** Idles the main looper until the condition holds; answers from other threads have 20 s. */
	static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Each round runs what background answers posted to the main looper before the
			// condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				fail("no answer in 20 s");
			Thread.sleep(50);
		}
	}
}
