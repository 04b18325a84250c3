/*
 * Payment back end that BMgr picks for operator code 5. It initializes GameInterface and OBilling,
 * starts billing with a generated trade id, and gets the outcome in payCallback. The callback
 * shows a Toast and sends JSON to Lua through BMgr.callBack with result 0 for success, 1 for
 * failure or 2 for cancel, plus operator 5, payType and randNum. payCode and randNum are static,
 * so each result reports the most recent pay call's values.
 */
package com.vellalia.mrjjfb;

import android.app.Activity;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.lylib.OBilling;

import java.util.HashMap;

public class AndGame implements TradeInf {

	private Activity activity;

	/**
	 * 初始化
	 * 
	 * @param activity
	 */
	public AndGame(Activity activity) {
		try {
			this.activity = activity;
			System.out.println("Game Interface  init....");
			GameInterface.initializeApp(activity);
			OBilling.init(activity);
			System.out.println("Game Interface  init done....");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void pay(String payType, int randNum) {
		payCode = payType;
		this.randNum = randNum;

		try {
			String imsi = BMgr.getImsi();
			String imei = BMgr.getImei();
			String dateStr = String.valueOf(System.currentTimeMillis());
			// The trade id joins the IMSI from its fifth character on, characters 8 and 9 of the
			// SIM serial, and the millisecond time from its eleventh digit on. A short or empty
			// IMSI or serial makes substring throw; the exception is printed and no Lua callback
			// is sent.
			tradeId = imsi.substring(4) + imei.substring(8, 10)
					+ dateStr.substring(10);
			OBilling.startBilling(activity);
			GameInterface.doBilling(activity, 2, 2, payCode,
					tradeId, payCallback);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	final GameInterface.IPayCallback payCallback = new GameInterface.IPayCallback() {
		public void onResult(int resultCode, String billingIndex, Object obj) {
			String result = "";
			HashMap<String, Object> vals = new HashMap<String, Object>();
			switch (resultCode) {
			case 1: // 计费成功
				// A success code whose obj reads "10" is still reported as a failure.
				if("10".equals(obj.toString())){
					result = "购买：[" + billingIndex + "] 失败！";
					vals.put("result", 1);
				}else{
					result = "购买：[" + billingIndex + "] 成功！";
					vals.put("result", 0);
				}
				break;
			case 2: // 计费失败
				result = "购买：[" + billingIndex + "] 失败！";
				vals.put("result", 1);
				break;
			default:
				result = "购买：[" + billingIndex + "] 取消！";
				vals.put("result", 2);
				break;
			}
			Toast.makeText(activity, result, Toast.LENGTH_LONG).show();

			vals.put("operator", 5);
			vals.put("payType", payCode);
			vals.put("randNum", randNum);

			BMgr.callBack(AUtils.map2Json(vals));
		}
	};

	public static String tradeId = null;
	static String payCode = "";
	static int randNum;
}
