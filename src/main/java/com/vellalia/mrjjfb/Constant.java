/*
 * Holds the app id that AInf.getAppInfo reports to Lua as appID.
 */
package com.vellalia.mrjjfb;

public class Constant {
	final static String APPID = "300008910519";
}
