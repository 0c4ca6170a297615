package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Tencent QQ SDK (a sign-in service): login starts the QQ app's auth activity for
 * a result (request 10100); handleLoginData hands the JSON answer in the result intent's
 * "key_response" extra to the listener.
 */
public class Tencent {
	public static final int REQUEST_LOGIN = 10100;
	public static final String KEY_RESPONSE = "key_response";
	public static final String AUTH_PACKAGE = "com.tencent.mobileqq";
	public static final String AUTH_ACTIVITY = "com.tencent.mobileqq.AuthActivity";

	private final QQToken token;

	private Tencent(String appId) {
		token = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context ctx) {
		return new Tencent(appId);
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		Intent intent = new Intent().setClassName(AUTH_PACKAGE, AUTH_ACTIVITY);
		intent.putExtra("appId", token.getAppId());
		intent.putExtra("scope", scope);
		activity.startActivityForResult(intent, REQUEST_LOGIN);
	}

	public void handleLoginData(Intent data, IUiListener listener) {
		String response = data == null ? null : data.getStringExtra(KEY_RESPONSE);
		if (response == null) {
			listener.onCancel();
			return;
		}
		try {
			listener.onComplete(new JSONObject(response));
		} catch (JSONException e) {
			listener.onError(new UiError(-4, e.getMessage(), response));
		}
	}

	public void setAccessToken(String accessToken, String expiresInSeconds) {
		token.setAccessToken(accessToken, expiresInSeconds);
	}

	public void setOpenId(String openId) {
		token.setOpenId(openId);
	}

	public String getOpenId() {
		return token.getOpenId();
	}

	public QQToken getQQToken() {
		return token;
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public void logout(Context ctx) {
		token.setAccessToken(null, null);
		token.setOpenId(null);
	}
}
