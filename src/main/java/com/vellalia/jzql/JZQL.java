/*
 * Runs the game as a Cocos2d-x activity: creating it publishes it as LuaOpInf.s_instance, builds a
 * PayMgr on it and registers a connectivity receiver, which onDestroy unregisters. The receiver
 * and onExit reach Lua only through runOnGLThread, so this class calls Lua only on the GL thread.
 */
package com.vellalia.jzql;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * The game's activity: joins LuaOpInf and PayMgr to it and tells Lua of connectivity changes.
 */
public class JZQL extends Cocos2dxActivity {

	// Calls the Lua function set by LuaOpInf.onConnectionChange with "1" (connected) or "0";
	// the handle is kept for every later change.
	private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Copied to a final local so the posted call uses the handle read when the broadcast
			// arrived, even if the field changes before it runs; 0 means Lua has set no handle.
			final int luaFun = LuaOpInf.connectionChangeLuaFun;
			if (luaFun == 0)
			{
				return;
			}
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// No active network (null) counts as disconnected, "0".
			final String state = (info != null && info.isConnected()) ? "1" : "0";
			runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaFun, state);
				}
			});
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LuaOpInf.s_instance = this;
		new PayMgr(this);
		registerReceiver(connectionReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(connectionReceiver);
		super.onDestroy();
	}

	//退出游戏: Lua is told "1" once, then the activity ends
	public void onExit(final int luaCallback)
	{
		runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallback, "1");
				// Released after the call, so the handle is still valid while it is used.
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallback);
				finish();
			}
		});
	}
}
