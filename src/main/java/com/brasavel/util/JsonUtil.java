/*
 * Parses JSON into any given Type, generic ones included, through one shared Gson instance.
 */
package com.brasavel.util;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonUtil {

	private static final Gson gson = new Gson();

	public static <T> T toBean(String json, Type type) {
		return gson.fromJson(json, type);
	}

}
