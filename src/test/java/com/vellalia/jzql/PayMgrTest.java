/*
 * Tests PayMgr's payment paths against the billing stubs, each of which answers failure at once,
 * so every pay is expected to report result 1 to Lua along with the operator, payType and randNum
 * it was given.
 */
package com.vellalia.jzql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PayMgrTest extends GameTest {

	@Test
	public void payThroughEachCarrierReportsUnpaidToLua() throws Exception {
		Object[][] carriers = {{"460001234567890", 5}, {"460011234567890", 2}, {"460031234567890", 4}};
		for (Object[] carrier : carriers) {
			start((String) carrier[0]);
			PayMgr.pay("goods_002", 42, 11, PayMgr.getOperator());
			JSONObject result = luaJson(11);
			assertEquals(Arrays.toString(carrier), 1, result.getInt("result"));
			assertEquals(carrier[1], result.getInt("operator"));
			assertEquals("goods_002", result.getString("payType"));
			assertEquals(42, result.getInt("randNum"));
			assertTrue(lua().contains("release 11"));
		}
	}

	@Test
	public void payCodeIsTheGoodsThePayTypeEndsWith() throws Exception {
		start("460001234567890");
		PayMgr.pay("shop_003", 1, 12, 5);
		// The expected codes follow the digits after '_' in payType, 003 or 001, whatever comes
		// before them.
		assertEquals(Arrays.asList("30000000003", "003", "6"), Arrays.asList(PayMgr.ydcode, PayMgr.ltcode, PayMgr.price));
		PayMgr.pay("goods_001", 1, 12, 5);
		assertEquals(Arrays.asList("30000000001", "001", "2"), Arrays.asList(PayMgr.ydcode, PayMgr.ltcode, PayMgr.price));
	}

	@Test
	public void unicomResultsMapToLuaResults() throws Exception {
		start("460011234567890");
		// The handle is set directly, so the listener is driven without any pay call.
		PayMgr.luaPayCallbackFunction = 13;
		// Pairs of listener flag and expected Lua result: 1 gives 0, 2 gives 1, 3 gives 2, and an
		// unknown flag such as 9 gives 1.
		int[][] mapping = {{1, 0}, {2, 1}, {3, 2}, {9, 1}};
		for (int[] m : mapping) {
			PayMgr.offLineListener.PayResult("002", m[0], 0, "");
			assertEquals("flag " + m[0], m[1], luaJson(13).getInt("result"));
		}
	}

	@Test
	public void noOperatorOrUnknownCarrierFallsBackToThirdPay() throws Exception {
		String[] imsis = {null, "310261234567890"};
		for (int i = 0; i < imsis.length; i++) {
			start(imsis[i]);
			PayMgr.pay("goods_001", 7, 14 + i, PayMgr.getOperator());
			assertEquals(1, luaJson(14 + i).getInt("result"));
			// Each fallback shows one toast, so the count grows by one per row.
			assertEquals(i + 1, ShadowToast.shownToastCount());
		}
		assertEquals("没有可用支付方式！", ShadowToast.getTextOfLatestToast());
	}
}
