package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

/**
 * Stand-in for the Weibo SDK's SSO login (a sign-in service): authorize starts the Weibo app's
 * SSO activity for a result; authorizeCallBack hands an OK result's extras to the listener.
 */
public class SsoHandler {
	public static final int REQUEST_CODE = 2001;
	public static final String SSO_PACKAGE = "com.sina.weibo";
	public static final String SSO_ACTIVITY = "com.sina.weibo.SSOActivity";

	private final Activity activity;
	private final WeiboAuth weiboAuth;
	private WeiboAuthListener listener;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.activity = activity;
		this.weiboAuth = weiboAuth;
	}

	public void authorize(WeiboAuthListener listener) {
		this.listener = listener;
		Intent intent = new Intent().setClassName(SSO_PACKAGE, SSO_ACTIVITY);
		intent.putExtra("appKey", weiboAuth.appKey);
		intent.putExtra("redirectUri", weiboAuth.redirectUrl);
		intent.putExtra("scope", weiboAuth.scope);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (listener == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK && data != null) {
			listener.onComplete(data.getExtras());
		} else {
			listener.onCancel();
		}
	}
}
