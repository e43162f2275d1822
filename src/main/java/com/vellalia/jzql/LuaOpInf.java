/*
 * Static entry points that Lua scripts call through the Cocos2d-x Lua/Java bridge, all working
 * through the JZQL activity in s_instance, which must be set before any of them runs. Query
 * methods gather device, package, storage, telephony or clipboard data, serialize it with
 * AUtils.map2Json, pass the string to an integer Lua function handle and then release that handle,
 * so each handle is used once. Work that reaches Lua is posted with runOnGLThread, and clipboard
 * access first goes through the UI thread. Preferences live in the "gameConf" file, which
 * setSkipMovie, getAppInfo and getImsi share.
 */
package com.vellalia.jzql;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class LuaOpInf {

	
	public static JZQL s_instance = null;
	public static String TAG = "LuaOpInf";
	/**
	 * Lua function handle for connectivity changes; it stays 0 until onConnectionChange stores
	 * one.
	 */
	public static int connectionChangeLuaFun = 0;
	
	/**
	 * Reads the "cid" asset line by line and joins the lines with no separator, so lines "ab" and
	 * "c" become "abc". Any failure, such as a missing asset or a null s_instance, leaves the
	 * result "unknown".
	 */
	public static String getChannelId()
	{
		String cid = "unknown";
		
		try
		 {
			 InputStream in = s_instance.getAssets().open("cid");
			 
			 if (in != null) 
			 { 
				StringBuilder sb = new StringBuilder(); 
				BufferedReader reader=new BufferedReader(new InputStreamReader(in)); 
				while(reader.ready())
				{ 
					sb.append(reader.readLine()); 
				} 
				
				reader.close(); 
				
				cid = sb.toString();
				
	        }
		 }catch(Exception e){

		 
		 }
		
		return cid;
	}
	
	//获取应用信息
	public static void getAppInfo(final int luaCallbackFunction)
	{
		s_instance.runOnGLThread(new Runnable() {
			
			@Override
			public void run() 
			{
				HashMap<String, Object> data = new HashMap<String, Object>();
				//SD CARD 
				boolean haveSdcard = true;
				String sdcardPath = "";
				// Without mounted external storage only hasSDCard=false is sent and basePath is
				// left out, so Lua must check hasSDCard before using basePath.
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					haveSdcard = false;
					data.put("hasSDCard", haveSdcard);
				}
				else {
					sdcardPath = Environment.getExternalStorageDirectory()
							.getAbsolutePath();
					// Adds a trailing separator so Lua can append file names straight to the path.
					sdcardPath = sdcardPath + File.separator;
					data.put("hasSDCard", haveSdcard);
					data.put("basePath", sdcardPath);
				}
				
				// All keys from here on share one try block. An exception at any step, such as a
				// null metaData bundle when the manifest declares no meta-data, skips every later
				// key, but the JSON is still sent.
				try {
					PackageInfo pkgInfo = s_instance.getPackageManager().getPackageInfo(s_instance.getPackageName(), PackageManager.GET_META_DATA);
					data.put("versionCode", pkgInfo.versionCode);
					data.put("packageName", pkgInfo.packageName);
					data.put("versionName", pkgInfo.versionName);
					data.put("appID", "YOUR_APP_ID");
					
					String apkFilePath = s_instance.getApplicationInfo().sourceDir;
					data.put("apkPath", apkFilePath);
					
					ApplicationInfo appInfo = s_instance.getBaseContext()
		                    .getPackageManager()
		                    .getApplicationInfo(s_instance.getBaseContext().getPackageName(),
		                            PackageManager.GET_META_DATA);
		            
		            // getBoolean gives false when "dservice" is absent, so the key is only added
		            // when the flag is true.
		            boolean showDes =  appInfo.metaData.getBoolean("dservice");
		            if (showDes)
		            {
		            	data.put("dservice", "1");
		            }
		            String qd = getChannelId();
		            data.put("channelId", qd);
		            
		            SharedPreferences gameConf = s_instance.getSharedPreferences("gameConf", 0);
		            // Defaults to "0" until setSkipMovie has written a value.
		            String skipMovie = gameConf.getString("skipMovie", "0");
		            data.put("skipMovie", skipMovie);
		            
					data.put("brand", Build.BRAND);
					data.put("model", Build.MODEL);
					data.put("systemVersion", Build.VERSION.RELEASE);
					
				} catch (Exception e) {
					e.printStackTrace();
				} 
				
				// Runs even after a caught exception, so the callback fires once and is then
				// released.
				String jsonStr = AUtils.map2Json(data);
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, jsonStr);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
			}
		});
	}
	
	//设置skipmovie
	public static void setSkipMovie(String movieState)
	{
		// commit writes synchronously, so a getAppInfo issued afterwards reads the new value.
		SharedPreferences gameConf = s_instance.getSharedPreferences("gameConf", 0);
		gameConf.edit().putString("skipMovie", movieState).commit();
		
	}
	
	//返回可用空间是否大于传入的空间, 返回 1 是, 0 否
	public static int checkAvailableBlock(int requireBlock, int storageType)
	{
		int ret = 0;
		long allBlock;

		if (storageType == 1) 
		{
			allBlock = readSDCard();
		} 
		else 
		{
			allBlock = readSystem();
		}

		if (allBlock >= requireBlock) 
		{
			ret = 1;
		}
		return ret;
	}
	
	/**
	 * Both factors are widened to long before multiplying, so large volumes do not overflow int.
	 */
	public static long readSDCard() 
	{
		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) 
		{
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			return availCount * blockSize;
		} 
		else 
		{
			return 0;
		}
	}

	/**
	 * Same computation for the internal data partition, which needs no mounted-state check.
	 */
	public static long readSystem() 
	{
		File dataDir = Environment.getDataDirectory();
		StatFs sf = new StatFs(dataDir.getPath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		return availCount * blockSize;
	}
	
	//保存网络状态变化的回调
	public static void onConnectionChange(int luaCallbackFun)
	{
		// Only stores the handle; JZQL's connectivity receiver calls it on each change and never
		// releases it.
		connectionChangeLuaFun = luaCallbackFun;
	}
	public static void gamePause()
	{
	}
	
	/**
	 * Hands the URL to an app registered for ACTION_VIEW; if none exists, startActivity throws
	 * ActivityNotFoundException to the caller.
	 */
	public static void openLink(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		s_instance.startActivity(intent);
	}
	
	//取得imsi、imei和运营商
	public static void getImsi(final int luaCallbackFunction)
	{
		s_instance.runOnGLThread(new Runnable() {
			@Override
			public void run() 
			{
				HashMap<String, Object> data = new HashMap<String, Object>();
				
				String imsi = PayMgr.getImsi();
				String imei = PayMgr.getImei();
				
				SharedPreferences gameConf = s_instance.getSharedPreferences("gameConf", 0);
				// An empty IMSI from PayMgr, which returns "" for null, falls back to the last
				// stored one. A non-empty one refreshes the stored copy, so the value survives
				// later lookups that yield nothing.
				if ("".equals(imsi))
				{
					imsi = gameConf.getString("imsi", "");
				}
				else
				{
					gameConf.edit().putString("imsi", imsi).commit();
				}
				
				data.put("imsi", imsi);
				data.put("imei", imei);
				data.put("operator", PayMgr.getOperator());
				
				String jsonStr = AUtils.map2Json(data);

				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackFunction, jsonStr);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
			}
		});
	}
	
	
	//http post
	public static void doHttpPost(String url, String httpParams, final int luaCallbackFun){
        AsyncHttpClient client = new AsyncHttpClient();
        // Both outcomes only release the Lua handle; the response content is not passed to Lua.
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler(){
            @Override
            public void onFailure(Throwable error, String content) {
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFun);
            }

            @Override
            public void onSuccess(String content) 
            {
        		Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFun);
            }
        };
        
        RequestParams params = new RequestParams();
        // Parameters come as "key,value" pairs joined by ";". Entries that do not split into
        // exactly two parts are skipped, so "a,1;b;c,2,3" yields only a=1.
        if (!"".equals(httpParams))
        {
	        String[] pairs = httpParams.split(";");
	        for (int i = 0; i < pairs.length; i++)
	        {
	        	String[] pair = pairs[i].split(",");
	        	if (pair.length == 2)
	        	{
	        		params.put(pair[0], pair[1]);
	        	}
	        }
        }
        
        // Timeout in milliseconds.
        client.setTimeout(5000);
        client.post(url, params, handler);
    }
	
	//退出游戏
	public static void exitGame(int luaCallback)
	{
		// Exit handling and the callback handle are both delegated to the activity's onExit.
		s_instance.onExit(luaCallback);
	}
	
	// 剪贴板
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void copyFromClipboard(final int luaCallback) 
	{
		// The clipboard is read on the UI thread, and the result is then posted to the GL thread,
		// where Lua calls are made.
		s_instance.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				String result = "";
				try {
					// Before Honeycomb only the android.text clipboard exists; from Honeycomb on,
					// the first item of the primary clip is read.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) 
					{
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager) 
								s_instance.getSystemService(Context.CLIPBOARD_SERVICE);
						result = clipboard.getText().toString();
					} 
					else 
					{
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) 
								s_instance.getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData data = clipboard.getPrimaryClip();
						// An empty clipboard leaves result "". An item whose getText is null
						// throws a NullPointerException, which is caught below and also leaves "".
						if (data != null)
						{
							ClipData.Item item = data.getItemAt(0);
							result = item.getText().toString();
						}
					}
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				// Copied into a final local so the inner Runnable can capture it.
				final String text = result;
				s_instance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallback,text);
						Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallback);
					}
				});
			}
		});
	}
	
	
}
