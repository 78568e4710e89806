/*
 * Converts org.json trees into plain Java collections by recursion. toMap and toList walk their
 * entries and hand each value to fromJson, which descends into nested objects and arrays.
 */
package com.priviria.android.utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns JSON into maps and lists: objects become maps in their key order, arrays become lists,
 * and strings, numbers and booleans stay as they are.
 */
public class JsonHelper {

	public static Map<String, Object> getMap(JSONObject obj, String key) throws JSONException {
		// getJSONObject throws JSONException when the key is missing or its value is not an
		// object.
		return toMap(obj.getJSONObject(key));
	}

	public static Map<String, Object> toMap(JSONObject obj) throws JSONException {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		Iterator<String> keys = obj.keys();
		while (keys.hasNext()) {
			String key = keys.next();
			map.put(key, fromJson(obj.get(key)));
		}
		return map;
	}

	public static List toList(JSONArray array) throws JSONException {
		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < array.length(); i++) {
			list.add(fromJson(array.get(i)));
		}
		return list;
	}

	private static Object fromJson(Object json) throws JSONException {
		// JSON null is a sentinel object, compared by identity and turned into Java null, so
		// {"a":null} gives a map holding key a with value null.
		if (json == JSONObject.NULL) {
			return null;
		} else if (json instanceof JSONObject) {
			return toMap((JSONObject) json);
		} else if (json instanceof JSONArray) {
			return toList((JSONArray) json);
		}
		return json;
	}
}
