package cn.cmgame.billing.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for China Mobile's billing SDK. A bill is answered later on the main looper, unpaid
 * unless a test sets result, and failed for an app that did not initialize it; exit asks with a
 * two-button dialog, exit or stay.
 */
public class GameInterface {
	/** The answer to each bill: 1 paid, 2 failed (the default), 3 cancelled. Only tests set it. */
	public static int result = 2;
	/** The extra object handed back with each answer. Only tests set it. */
	public static Object extra = "";
	static Context app;

	public static void initializeApp(Activity activity) {
		app = activity.getApplicationContext();
	}

	public static void doBilling(Context context, int uiType, int billingType, final String billingIndex,
			String cpParam, final IPayCallback callback) {
		final int code = context.getApplicationContext() == app ? result : 2;
		new Handler(Looper.getMainLooper()).post(() -> callback.onResult(code, billingIndex, extra));
	}

	public static void exit(Context context, final GameExitCallback callback) {
		new AlertDialog.Builder(context).setMessage("确定退出游戏？")
				.setPositiveButton("退出", (dialog, which) -> callback.onConfirmExit())
				.setNegativeButton("取消", (dialog, which) -> callback.onCancelExit()).show();
	}

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}
}
