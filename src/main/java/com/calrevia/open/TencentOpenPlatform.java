/*
 * Signs a user in with QQ through the Tencent SDK and then reads the user's profile, reporting
 * each result to an optional IOpenPlatformResponse. login starts the SDK login with the
 * get_user_info scope and loginListener, and onActivityResult hands delivered results to that same
 * listener. On success the listener stores the token and open id in the Tencent instance, and
 * getUserInfo later builds its UserInfo request from that stored token.
 */
package com.calrevia.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.calrevia.IOpenPlatform;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentOpenPlatform extends AOpenPlatform {

	private UserInfo mUserInfo;
	private Tencent mTencent;
	private final String Scope = "get_user_info";
	private IOpenPlatformResponse itf_response;
	
	/**
	 * With a null context no Tencent instance is created, and mTencent stays null.
	 */
	public TencentOpenPlatform(String appid, Context ctx, IOpenPlatformResponse itf) {
		if (ctx != null) {
			mTencent = Tencent.createInstance(appid, ctx);
		}
		itf_response = itf;
	}
	
	@Override
	public void login(Activity activity) {
		// A login starts only when no valid session exists; with a valid session already present,
		// the listener is told false instead.
		if (!mTencent.isSessionValid()) {
            mTencent.login(activity, Scope, loginListener);
        }
		else if(itf_response != null) {
			itf_response.onLogin(false);
		}
	}

	@Override
	public void logout(Context ctx) {
		// onLogout is reported straight after the SDK logout, without waiting for any server
		// reply.
		mTencent.logout(ctx);
		if(itf_response != null)
		{
			itf_response.onLogout();
		}
	}

	private IUiListener getUserInfoListener = new IUiListener() {

		@Override
		public void onError(UiError e) {
		}

		@Override
		public void onComplete(final Object response) {
			if (null == response) {
                return;
            }
            JSONObject json = (JSONObject) response;
            if (null != json) {
            	String openId = mTencent.getOpenId();
            	try {
            		// A missing field makes getString throw; the exception is printed and no
            		// profile is reported.
            		String figureurl_2 = json.getString("figureurl_qq_2");
            		String nickname = json.getString("nickname");
            		// Gives 1 only for 男 (male), else 0.
            		boolean genderMatch = json.getString("gender").equals("男");
            		if (itf_response != null) {
            			itf_response.onGetUserInfo(openId, figureurl_2, nickname, genderMatch ? 1 : 0);
            		}
            	} catch (JSONException e) {
            		e.printStackTrace();
            	}
            }
		}

		@Override
		public void onCancel() {
			
		}
	};
	
	private IUiListener loginListener = new IUiListener(){

		@Override
		public void onError(final UiError e) {
			if (itf_response != null) {
				itf_response.onLogin(false);
			}
		}

		@Override
		public void onComplete(Object response) {
			// Success needs a non-empty JSON object that initOpenidAndToken accepts; any other
			// response, like an error or a cancel, reports false.
			boolean isSuccessed = false;
               if (null != response) {
                   JSONObject jsonResponse = (JSONObject) response;
                   if (null != jsonResponse && jsonResponse.length() != 0) {
                       isSuccessed = initOpenidAndToken(jsonResponse);
                   }
               }
               if (itf_response != null) 
           	   {
           		itf_response.onLogin(isSuccessed);
           	   }
		}

		@Override
		public void onCancel() {
			if (itf_response != null) {
				itf_response.onLogin(false);
			}
		}
	};
	
	@Override
	public void getUserInfo(Context ctx){
		mUserInfo = new UserInfo(ctx, mTencent.getQQToken());
		mUserInfo.getUserInfo(getUserInfoListener);
	};
	
	// Forwards the login result back to the Tencent SDK
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this one request and result code pair is forwarded; any other result is ignored.
		if (requestCode == 10100 && resultCode == 10101) {
			mTencent.handleLoginData(data, loginListener);
		}
	}
	
	/**
	 * Returns false when any of the three keys is missing; when all three exist but one is empty,
	 * nothing is stored, yet it still returns true.
	 */
	public boolean initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
			return false;
		}
		return true;
	}
}
