/*
 * Payment back end that BMgr picks for operator code 4, built on EgamePay. pay splits the code
 * into an alias and a display name, then starts OBilling and EgamePay. The static payCallback
 * shows a Toast and reports the result to Lua through BMgr.callBack with result 0, 1 or 2 and
 * operator 4. The activity, payCode and randNum are static, so a newer EGame or pay call replaces
 * them for every pending callback.
 */
package com.vellalia.mrjjfb;

import android.app.Activity;
import android.widget.Toast;

import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;

import com.lylib.OBilling;

import java.util.HashMap;
import java.util.Map;

public class EGame implements TradeInf {
	public EGame(Activity activity) {
		EGame.activity = activity;
		EgamePay.init(EGame.activity);
		OBilling.init(EGame.activity);
	}

	final static EgamePayListener payCallback = new EgamePayListener() {

		/**
		 * 回调支付结果
		 * 
		 * @param result
		 *            0成功，1失败，2取消
		 */
		private void callback(int result) {
			HashMap<String, Object> vals = new HashMap<String, Object>();
			vals.put("result", result);
			vals.put("operator", 4);
			vals.put("payType", payCode);
			vals.put("randNum", randNum);
			BMgr.callBack(AUtils.map2Json(vals));
		}

		@Override
		public void paySuccess(Map<String, String> paramMap) {
			String str = "道具" + paramMap.get("toolsName") + "支付成功";
			Toast.makeText(EGame.activity, str, Toast.LENGTH_LONG).show();
			callback(0);
		}

		@Override
		public void payFailed(Map<String, String> paramMap, int errorInt) {
			String str = "道具" + paramMap.get("toolsName") + "支付失败：错误代码："
					+ errorInt;
			Toast.makeText(EGame.activity, str, Toast.LENGTH_LONG).show();
			callback(1);
		}

		@Override
		public void payCancel(Map<String, String> paramMap) {
			String str = "道具" + paramMap.get("toolsName") + "支付已取消";
			Toast.makeText(EGame.activity, str, Toast.LENGTH_LONG).show();
			callback(2);
		}

	};

	@Override
	public void pay(String payType, int randNum) {
		try {
			EGame.randNum = randNum;
			// payType must have the form "alias,name"; for example, "A1,Coins" gives toolsAlias A1
			// and toolsName Coins. Without a comma, vals[1] throws, so the failure Toast shows and
			// no Lua callback is sent.
			String[] vals = payType.split(",");
			payCode = vals[0];
			HashMap<String, String> paramMap = new HashMap<String, String>();
			paramMap.put("toolsAlias", payCode);
			paramMap.put("priority", "sms");
			paramMap.put("toolsName", vals[1]);
			OBilling.startBilling(EGame.activity);
			EgamePay.pay(EGame.activity, paramMap, payCallback);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(EGame.activity, "购买失败", Toast.LENGTH_SHORT).show();
		}
	}

	public static String payCode = "";
	static int randNum;
	static int luaPayCallbackFunction;
	public static Activity activity;

}
