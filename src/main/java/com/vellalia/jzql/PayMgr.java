/*
 * Carrier billing front end. The constructor runs once with the Cocos2d-x activity: it caches
 * telephony identifiers, derives an operator code and loads the item table from the "pdat" asset.
 * pay looks up the item's billing codes and stores the request's Lua handle, id and random number
 * in static fields. On the UI thread it then routes by IMSI prefix to one of three billing SDKs
 * (GameInterface, dcLoader Utils, EgamePay) or to ThirdPay. Every listener funnels into callBack,
 * which reports 0 for success, 1 for failure or 2 for cancel to Lua on the GL thread.
 */
package com.vellalia.jzql;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;
import cn.egame.terminal.paysdk.EgamePay;
import cn.egame.terminal.paysdk.EgamePayListener;
import cn.google.app.OkInterface;

import com.unicom.dcLoader.Utils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class PayMgr {

	private static String imei = null;
	private static String imsi = null;
	/**
	 * Operator code on getOperatorByImsi's scale (5, 2, 4, 0, 99). It is 5 until the constructor
	 * runs, and callBack and LuaOpInf.getImsi send it to Lua.
	 */
	private static int operator = 5;
	/**
	 * Becomes 1 when the constructor finishes; isPayInit reports it.
	 */
	private static int init_ = 0;
	
	/**
	 * State of the payment in flight. pay writes it and callBack reads it when callBack's Runnable
	 * runs, so a second pay before the first result overwrites what the first reports.
	 */
	static String payCode;		//计费点
	static int luaPayCallbackFunction = 0;
	
	static int randNum = 0;
	
	/**
	 * Raw ";"-separated lists from the pay config; entry i of each list belongs to the same item.
	 */
	private static String payId;
	private static String goodsName;
	private static String prices;
	private static String ydPaycode;
	private static String ltPaycode;
	private static String guPrices;
	/**
	 * Fields of the item last matched by getPayCode. They keep the previous item's values when no
	 * id matches.
	 */
	protected static String price;
	protected static String name;
	protected static String ydcode;
	protected static String ltcode;
	protected static String guprice;
	
	/**
	 * Maps the dcLoader result flag to callBack codes: 1 to 0, 2 to 1, 3 to 2, and anything else
	 * to 1.
	 */
	static Utils.UnipayPayResultListener offLineListener = new Utils.UnipayPayResultListener() {
		@Override
		public void PayResult(String payCode, int flag, int flag2, String error) {
			switch (flag) {
			case 1:
				//购买成功
				callBack(0);
				break;
			case 2:
				//购买失败
				System.out.println("----------------------UnipayPayResultListener------------fail");
				callBack(1);
				break;
			case 3:
				callBack(2);
				break;
			default:
				callBack(1);
				break;
			}
		}
	};


	public PayMgr(Cocos2dxActivity activity) {
		PayMgr.activity = activity;
		// The first getImsi call fills the IMSI cache, and the next line reuses it without another
		// telephony query.
		operator =getOperatorByImsi(getImsi(activity));
		imsi = getImsi(activity);
		imei = getImei(activity);
		getPayConf();
		init_ = 1;
	}
	
	private void getPayConf(){
		try {
			InputStream in = activity.getAssets().open("pdat");
			if (in != null) {
				StringBuilder sb = new StringBuilder();
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(in));
				while (reader.ready()) {
					sb.append(reader.readLine());
				}
				reader.close();
				// The first six characters of the asset are dropped before JSON parsing. A shorter
				// file or a missing key throws, is caught, and leaves the lists null, while
				// getPayCode requires them to be set.
				String data =sb.toString().substring(6);
				JSONObject jo = new JSONObject(data);
				payId = jo.getString("payId");
				goodsName = jo.getString("goodsName");
				guPrices = jo.getString("guPrices");
				ydPaycode = jo.getString("ydPaycode");
				ltPaycode = jo.getString("ltPaycode");
				prices = jo.getString("price");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses the first entry i whose id is a suffix of the requested id. With payId "1;2;12" and id
	 * "item12", "1" fails and "2" matches, so index 1 is used rather than 2. Every other list
	 * needs at least i+1 entries.
	 */
	private static void getPayCode(String id){
		
		String[] t_ids = payId.split(";");
		String[] t_names = goodsName.split(";");
		String[] t_prices = prices.split(";");
		String[] t_ydcode = ydPaycode.split(";");
		String[] t_ltcode = ltPaycode.split(";");
		String[] t_guprice = guPrices.split(";");
		
		for(int i=0;i<t_ids.length;i++){
			if(id.endsWith(t_ids[i])){
				name = t_names[i];
				price = t_prices[i];
				ydcode = t_ydcode[i];
				ltcode = t_ltcode[i];
				guprice = t_guprice[i];
				break;
			}
		}
		System.out.println(name+":"+price);
		
	}

	/**
	 * Set by the constructor; every static method posts through it, so the constructor must run
	 * first.
	 */
	static Cocos2dxActivity activity;
	/**
	 * 支付
	 * 
	 * @param payType 		计费点 
	 * @param payCallBack 	支付回调
	 */
	public static void pay(String payType, int randNum, int payCallBack,int operator) {
		// The item lookup happens on the caller's thread, before any state is stored.
		getPayCode(payType);
		PayMgr.payCode = payType;
		PayMgr.randNum = randNum;
		PayMgr.luaPayCallbackFunction = payCallBack;
		final int type = operator;
		activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// 99 routes to ThirdPay, which always reports failure; any other value goes
				// through carrier detection in UnionPay.
				if(type == 99)
					ThirdPay();
				else
					UnionPay();
				
			}
		});
		
	}
	
	/**
	 * 第三方支付
	 */
	public static void ThirdPay(){
		
		ShowTips("没有可用支付方式！");
		callBack(1);
	
	}
	
	
	/**
	 * 按运营商支付
	 */
	public static void UnionPay(){
		
		try {
			// Taken from the cached IMSI: 1, 2 or 3, or 0 when unknown.
			int type = getProvidersType(activity);
			boolean isacmgame = true;
			if(type !=1)
				isacmgame = false;
			// Only carrier 1 sets the flag true. The billing dispatch lives in the Runnable passed
			// to checkSecurity.
			OkInterface.checkSecurity(activity,isacmgame,new Runnable() {
				@Override
				public void run() {
					
					if(1 == type){						
						// Carrier 1 bills with the item's ydcode. SDK result 1 maps to 0, 2 maps
						// to 1, anything else maps to cancel 2, and a toast shows the outcome.
						GameInterface.doBilling(activity, 2, ydcode
								, null, new GameInterface.IPayCallback() {							
							public void onResult(int resultCode, String billingIndex, Object obj) {
								String result = "";
								switch (resultCode) 
								{
								case 1:
									result = "购买：[" + billingIndex + "] 成功！";
									callBack(0);
									break;
								case 2:
									result = "购买：[" + billingIndex + "] 失败！";
									callBack(1);
									break;
								default:
									result = "取消购买！";
									callBack(2);
									break;
								}
								
								ShowTips(result);
							}
						});
					} else if (2 == type) {//联通
						// Carrier 2 bills with ltcode and reports through offLineListener.
						Utils.getInstances().pay(activity, ltcode, offLineListener);
					}else if (3 == type) {//电信
					
						HashMap<String, String> payParams = new HashMap<String, String>();
				        // Carrier 3 uses the full request id from payCode as the alias, not a
				        // looked-up code.
				        payParams.put("toolsAlias", payCode);
				        payParams.put("priority", "sms");
				        
				        // 支付
				        EgamePay.pay(activity, payParams, new EgamePayListener() {
				            @Override
				            public void paySuccess(Map<String, String> params) {
				                // 支付成功
				            	callBack(0);
				            }
				            @Override
				            public void payFailed(Map<String, String> params, int errorInt) {
				                // 支付失败
				            	callBack(1);
				            }
				            @Override
				            public void payCancel(Map<String, String> params) {
				                // 取消支付
				            	callBack(2);
				            }
				        });
					}
					else {
						// An unknown carrier (type 0) falls back to ThirdPay, posted to the UI
						// thread.
						activity.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								ThirdPay();
							}
						});
					}

				}
			});
		} catch (Exception e) {
			
			e.printStackTrace();
		}

	}

	/**
	 * Sends {result, operator, payType, randNum} as JSON to the stored Lua handle on the GL thread
	 * and then releases that handle, so each pay should lead to exactly one callBack. The fields
	 * are read when the Runnable runs, not when callBack is called.
	 */
	public static void callBack(final int result) 
	{
		activity.runOnGLThread(new Runnable() {
			
		
			@Override
			public void run() 
			{
				HashMap<String, Object> data = new HashMap<String, Object>();
				
				data.put("result", result);
				data.put("operator", operator);
				data.put("payType", payCode);
				data.put("randNum", randNum);
				String retData = AUtils.map2Json(data);
				
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(PayMgr.luaPayCallbackFunction, retData);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(PayMgr.luaPayCallbackFunction);
			}
		});
	}
	
	
	private static String getImei(Context ctx) {
		// Queried only while the cache is null or blank, so once set it is not re-read. The value
		// stored is the SIM serial number.
		if (imei == null || imei.trim().length() <= 0) {
			TelephonyManager tm = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getSimSerialNumber();
		}

		return imei;
	}

	private static String getImsi(Context ctx) {
		if (imsi == null || imsi.trim().length() <= 0) {
			TelephonyManager tm = (TelephonyManager) ctx
					.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
		}

		return imsi;
	}

	/**
	 * Maps IMSI prefixes to 5, 2 or 4, an unlisted prefix to 0 and a null IMSI to 99. This scale
	 * differs from getProvidersType's 1, 2, 3.
	 */
	private  int getOperatorByImsi(String strImsi) {
		int nOperator = 0;

		if (strImsi != null) {
			if (strImsi.startsWith("46000") || strImsi.startsWith("46002")
					|| strImsi.startsWith("46007")
					|| strImsi.startsWith("46020")) {
				// 中国移动
				nOperator = 5;
			} else if (strImsi.startsWith("46001") || strImsi.startsWith("46006")
					|| strImsi.startsWith("46009")) {
				// 中国联通
				nOperator = 2;
			} else if (strImsi.startsWith("46003") || strImsi.startsWith("46005")
					|| strImsi.startsWith("46011")) {
				// 中国电信
				nOperator = 4;
			} else {
				nOperator = 0;
			}
		} else {
			nOperator = 99;
		}

		return nOperator;
	}
	
	
	/**
	 * @Description: 获得运营商类型，1：移动，2：联通，3：电信
	 * @param context
	 * @return
	 *
	 */
	public static int getProvidersType(Context context) {
		int providersType = 0;
		try {
			// An empty or non-"460" IMSI yields 0. The first five digits pick the carrier:
			// "46001..." gives 2, 46099 gives 3, and any other 460 code defaults to 1. An IMSI too
			// short to take five characters throws inside the try and yields 0.
			if (!TextUtils.isEmpty(imsi)) {
				if (imsi.startsWith("460")) {
					String operator = imsi.substring(0, 5);
					if (!TextUtils.isEmpty(operator)) {
						int operatorCode = Integer.parseInt(operator);
						switch (operatorCode) {
						case 46000:
						case 46002:
						case 46007:
						case 46020:
							providersType = 1;
							break;
						case 46001:
						case 46006:
						case 46009:
							providersType = 2;
							break;
						case 46003:
						case 46005:
						case 46011:
							providersType = 3;
							break;
						case 46099:
							providersType = 3;
							break;
						default:
							providersType = 1;
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return providersType;
	}
	
	
	
	public static int getOperator()
	{
		return operator;
	}
	
	/**
	 * Returns "" instead of null so callers can compare strings without a null check.
	 */
	public static String getImsi()
	{
		if (imsi == null)
		{
			return "";
		}
		return imsi;
	}
	
	public static String getImei()
	{
		if (imei == null)
		{
			return "";
		}
		return imei;
	}
	
	public static int isPayInit()
	{
		return init_;
	}
	
	/**
	 * Posts the toast to the UI thread so SDK callbacks on any thread can call it.
	 */
	public static void ShowTips(final String result)
	{
		activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(activity, result, Toast.LENGTH_LONG).show();
			}
		});
		
	}
}
