package com.sina.weibo.sdk.net;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for the Weibo SDK's request parameters (a sign-in service). */
public class WeiboParameters {
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public void put(String key, String value) {
		values.put(key, value);
	}

	public String get(String key) {
		return values.get(key);
	}
}
