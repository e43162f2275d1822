/*
 * Base for the Robolectric tests: start() launches a fresh JZQL on a faked SIM, and the bridge
 * stub's log entries, read by lua() and parsed by luaJson(), stand for what Lua received.
 * ShadowLog keeps every entry of the current test, so both helpers see all calls so far, not only
 * the new ones.
 */
package com.vellalia.jzql;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Starts the game as Android would and reads what reaches the Lua bridge. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {

	/** Starts JZQL on a device whose SIM has this IMSI (null: none); PayMgr caches the last one. */
	static JZQL start(String imsi) throws Exception {
		// Clearing PayMgr's static imsi and imei by reflection makes each start read the faked SIM
		// again.
		for (String name : new String[] {"imsi", "imei"}) {
			Field field = PayMgr.class.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, null);
		}
		Context context = RuntimeEnvironment.getApplication();
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSubscriberId(imsi);
		// The tests expect PayMgr.getImei() to give this SIM serial.
		shadowOf(tm).setSimSerialNumber("89860012345678901234");
		return Robolectric.buildActivity(JZQL.class).setup().get();
	}

	/** Runs what waits on the main (GL) thread, then returns the bridge's log. */
	static List<String> lua() {
		shadowOf(Looper.getMainLooper()).idle();
		List<String> calls = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
			calls.add(item.msg);
		}
		return calls;
	}

	/** The JSON that Lua function luaFun last received. */
	static JSONObject luaJson(int luaFun) throws Exception {
		String json = null;
		for (String call : lua()) {
			// The trailing space keeps handle 1 from matching "call 13 ..."; when several calls
			// match, the last one wins.
			if (call.startsWith("call " + luaFun + " ")) {
				json = call.substring(("call " + luaFun + " ").length());
			}
		}
		return new JSONObject(json);
	}
}
