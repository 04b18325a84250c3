/*
 * Application class whose startup only delegates to its UnicomApplicationWrapper superclass.
 */
package com.vellalia.mrjjfb;

import com.unicom.shield.UnicomApplicationWrapper;

public class MyApplication extends UnicomApplicationWrapper {
	 public void onCreate() {
	        super.onCreate();
	    }
}
