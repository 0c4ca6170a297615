/*
 * Signs a user in to Weibo through the Weibo SDK's single sign-on flow, then uses the resulting
 * access token to fetch the user's profile or revoke the authorization. A constructor builds the
 * WeiboAuth from the app key, the redirect URI and the "all" scope. login creates an SsoHandler,
 * and onActivityResult must forward the activity result to it so the shared auth listener learns
 * the outcome. That listener stores the token in mAccessToken, which getUserInfo and logout both
 * need before they send anything.
 */
package com.calrevia.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.calrevia.IOpenPlatform;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SinaOpenPlatform extends AOpenPlatform {
	
    /** 当 SSO 授权 Activity 退出时，该函数被调用。 */
    private WeiboAuthListener itfWeiboAuthListener = new WeiboAuthListener() {
        // Cancel, a parsed token whose session is not valid, and an SDK exception all report
        // onLogin(false); only a valid session reports true.
        @Override
        public void onCancel() {
        	if (itf_response != null) {
        		itf_response.onLogin(false);
        	}
        }
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // The token is stored before this check, so an invalid token still replaces any
            // earlier one.
            if (mAccessToken.isSessionValid()) {
            	if (itf_response != null) { 
            		itf_response.onLogin(true);
            	}
            } else {
            	if (itf_response != null) {
            		itf_response.onLogin(false);
            	}
            }
        }
        @Override
        public void onWeiboException(WeiboException e) {
        	if (itf_response != null) {
        		itf_response.onLogin(false);
        	}
        }
    };
    
    private static final String REVOKE_OAUTH_URL = "https://api.weibo.com/oauth2/revokeoauth2";
    private static final String OpenAPI_UserInfo = "https://api.weibo.com/2/users/show.json";
    protected static final String HTTPMETHOD_POST = "POST";
    protected static final String HTTPMETHOD_GET = "GET";
    protected static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String SCOPE = "all";
    // Weibo SDK 相关变量
    private WeiboAuth mWeiboAuth;
    private SsoHandler mSsoHandler;
    /**
     * Null until the first completed authorization, and set back to null after a revoke the server
     * confirms; requestAsync sends nothing while it is null.
     */
    private Oauth2AccessToken mAccessToken;
    private IOpenPlatformResponse itf_response;
    
    private final String defaultWeiboRedirectURI = "https://api.weibo.com/oauth2/default.html";
    private String weiboRedirectURI = "https://api.weibo.com/oauth2/default.html";
    
	/**
	 * Needs the constructor's mWeiboAuth; each call replaces the previous SsoHandler, and only the
	 * latest one receives forwarded activity results.
	 */
	public void login(Activity activity) {
        // 快速授权初始化
        mSsoHandler = new SsoHandler(activity, mWeiboAuth);
        mSsoHandler.authorize(itfWeiboAuthListener);
	}
	
	@Override
	public void getUserInfo(Context ctx){
		if (mAccessToken != null) {
			WeiboParameters params = new WeiboParameters();
			params.put("uid", mAccessToken.getUid());
			requestAsync(OpenAPI_UserInfo, params, HTTPMETHOD_GET, new RequestListener() {
			
				@Override
				public void onComplete(String result) {
					// An empty reply is dropped silently; a reply that User.parse cannot turn into
					// a user is shown raw in a long toast instead.
					if (TextUtils.isEmpty(result)) {
						return;
					}
					LogUtil.i("message", result);
					User user = User.parse(result);
					if (user != null) {
						if (itf_response != null) {
							// Gender maps to 1 for "m" and to 0 for any other value.
							itf_response.onGetUserInfo(mAccessToken.getUid(), user.avatar_hd, user.name, user.gender.equals("m") ? 1 : 0);
						}
					} else {
						Toast.makeText(ctx, result, Toast.LENGTH_LONG).show();
					}
				}
			
			    @Override public void onWeiboException(WeiboException e) {}
			});
		}
	};
	
	@Override
	public void logout(Context ctx) {
		if (mAccessToken != null && mAccessToken.isSessionValid()) {
			
			requestAsync(REVOKE_OAUTH_URL, new WeiboParameters(), HTTPMETHOD_POST, new RequestListener() {
				@Override
				public void onWeiboException(WeiboException e) {
				}
				
				@Override
				public void onComplete(String response) {
					if (!TextUtils.isEmpty(response)) {
						try {
							JSONObject obj = new JSONObject(response);
							String value = obj.getString("result");
							// Only a JSON body whose "result" is "true", in any case, clears the
							// token and reports onLogout; any other reply or a parse failure keeps
							// the session with no callback.
							if ("true".equalsIgnoreCase(value)){
								mAccessToken = null;
								if(itf_response != null)
								{
									itf_response.onLogout();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Logs an error and returns when there is no token or any argument is null or empty; otherwise
	 * it puts the token into the caller's params under "access_token" before the SDK's
	 * asynchronous runner sends the request.
	 */
	private void requestAsync(String url, WeiboParameters params, String httpMethod, RequestListener listener) {
    	if (mAccessToken == null || TextUtils.isEmpty(url) || params == null || 
    			TextUtils.isEmpty(httpMethod) || listener == null) {
    		LogUtil.e("URLRequest", "Argument error!");
			return;
		}
        params.put(KEY_ACCESS_TOKEN, mAccessToken.getToken());
        AsyncWeiboRunner.requestAsync(url, params, httpMethod, listener);
    }
    
	public SinaOpenPlatform(String appKey, Context ctx, IOpenPlatformResponse itf) {
    	mWeiboAuth = new WeiboAuth(ctx, appKey, weiboRedirectURI, SCOPE);//创建微博实例
    	itf_response = itf;
    }
	
	/**
	 * The redirect URI is assigned before WeiboAuth is built because the auth object receives it
	 * at construction.
	 */
	public SinaOpenPlatform(String appKey, Context ctx, String redirectURI, IOpenPlatformResponse itf) {
		weiboRedirectURI = redirectURI;
		mWeiboAuth = new WeiboAuth(ctx, appKey, weiboRedirectURI, SCOPE);//创建微博实例
		itf_response = itf;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mSsoHandler != null) {
	        mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
	    }
	}
}
