package com.vellalia.mrjjfb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;

import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.unicom.dcLoader.Utils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	@After
	public void unpaid() {
		// Sets the stubs' static answers back to their failing defaults, so a test that made pays
		// succeed doesn't leak into the next one.
		GameInterface.result = 2;
		GameInterface.extra = "";
		Utils.result = 2;
		EgamePay.result = 1;
		Matrix.payErrorCode = 1;
		Matrix.cancelLogin = false;
	}

	/** Pays through BMgr and returns the answer that Lua got, checked for operator, payType and randNum. */
	private static JSONObject pay(String code, int randNum, int handle, int operator, String payType)
			throws Exception {
		BMgr.pay(code, randNum, handle);
		// Reading before the handle is released would find no answer yet, since every stub posts
		// its answer to the main looper.
		Launch.await(() -> Launch.released(handle));
		JSONObject answer = new JSONObject(Launch.lua(handle));
		assertEquals(String.valueOf(operator), answer.getString("operator"));
		assertEquals(payType, answer.getString("payType"));
		assertEquals(String.valueOf(randNum), answer.getString("randNum"));
		return answer;
	}

	@Test
	public void chinaMobilePaysWithTradeIdFromSim() throws Exception {
		Launch.sim("460001234567890", "89860012345678901234");
		Launch.launch();
		// The stub's default answer is a failure, which reaches Lua as result "1".
		assertEquals("1", pay("30000891051901", 7, 1, 5, "30000891051901").getString("result"));
		assertEquals(16, AndGame.tradeId.length());
		// The trade id starts with the last 11 digits of the first SIM string and the last 2 of
		// the second: "01234567890" then "34".
		assertTrue(AndGame.tradeId.startsWith("01234567890" + "34"));

		GameInterface.result = 1;
		assertEquals("0", pay("30000891051901", 8, 2, 5, "30000891051901").getString("result"));
		// With extra set to "10", a paid answer still comes back as result "1".
		GameInterface.extra = "10";
		assertEquals("1", pay("30000891051901", 9, 3, 5, "30000891051901").getString("result"));
	}

	@Test
	public void unicomPaysOnceItsSdkIsInitialized() throws Exception {
		Launch.sim("460011234567890", "89860112345678901234");
		Launch.launch();
		assertEquals("1", pay("001", 4, 1, 2, "001").getString("result"));
		Utils.result = 1;
		assertEquals("0", pay("001", 5, 2, 2, "001").getString("result"));
	}

	@Test
	public void telecomPaysAliasAndNeedsName() throws Exception {
		Launch.sim("460031234567890", "89860312345678901234");
		Launch.launch();
		// Only the part before the comma becomes payType.
		assertEquals("1", pay("TOOL1,金币", 4, 1, 4, "TOOL1").getString("result"));
		EgamePay.result = 0;
		assertEquals("0", pay("TOOL1,金币", 5, 2, 4, "TOOL1").getString("result"));

		// Without a name after the comma, the pay never reaches Lua, so there is no release to
		// await. Idling the main looper runs what was posted and shows the failure toast.
		BMgr.pay("TOOL1", 6, 3);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("购买失败", ShadowToast.getTextOfLatestToast());
		assertNull(Launch.lua(3));
	}

	@Test
	public void qihooSignsInGetsUserAndPays() throws Exception {
		Launch.sim("460001234567890", "89860012345678901234");
		MRJJ mrjj = (MRJJ) Launch.launch();
		// The code "*,p1,金币,6" carries the product id, name and amount, which come out as the pay
		// screen's extras below.
		JSONObject answer = pay("*,p1,金币,6", 9, 1, 56, "p1");
		assertEquals("1", answer.getString("result"));
		assertEquals(QihooPay.orderId, answer.getString("tradeId"));
		assertEquals(32, QihooPay.orderId.length());
		Intent payScreen = shadowOf(mrjj).getNextStartedActivity();
		assertEquals(1025, payScreen.getIntExtra("function_code", 0));
		assertEquals("6", payScreen.getStringExtra("amount"));
		assertEquals("p1", payScreen.getStringExtra("product_id"));
		assertEquals("金币", payScreen.getStringExtra("product_name"));
		// The first pay also starts the sign-in screen (257).
		assertEquals(257, shadowOf(mrjj).getNextStartedActivity().getIntExtra("function_code", 0));

		Matrix.payErrorCode = 0;
		assertEquals("0", pay("*,p2,钻石,1", 10, 2, 56, "p2").getString("result"));
		assertEquals(1025, shadowOf(mrjj).getNextStartedActivity().getIntExtra("function_code", 0));
	}

	@Test
	public void qihooCancelledSignInPaysNothing() {
		Matrix.cancelLogin = true;
		MRJJ mrjj = (MRJJ) Launch.launch();
		BMgr.pay("*,p1,金币,6", 9, 1);
		// A cancelled sign-in never answers Lua, so idling takes the place of waiting on a
		// release.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(Launch.lua(1));
		assertEquals(257, shadowOf(mrjj).getNextStartedActivity().getIntExtra("function_code", 0));
		// Only the sign-in screen was started, and no pay screen followed.
		assertNull(shadowOf(mrjj).getNextStartedActivity());
	}
}
