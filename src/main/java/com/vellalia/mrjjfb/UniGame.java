/*
 * Unicom billing channel. The constructor initialises the SDK, and pay saves payCode and randNum
 * in static fields before starting OBilling and Utils.pay with payCallback. payCallback turns SDK
 * flags 1, 2 and 3 into results 0, 1 and 2 and reports them through BMgr.callBack with operator 2.
 * Because the state is static, a second pay overwrites the code and number reported for the first.
 */
package com.vellalia.mrjjfb;

import android.app.Activity;
import android.widget.Toast;

import com.lylib.OBilling;
import com.unicom.dcLoader.Utils;

import java.util.HashMap;

public class UniGame implements TradeInf {
	static int randNum = 0;
	public static String payCode = "";
	static int luaPayCallbackFunction = 0;
	public static Activity activity;

	public UniGame(Activity activity) {
		UniGame.activity = activity;
		UnipayInitier.init(activity);
	}

	@Override
	public void pay(String payCode, int randNum) {
		UniGame.payCode = payCode;
		UniGame.randNum = randNum;
			{
				try {
					// Any exception from either call is printed and shown as a purchase failure,
					// and nothing is reported to BMgr.
					OBilling.startBilling(activity);
					Utils.getInstances().pay(activity, UniGame.payCode,
							payCallback);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(activity, "购买失败", Toast.LENGTH_SHORT).show();
				}
			}

	}

	/**
	 * Static, so it reads the static payCode and randNum of the latest pay rather than the payCode
	 * argument that the SDK passes in.
	 */
	final static Utils.UnipayPayResultListener payCallback = new Utils.UnipayPayResultListener() {
		private void callback(int res) {

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("result", res);
			map.put("operator", 2);
			map.put("payType", payCode);
			map.put("randNum", randNum);

			BMgr.callBack(AUtils.map2Json(map));
		}

		@Override
		public void PayResult(String payCode, int flag, int flag2, String error) {
			String t = "";
			// A flag other than 1, 2 or 3 reports nothing and shows an empty toast.
			switch (flag) {
			case 1:
				t = "支付成功:" + payCode + "," + error;
				callback(0);
				break;
			case 2:
				t = "支付失败:" + error;
				callback(1);
				break;
			case 3:
				t = "支付取消";
				callback(2);
				break;

			}
			Toast.makeText(activity, t, Toast.LENGTH_LONG).show();
		}

	};

}
