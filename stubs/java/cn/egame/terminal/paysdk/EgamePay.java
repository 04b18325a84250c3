package cn.egame.terminal.paysdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

/**
 * Stand-in for the Telecom pay SDK. A pay is answered later on the main looper, unpaid unless a
 * test sets result, and failed for an app that did not call init.
 */
public class EgamePay {
	/** The answer to each pay: 0 paid, 1 failed (the default), 2 cancelled. Only tests set it. */
	public static int result = 1;
	static Context app;

	public static void init(Activity activity) {
		app = activity.getApplicationContext();
	}

	public static void pay(Activity activity, final Map<String, String> params, final EgamePayListener listener) {
		final int code = activity.getApplicationContext() == app ? result : 1;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (code == 0)
				listener.paySuccess(params);
			else if (code == 2)
				listener.payCancel(params);
			else
				listener.payFailed(params, -1);
		});
	}
}
