package com.tencent.connect.auth;

/** Stand-in for the Tencent SDK's session token (a sign-in service): app id, token, openid, expiry. */
public class QQToken {
	private final String appId;
	private String accessToken;
	private String openId;
	private long expiresAt;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	public void setAccessToken(String accessToken, String expiresInSeconds) {
		this.accessToken = accessToken;
		this.expiresAt = accessToken == null ? 0 : System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public boolean isSessionValid() {
		return accessToken != null && System.currentTimeMillis() < expiresAt;
	}
}
