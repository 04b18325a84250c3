package com.vellalia.mrjjfb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.utils.PSNetwork;

/**
 * 网络连接变化接收器
 * 
 * 
 */
public class ConnChgReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context c, Intent n) {
		// Zero means no listener. The call is made on the GL thread, which owns the Lua state, and
		// the function is not released, so it can fire again.
		if (AInf.connectionChangeLuaFun != 0) {
			final int type = PSNetwork.getInternetConnectionStatus();
			AInf.s_instance.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
							AInf.connectionChangeLuaFun, String.valueOf(type));
				}
			});
		}
	}
}
