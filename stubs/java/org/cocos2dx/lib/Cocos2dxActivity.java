package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the Cocos2d-x engine's activity: puts onCreateView() on screen. There is no GL
 * thread here, so runOnGLThread runs the runnable at once, on the calling thread, which counts as
 * the GL thread while it runs.
 */
public abstract class Cocos2dxActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public abstract Cocos2dxGLSurfaceView onCreateView();

	static final ThreadLocal<Boolean> onGLThread = new ThreadLocal<Boolean>();

	public void runOnGLThread(Runnable runnable) {
		Boolean outer = onGLThread.get();
		onGLThread.set(true);
		try {
			runnable.run();
		} finally {
			onGLThread.set(outer);
		}
	}
}
