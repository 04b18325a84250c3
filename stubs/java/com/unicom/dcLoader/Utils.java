package com.unicom.dcLoader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Unicom pay SDK. A pay is answered later on the main looper, unpaid unless a
 * test sets result, and failed for an app that did not call initSDK.
 */
public class Utils {
	/** The answer to each pay: 1 paid, 2 failed (the default), 3 cancelled. Only tests set it. */
	public static int result = 2;
	private static final Utils instance = new Utils();
	private Context app;

	public static Utils getInstances() {
		return instance;
	}

	public void initSDK(Context context, UnipayPayResultListener listener) {
		app = context.getApplicationContext();
	}

	public void pay(Context context, final String payCode, final UnipayPayResultListener listener) {
		final int code = context.getApplicationContext() == app ? result : 2;
		new Handler(Looper.getMainLooper()).post(
				() -> listener.PayResult(payCode, code, 0, code == 1 ? "" : "未支付"));
	}

	public void onPause(Context context) {
	}

	public void onResume(Context context) {
	}

	public interface UnipayPayResultListener {
		void PayResult(String payCode, int flag, int flag2, String error);
	}
}
