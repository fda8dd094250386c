/*
 * Turns nested maps, collections and plain values into JSON text by wrapping them recursively into
 * org.json objects and printing the result.
 */
package com.bs.sepay.tools;

import java.util.Collection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**把Map/List转为JSON字符串*/
public class JSONHelper {

	public static String toJSON(Object obj) {
		Object json = wrap(obj);
		// A bare string would print without quotes, so it is quoted. For example, toJSON("a")
		// gives "a" with quotes, and toJSON(null) gives null.
		return json instanceof String ? JSONObject.quote((String) json) : String.valueOf(json);
	}

	//null写为JSON的null
	private static Object wrap(Object obj) {
		if (obj == null) {
			return JSONObject.NULL;
		}
		if (obj instanceof Map) {
			JSONObject json = new JSONObject();
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) obj).entrySet()) {
				try {
					// Keys go through String.valueOf, so a null key becomes "null".
					json.put(String.valueOf(entry.getKey()), wrap(entry.getValue()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return json;
		}
		if (obj instanceof Collection) {
			JSONArray array = new JSONArray();
			for (Object item : (Collection<?>) obj) {
				array.put(wrap(item));
			}
			return array;
		}
		Object json = JSONObject.wrap(obj);
		return json == null ? JSONObject.NULL : json;
	}
}
