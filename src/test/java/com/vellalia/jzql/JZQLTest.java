/*
 * Each test launches the game through GameTest.start with a chosen IMSI and checks what PayMgr,
 * LuaOpInf or the bridge log show. Handles set on static LuaOpInf fields outlive a test unless
 * reset, so a test that sets one clears it at the end.
 */
package com.vellalia.jzql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

public class JZQLTest extends GameTest {

	@Test
	public void launcherOpensGameAndFinishes() {
		AppStart start = Robolectric.buildActivity(AppStart.class).setup().get();
		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(JZQL.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
	}

	@Test
	public void gameStartJoinsLuaOpInfAndPayMgr() throws Exception {
		JZQL game = start("460011234567890");
		assertSame(game, LuaOpInf.s_instance);
		assertEquals(1, PayMgr.isPayInit());
		assertEquals("460011234567890", PayMgr.getImsi());
		assertEquals("89860012345678901234", PayMgr.getImei());
		assertEquals(2, PayMgr.getOperator());
		assertEquals(2, PayMgr.getProvidersType(game));
	}

	@Test
	public void operatorCodesAndProviderTypesFollowImsi() throws Exception {
		// Rows are IMSI, expected getOperator() and expected getProvidersType(); an empty IMSI
		// gives 0 and 0, while no IMSI at all (null) gives operator 99 with type 0.
		Object[][] cases = {
			{"460001234567890", 5, 1}, {"460201234567890", 5, 1},
			{"460061234567890", 2, 2}, {"460111234567890", 4, 3},
			{"460991234567890", 0, 3}, {"460981234567890", 0, 1},
			{"310261234567890", 0, 0}, {"", 0, 0}, {null, 99, 0}};
		for (Object[] c : cases) {
			JZQL game = start((String) c[0]);
			assertEquals(Arrays.toString(c), c[1], PayMgr.getOperator());
			assertEquals(Arrays.toString(c), c[2], PayMgr.getProvidersType(game));
		}
	}

	@Test
	public void connectionChangesReachLuaAndKeepHandle() throws Exception {
		JZQL game = start(null);
		LuaOpInf.onConnectionChange(5);
		ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (boolean connected : new boolean[] {true, false}) {
			shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null,
					ConnectivityManager.TYPE_WIFI, 0, true,
					connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
			RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			// Idles the looper so each broadcast is received, and its state read, before the next
			// network state replaces it.
			lua();
		}
		// lua() returns every call of the test, so both states show, each sent to handle 5, which
		// was never released.
		assertEquals(Arrays.asList("call 5 1", "call 5 0"), lua());
		// Clears the static handle so later broadcasts are not sent to Lua.
		LuaOpInf.connectionChangeLuaFun = 0;
	}

	@Test
	public void exitGameCallsLuaOnceAndFinishes() throws Exception {
		JZQL game = start(null);
		LuaOpInf.exitGame(9);
		// Exactly one call with "1", then the release, and no other Lua traffic.
		assertEquals(Arrays.asList("call 9 1", "release 9"), lua());
		assertTrue(game.isFinishing());
	}
}
