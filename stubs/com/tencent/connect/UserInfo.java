package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the QQ user-info API (a sign-in service): answers on a background thread, handed
 * to the listener on the main thread, from the accounts it holds (openid, token, user-info JSON),
 * which a run adds with addAccount.
 */
public class UserInfo {
	private static final Map<String, String[]> accounts = new ConcurrentHashMap<String, String[]>();

	private final QQToken token;

	public static void addAccount(String openId, String accessToken, String userInfoJson) {
		accounts.put(openId, new String[] { accessToken, userInfoJson });
	}

	public UserInfo(Context ctx, QQToken token) {
		this.token = token;
	}

	/**
	 * Sends no request. The answer comes only from accounts given to addAccount, unlike the QQ
	 * SDK, which fetches the user info from Tencent's service.
	 */
	public void getUserInfo(final IUiListener listener) {
		final String openId = token.getOpenId();
		final String accessToken = token.getAccessToken();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String[] account = openId == null ? null : accounts.get(openId);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						try {
							if (account == null || !account[0].equals(accessToken) || !token.isSessionValid()) {
								listener.onError(new UiError(100030, "no session for openid " + openId, null));
							} else {
								listener.onComplete(new JSONObject(account[1]));
							}
						} catch (Exception e) {
							listener.onError(new UiError(-4, e.getMessage(), null));
						}
					}
				});
			}
		}).start();
	}
}
