package com.qihoo.gamecenter.sdk.matrix;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;

import java.util.UUID;

/**
 * Stand-in for 360's game SDK. Quit (function code 2050) asks with a two-button dialog, stay or
 * exit. Sign-in (257) and pay (1025) start ContainerActivity and answer later on the main looper:
 * sign-in with an access_token made on the spot, pay unpaid unless a test sets payErrorCode.
 */
public class Matrix {
	/** The pay answer's error_code: 1 failed (the default), 0 paid, -1 cancelled. Only tests set it. */
	public static int payErrorCode = 1;
	/** Set by tests only: the sign-in answers cancelled (errno -1). */
	public static boolean cancelLogin = false;

	public static void init(Activity activity, CPCallBackMgr.MatrixCallBack callBack) {
	}

	public static void destroy(Context context) {
	}

	/** The stand-in keys each app by its package name. */
	public static String getAppKey(Context context) {
		return context.getPackageName();
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback) {
		invokeActivity(context, intent, callback);
	}

	public static void invokeActivity(Context context, Intent intent, final IDispatcherCallback callback) {
		int code = intent.getIntExtra("function_code", 0);
		if (code == 2050) {
			new AlertDialog.Builder(context).setMessage("退出游戏？")
					.setPositiveButton("退出", (dialog, which) -> callback.onFinished("{\"which\":1}"))
					.setNegativeButton("继续游戏", (dialog, which) -> callback.onFinished("{\"which\":0}"))
					.show();
			return;
		}
		context.startActivity(intent);
		final String answer;
		if (code == 257)
			answer = cancelLogin ? "{\"errno\":-1}"
					: "{\"errno\":0,\"data\":{\"access_token\":\"" + UUID.randomUUID() + "\"}}";
		else
			answer = "{\"error_code\":" + payErrorCode + ",\"error_msg\":\""
					+ (payErrorCode == 0 ? "paid" : "unpaid") + "\"}";
		new Handler(Looper.getMainLooper()).post(() -> callback.onFinished(answer));
	}
}
