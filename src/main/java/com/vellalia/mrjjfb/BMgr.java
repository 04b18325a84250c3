/*
 * Holds the payment back ends and the SIM identity that AInf and the payment classes read
 * statically. The constructor must run first. It caches the IMSI and SIM serial, maps the IMSI
 * prefix to an operator code, always creates QihooPay, creates the operator-specific payment
 * object, and then sets init_ to 1. pay stores the Lua callback and dispatches on the UI thread.
 * The chosen back end later calls callBack, which calls that stored function on the GL thread and
 * then releases it.
 */
package com.vellalia.mrjjfb;

import android.content.Context;
import android.telephony.TelephonyManager;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class BMgr {

	/**
	 * 构造
	 * 
	 * @param activity
	 */

	public BMgr(MRJJ activity) {
		this.activity = activity;

		operator = getOperatorByImsi(getImsi(this.activity));
		mQdPay = new QihooPay(this.activity);
		getImei(this.activity);
		// Operator codes 0 and -1 match no case, so mPay stays null and only '*' codes have a back
		// end.
		switch (operator) {
		case 5:
			mPay = new AndGame(this.activity);
			break;
		case 2:
			mPay = new UniGame(this.activity);
			break;
		case 4:
			mPay = new EGame(this.activity);
			break;
		}
		init_ = 1;

	}
	
	public static void pay(final String code, final int randNum, int func) {
		// A second pay before the first result arrives overwrites this handle, so the earlier
		// result is delivered to the newer function.
		BMgr.luaPayCallbackFunction = func;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Codes starting with '*' lose their first two characters before going to
				// QihooPay; for example, "*_item" passes "item".
				if (code.charAt(0) == '*')
					mQdPay.pay(code.substring(2), randNum);

				else
					mPay.pay(code, randNum);
			}
		});
	}
	
	static int luaPayCallbackFunction;

	
	public static void callBack(final String result) {
		activity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
						luaPayCallbackFunction, result);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaPayCallbackFunction);
			}
		});

	}
	
	/**
	 * 获取SIM卡序列号（保存为imei）
	 * 
	 * @param activity
	 * @return
	 */
	private static String getImei(Context activity) {
		// The SIM serial number is cached under the name imei and is queried only while the cache
		// is null or blank.
		if (imei == null || imei.trim().length() <= 0) {
			TelephonyManager telephonyManager = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = telephonyManager.getSimSerialNumber();
		}
		return imei;
	}

	/**
	 * 获取IMSI
	 * 
	 * @param activity
	 * @return
	 */
	private static String getImsi(Context activity) {
		if (imsi == null || imsi.trim().length() <= 0) {
			TelephonyManager telephonyManager = (TelephonyManager) activity
					.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = telephonyManager.getSubscriberId();
		}
		return imsi;
	}
	

	/**
	 * 根据IMSI获取运营商
	 * 
	 * @param imsi
	 * @return
	 */
	private int getOperatorByImsi(String imsi) {
		// Returns 5, 2 or 4 from the first five digits of the IMSI, 0 for any other prefix and -1
		// for null; for example, an IMSI starting 46001 gives 2.
		if (imsi != null) {
			// 5为移动运营商
			if (imsi.startsWith("46000") || imsi.startsWith("46002")
					|| imsi.startsWith("46007") || imsi.startsWith("46020")) {
				return 5;
			}

			// 2为联通运营商
			if (imsi.startsWith("46001") || imsi.startsWith("46006")
					|| imsi.startsWith("46009")) {

				return 2;
			}

			// 4为电信运营商
			if (imsi.startsWith("46003") || imsi.startsWith("46005")
					|| imsi.startsWith("46011")) {
				return 4;
			}
			return 0;
		}
		return -1;
	}
	
	public static int getOperator() {
		return operator;
	}

	public static String getImsi() {
		return imsi==null?"":imsi;
	}
	public static String getImei() {
		return imei==null?"":imei;
	}
	
	public static int isPayInit(){
		return init_;
	}
	
	private static String imei = null;
	private static String imsi = null;
	private static int operator = 0;

	private static int init_ = 0;

	private static MRJJ activity = null;
	private static TradeInf mPay = null;
	private static TradeInf mQdPay = null;
}
