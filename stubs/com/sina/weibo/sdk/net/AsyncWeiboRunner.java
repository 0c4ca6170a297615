package com.sina.weibo.sdk.net;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.exception.WeiboException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Weibo API (a sign-in service): answers requests on a background thread and
 * hands the answer to the listener on the main thread, from the accounts it holds (uid, token,
 * users/show JSON), which a run adds with addAccount.
 */
public class AsyncWeiboRunner {
	private static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> users = new ConcurrentHashMap<String, String>();

	public static void addAccount(String uid, String token, String userJson) {
		tokens.put(uid, token);
		users.put(uid, userJson);
	}

	/**
	 * Never opens a connection. Answers come only from accounts given to addAccount, unlike the
	 * Weibo SDK, which sends the request to the Weibo API.
	 */
	public static void requestAsync(final String url, final WeiboParameters params, final String httpMethod,
			final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String answer = answer(url, params, httpMethod);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (answer != null) {
							listener.onComplete(answer);
						} else {
							listener.onWeiboException(new WeiboException("refused: " + httpMethod + " " + url));
						}
					}
				});
			}
		}).start();
	}

	private static String answer(String url, WeiboParameters params, String httpMethod) {
		String token = params.get("access_token");
		if (url.endsWith("/2/users/show.json") && "GET".equals(httpMethod)) {
			String uid = params.get("uid");
			return uid != null && token != null && token.equals(tokens.get(uid)) ? users.get(uid) : null;
		}
		if (url.endsWith("/oauth2/revokeoauth2") && "POST".equals(httpMethod)) {
			for (Map.Entry<String, String> entry : tokens.entrySet()) {
				if (entry.getValue().equals(token)) {
					tokens.remove(entry.getKey());
					return "{\"result\":\"true\"}";
				}
			}
		}
		return null;
	}
}
