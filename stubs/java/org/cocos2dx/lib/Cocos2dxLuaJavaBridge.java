package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the Cocos2d-x engine's Lua bridge. There is no Lua here: each call is written to
 * the log under TAG as "call handle value" or "release handle". As Lua's state belongs to the GL
 * thread, a call from outside Cocos2dxActivity.runOnGLThread throws.
 */
public class Cocos2dxLuaJavaBridge {
	public static final String TAG = "Cocos2dxLuaJavaBridge";

	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		if (Cocos2dxActivity.onGLThread.get() == null)
			throw new IllegalStateException("Lua called off the GL thread");
		Log.i(TAG, "call " + luaFunctionId + " " + value);
		return 0;
	}

	public static int releaseLuaFunction(int luaFunctionId) {
		Log.i(TAG, "release " + luaFunctionId);
		return 0;
	}
}
