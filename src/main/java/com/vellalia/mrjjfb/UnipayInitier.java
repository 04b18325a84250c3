/*
 * Initialises the Unicom SDK with a listener that ignores results; UniGame.pay passes its own
 * listener for each purchase.
 */
package com.vellalia.mrjjfb;

import android.content.Context;

import com.unicom.dcLoader.Utils;

public class UnipayInitier {

	public static void init(Context context) {
		Utils.getInstances().initSDK(context,
				new Utils.UnipayPayResultListener() {
					public void PayResult(String payCode, int flag, int flag2,
							String error) {
					}
				});

	}
}
