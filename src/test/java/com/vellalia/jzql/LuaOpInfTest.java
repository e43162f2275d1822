/*
 * Tests the Lua-facing calls of LuaOpInf on a started game: answers sent through a handle are read
 * from the bridge log with luaJson, and each handle is expected to be released after its call. The
 * HTTP test runs a real local server and polls the log until the release appears.
 */
package com.vellalia.jzql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

public class LuaOpInfTest extends GameTest {

	@Test
	public void channelIdIsTheCidAsset() throws Exception {
		start(null);
		assertEquals("1001", LuaOpInf.getChannelId());
	}

	@Test
	public void appInfoCarriesManifestChannelAndSkipMovie() throws Exception {
		start(null);
		LuaOpInf.getAppInfo(3);
		JSONObject info = luaJson(3);
		assertEquals("com.vellalia.jzql", info.getString("packageName"));
		assertEquals("1.0", info.getString("versionName"));
		assertEquals(1, info.getInt("versionCode"));
		assertEquals("1001", info.getString("channelId"));
		// skipMovie is sent as a string, "0" until setSkipMovie changes it, and no dservice key is
		// expected.
		assertEquals("0", info.getString("skipMovie"));
		assertFalse(info.has("dservice"));
		assertTrue(lua().contains("release 3"));

		LuaOpInf.setSkipMovie("1");
		LuaOpInf.getAppInfo(4);
		assertEquals("1", luaJson(4).getString("skipMovie"));
	}

	@Test
	public void availableBlockChecksTheChosenStorage() throws Exception {
		start(null);
		// Registered as total, free and available blocks at ShadowStatFs's 4096-byte block size:
		// external storage has 10 available blocks (40960 bytes), data 20 (81920 bytes), root
		// none.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
		ShadowStatFs.registerStats(Environment.getRootDirectory(), 100, 0, 0);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 20, 20);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The second argument picks the storage: 1 checks external storage, so 40960 bytes fit and
		// 40961 do not; 0 checks the data directory, where 81920 bytes fit.
		assertEquals(1, LuaOpInf.checkAvailableBlock(10 * 4096, 1));
		assertEquals(0, LuaOpInf.checkAvailableBlock(10 * 4096 + 1, 1));
		assertEquals(1, LuaOpInf.checkAvailableBlock(20 * 4096, 0));
		assertEquals(0, LuaOpInf.checkAvailableBlock(20 * 4096 + 1, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		// With external storage removed, type 1 answers 0 even for one byte.
		assertEquals(0, LuaOpInf.checkAvailableBlock(1, 1));
	}

	@Test
	public void gamePauseTellsLuaNothing() throws Exception {
		start(null);
		LuaOpInf.gamePause();
		assertTrue(lua().isEmpty());
	}

	@Test
	public void openLinkViewsTheUrl() throws Exception {
		JZQL game = start(null);
		LuaOpInf.openLink("http://127.0.0.1/news");
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("http://127.0.0.1/news", intent.getDataString());
	}

	@Test
	public void imsiIsStoredAndAnEmptyOneFallsBackToIt() throws Exception {
		start("460001234567890");
		LuaOpInf.getImsi(6);
		JSONObject sent = luaJson(6);
		assertEquals("460001234567890", sent.getString("imsi"));
		assertEquals("89860012345678901234", sent.getString("imei"));
		assertEquals(5, sent.getInt("operator"));

		// start() has just cleared PayMgr's static imsi, yet the earlier IMSI is still expected
		// back, while the operator shows the missing SIM as 99.
		start(null);
		LuaOpInf.getImsi(7);
		JSONObject fallback = luaJson(7);
		assertEquals("460001234567890", fallback.getString("imsi"));
		assertEquals(99, fallback.getInt("operator"));
	}

	@Test
	public void clipboardTextReachesLuaAndEmptyGivesEmpty() throws Exception {
		JZQL game = start(null);
		LuaOpInf.copyFromClipboard(8);
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newPlainText("code", "GIFT2026"));
		LuaOpInf.copyFromClipboard(9);
		// An empty clipboard gives the empty string (note "call 8 " with its trailing space), and
		// each handle is released after its one call.
		assertEquals(Arrays.asList("call 8 ", "release 8", "call 9 GIFT2026", "release 9"), lua());
	}

	@Test
	public void httpPostSendsWellFormedPairsAndReleasesHandle() throws Exception {
		start(null);
		// A one-slot array, so the server lambda can hand the body back to the test.
		final String[] body = new String[1];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			body[0] = out.toString("UTF-8");
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		server.start();
		int port = server.getAddress().getPort();
		try {
			// Pairs are split on ';' and fields on ','; only pairs with exactly two fields are
			// expected to be sent, so "b" and "c,2,3" are dropped and the body is a=1&d=4.
			LuaOpInf.doHttpPost("http://127.0.0.1:" + port + "/", "a,1;b;c,2,3;d,4", 10);
			awaitLua("release 10");
		} finally {
			server.stop(0);
		}
		assertEquals("a=1&d=4", body[0]);

		// Posted after the server stopped, so the request fails; the handle is still expected to
		// be released.
		LuaOpInf.doHttpPost("http://127.0.0.1:" + port + "/", "a,1", 11);
		awaitLua("release 11");
	}

	private static void awaitLua(String call) throws InterruptedException {
		// Fails with an assertion after 20 seconds, checking the log every 20 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!lua().contains(call)) {
			assertTrue("no " + call, System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
