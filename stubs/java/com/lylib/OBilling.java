package com.lylib;

import android.content.Context;

/** Stand-in for the OBilling helper of the China Mobile billing: nothing to set up here. */
public class OBilling {
	public static void init(Context context) {
	}

	public static void startBilling(Context context) {
	}
}
