/*
 * Turns a string-keyed map into the text of a JSON object.
 */
package com.vellalia.jzql;

import java.util.Map;

import org.json.JSONObject;

public class AUtils {

	//map转json字符串
	public static String map2Json(Map<String, Object> map)
	{
		return new JSONObject(map).toString();
	}
}
