/*
 * Checks a full launch through the manifest's launcher chain, ending in a resumed MRJJ that is
 * AInf.s_instance. Its GL view's config chooser asks for 5/6/5/0 colour bits, 16 depth bits and 8
 * stencil bits. BMgr reports operator 5 and pay init 1, ConnChgReceiver listens for connectivity
 * changes, and NotiService has been started.
 */
package com.vellalia.mrjjfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launcherOpensMrjjWithGlViewPayChannelReceiverAndNotices() {
		// The SIM is stubbed before launching so that it is present while the activity chain is
		// set up.
		Launch.sim("460001234567890", "89860012345678901234");
		MRJJ mrjj = (MRJJ) Launch.launch();

		assertTrue(mrjj.isResumed());
		assertSame(mrjj, AInf.s_instance);
		Cocos2dxGLSurfaceView view = (Cocos2dxGLSurfaceView) ((ViewGroup) mrjj
				.findViewById(android.R.id.content)).getChildAt(0);
		// Reads the six sizes from the view's config chooser by reflection, in red, green, blue,
		// alpha, depth, stencil order.
		Object chooser = ReflectionHelpers.getField(view, "mEGLConfigChooser");
		int[] sizes = new int[6];
		String[] names = { "mRedSize", "mGreenSize", "mBlueSize", "mAlphaSize", "mDepthSize", "mStencilSize" };
		for (int i = 0; i < 6; i++)
			sizes[i] = (Integer) ReflectionHelpers.getField(chooser, names[i]);
		assertEquals("[5, 6, 5, 0, 16, 8]", Arrays.toString(sizes));
		assertEquals(5, BMgr.getOperator());
		assertEquals(1, BMgr.isPayInit());

		Application app = RuntimeEnvironment.getApplication();
		boolean registered = false;
		// Any registered ConnChgReceiver whose filter includes CONNECTIVITY_ACTION satisfies the
		// check.
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers())
			registered |= w.broadcastReceiver instanceof ConnChgReceiver
					&& w.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION);
		assertTrue(registered);
		assertEquals(NotiService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
