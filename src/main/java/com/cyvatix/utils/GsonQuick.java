/*
 * Thin static wrappers around one shared Gson instance that turn JSON into objects, turn objects
 * into JSON, and read a single top-level field.
 */
package com.cyvatix.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

/**
 * Gson的简单封装
 */
public class GsonQuick {
	private static final Gson gson = new Gson();

	/**
	 * json转对象，json不合法时抛出异常
	 */
	public static <T> T toObject(String json, Class<T> cls) throws Exception {
		return gson.fromJson(json, cls);
	}

	public static Object fromJsontoBean(String json, Class<?> cls) {
		return gson.fromJson(json, cls);
	}

	public static String toJsonFromBean(Object bean) {
		return gson.toJson(bean);
	}

	/**
	 * 取json对象中key的值: 基本类型取其文本，对象或数组取其json；没有该key时为null
	 */
	public static String getString(String json, String key) {
		// Parses the whole text on each call, and the top level must be a JSON object. For
		// {"a":1,"b":{"c":2}}, key a gives "1" and key b gives {"c":2}.
		JsonElement e = new JsonParser().parse(json).getAsJsonObject().get(key);
		if (e == null || e.isJsonNull()) {
			return null;
		}
		return e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}
}
