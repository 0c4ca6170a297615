/*
 * Runs SinaOpenPlatform and TencentOpenPlatform through login, user info and logout under
 * Robolectric, recording every response call as text in heard. setUp registers the users that the
 * Weibo and QQ APIs answer for by id and token: a Weibo user, a Weibo id whose reply is an error,
 * and a QQ user. Login is driven by taking the activity the platform starts for a result and
 * handing back an intent shaped like that app's answer.
 */
package com.calrevia.open;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.calrevia.IOpenPlatform.IOpenPlatformResponse;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OpenPlatformTest {
	private Activity activity;
	/** What the game's response hears, in order. */
	private final List<String> heard = new ArrayList<String>();
	/**
	 * Each callback is recorded as text so that whole sequences compare with one assertEquals.
	 */
	private final IOpenPlatformResponse response = new IOpenPlatformResponse() {
		public void onLogin(boolean isSucceed) { heard.add("login " + isSucceed); }
		public void onLogout() { heard.add("logout"); }
		public void onGetUserInfo(String id, String image, String name, int sex) {
			heard.add("user " + id + "/" + image + "/" + name + "/" + sex);
		}
	};

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AsyncWeiboRunner.addAccount("1001", "wb-token", "{\"id\":1001,\"name\":\"微博用户\",\"gender\":\"m\",\"avatar_hd\":\"http://img/1001.jpg\"}");
		AsyncWeiboRunner.addAccount("1002", "wb-none", "{\"error\":\"User does not exists!\"}");
		UserInfo.addAccount("QQ0001", "qq-token", "{\"nickname\":\"企鹅\",\"figureurl_qq_2\":\"http://qq/2.png\",\"gender\":\"男\"}");
	}

	/** Lets the stand-in APIs answer on the main thread until the response has heard count things. */
	private void awaitHeard(String... expected) throws InterruptedException {
		// Waits, up to about 5 seconds, until heard has as many entries as expected, then compares
		// the full list, so an extra or out-of-order callback fails.
		for (int i = 0; i < 500 && heard.size() < expected.length; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals(Arrays.asList(expected), heard);
	}

	private Intent weiboAnswer(String uid, String token, String expiresIn) {
		return new Intent().putExtra("uid", uid).putExtra("access_token", token).putExtra("expires_in", expiresIn);
	}

	private void weiboLogin(SinaOpenPlatform sina, int resultCode, Intent answer) {
		sina.login(activity);
		IntentForResult sso = shadowOf(activity).getNextStartedActivityForResult();
		// Weibo login must open the Weibo app's package.
		assertEquals("com.sina.weibo", sso.intent.getComponent().getPackageName());
		sina.onActivityResult(sso.requestCode, resultCode, answer);
	}

	private Intent qqAnswer(String json) {
		return new Intent().putExtra(Tencent.KEY_RESPONSE, json);
	}

	@Test
	public void weiboLoginUserInfoLogout() throws Exception {
		SinaOpenPlatform sina = new SinaOpenPlatform("wb-app", activity, response);
		weiboLogin(sina, Activity.RESULT_OK, weiboAnswer("1001", "wb-token", "3600"));
		sina.getUserInfo(activity);
		// Weibo gender m is reported as sex 1, and the id is the uid from login.
		awaitHeard("login true", "user 1001/http://img/1001.jpg/微博用户/1");
		sina.logout(activity);
		awaitHeard("login true", "user 1001/http://img/1001.jpg/微博用户/1", "logout");
	}

	@Test
	public void qqLoginUserInfoLogout() throws Exception {
		TencentOpenPlatform qq = new TencentOpenPlatform("qq-app", activity, response);
		qq.login(activity);
		// The login is started with Tencent.REQUEST_LOGIN; the answer comes back with request code
		// 10100 and result 10101.
		assertEquals(Tencent.REQUEST_LOGIN, shadowOf(activity).getNextStartedActivityForResult().requestCode);
		qq.onActivityResult(10100, 10101, qqAnswer("{\"access_token\":\"qq-token\",\"expires_in\":\"7776000\",\"openid\":\"QQ0001\"}"));
		qq.getUserInfo(activity);
		// QQ's gender text maps to sex 1 as well.
		awaitHeard("login true", "user QQ0001/http://qq/2.png/企鹅/1");
		qq.logout(activity);
		awaitHeard("login true", "user QQ0001/http://qq/2.png/企鹅/1", "logout");
	}

	@Test
	public void failedLoginsAndAnswersThatAreNoUser() throws Exception {
		SinaOpenPlatform sina = new SinaOpenPlatform("wb-app", activity, response);
		// An expiry of 0 fails the login, and so does a cancelled result. Logout after these
		// failures reports nothing, so only two login false entries arrive.
		weiboLogin(sina, Activity.RESULT_OK, weiboAnswer("1001", "wb-token", "0"));
		weiboLogin(sina, Activity.RESULT_CANCELED, null);
		sina.logout(activity);
		awaitHeard("login false", "login false");
		// For an id whose API reply is an error, getUserInfo shows the raw reply as a toast
		// instead of calling onGetUserInfo.
		weiboLogin(sina, Activity.RESULT_OK, weiboAnswer("1002", "wb-none", "3600"));
		sina.getUserInfo(activity);
		for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("{\"error\":\"User does not exists!\"}", ShadowToast.getTextOfLatestToast());

		heard.clear();
		TencentOpenPlatform qq = new TencentOpenPlatform("qq-app", activity, response);
		qq.login(activity);
		// Empty JSON fails, and a valid answer then logs in even with a 60-second expiry.
		qq.onActivityResult(10100, 10101, qqAnswer("{}"));
		qq.onActivityResult(10100, 10101, qqAnswer("{\"access_token\":\"qq-token\",\"expires_in\":\"60\",\"openid\":\"QQ0001\"}"));
		// Drops the activity already started, so the next check sees only what the second login
		// starts.
		shadowOf(activity).getNextStartedActivityForResult();
		qq.login(activity);
		// A login while already signed in starts nothing and reports login false.
		assertNull("no second login starts", shadowOf(activity).getNextStartedActivityForResult());
		awaitHeard("login false", "login true", "login false");
	}
}
