/*
 * Wraps one shared Gson with HTML escaping turned off; fromJson returns null for malformed JSON,
 * and toJson returns null on any exception.
 */
package com.torderix.kr.car.utils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class JsonUtils {

	final static GsonBuilder gsonBuilder;
	static {
		gsonBuilder = new GsonBuilder();
		gsonBuilder.disableHtmlEscaping();
	}
	/**
	 * Static initializers run in textual order, so the builder is configured before this create
	 * call.
	 */
	final static Gson gson = gsonBuilder.create();

	public static <T> T fromJson(String json, Class<T> classOfT) {
		T result = null;
		try {
			result = gson.fromJson(json, classOfT);
		} catch (JsonSyntaxException e) {
			ThrowableExtension.printStackTrace(e);
		}
		return result;
	}

	public static String toJson(Object obj) {
		String json = null;
		try {
			json = gson.toJson(obj);
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		}

		return json;
	}

}
