/*
 * Drives the plug-in end to end in one Robolectric run, printing what comes back. It starts local
 * account and charge servers, then walks, in order: the Huanle account flow, a scheduled
 * notification, the TalkingData calls, and Weibo and QQ sign-in. Messages meant for Unity are
 * taken from the UnityPlayer.messages queue, and the open platforms report through a counting
 * IOpenPlatformResponse. Waits poll and also drain the main Looper, because work posted there only
 * runs when it is idled.
 */
package com.beltavex.hot1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.calrevia.IOpenPlatform.IOpenPlatformResponse;
import com.calrevia.common.HuanleSDKImpl;
import com.calrevia.open.AOpenPlatform;
import com.calrevia.open.SinaOpenPlatform;
import com.calrevia.open.TencentOpenPlatform;
import com.calrevia.statistics.TalkingDateStatisticalData4APPCPA;
import com.calrevia.stubs.ChargeApiServer;
import com.calrevia.stubs.HuanleAccountServer;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.Tencent;
import com.tendcloud.tenddata.TalkingDataGA;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The example: plays the Unity game's part against the plug-in, under Robolectric, and prints what
 * the game hears. Not a test; run it with the README's start command. Inputs: -Dexample.user,
 * -Dexample.password, -Dexample.email, -Dexample.message, -Dexample.delay (milliseconds).
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
	private final String user = System.getProperty("example.user", "walker");
	private final String password = System.getProperty("example.password", "secret");
	private final String email = System.getProperty("example.email", "walker@example.com");
	private final String message = System.getProperty("example.message", "体力已满，快回来战斗！");
	/**
	 * Any input can be overridden by its system property. delay must parse as a long, or building
	 * the class throws NumberFormatException.
	 */
	private final long delay = Long.parseLong(System.getProperty("example.delay", "1000"));
	/**
	 * Counts every open-platform callback, and signIn compares it with its value taken before each
	 * sign-in.
	 */
	private int heard = 0;

	/**
	 * Polls up to 1000 times, 10 ms apart (about 10 seconds), idling the main Looper each round.
	 * It returns quietly on timeout, so the prints that follow show what was missing.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 1000 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Each message is object, method and argument, printed as one call; waits up to 10 seconds.
	 */
	private static void hear() throws InterruptedException {
		String[] m = UnityPlayer.messages.poll(10, TimeUnit.SECONDS);
		System.out.println(m == null ? "  (nothing heard)" : "  Unity " + m[0] + "." + m[1] + "(\"" + m[2] + "\")");
	}

	@Test
	public void play() throws Exception {
		// Both servers start first, since the SDK posts to them as soon as it is called.
		HuanleAccountServer accounts = HuanleAccountServer.start();
		ChargeApiServer charge = ChargeApiServer.start();
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Set before any plug-in object is built, as the tests also do.
		UnityPlayer.currentActivity = activity;

		System.out.println("== Huanle account (server " + accounts.url() + ")");
		final HuanleSDKImpl huanle = new HuanleSDKImpl(activity);
		huanle.Init(10001, "game-key", false, false, false, 0, "", "GameRoot", false, false, false, false);
		// Register, then log in with the same credentials. Each answer is one Unity message, read
		// in order.
		huanle.Register(user, password, email);
		hear();
		huanle.Login(user, password, "");
		hear();
		// The login state can lag behind the LoginCallBack message, so IsUserLogin is polled
		// rather than read at once.
		waitFor(() -> huanle.IsUserLogin());
		System.out.println("  IsUserLogin() = " + huanle.IsUserLogin());
		huanle.Logout();
		hear();
		// After logout nothing is remembered, so null arguments bring up the login dialog instead
		// of a request.
		huanle.Login(null, null, null);
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("  login dialog shown: " + (dialog != null && dialog.findViewById(R.id.Login_loginBtn) != null));

		System.out.println("== MessageService");
		activity.startService(new Intent(activity, MessageService.class));
		// Under Robolectric startService only records the intent. Building the service from that
		// intent and running create and startCommand plays the system's part.
		Robolectric.buildService(MessageService.class, shadowOf(activity).getNextStartedService()).create().startCommand(0, 1);
		// Due delay milliseconds from now, and the wait below lasts until the manager holds at
		// least one notification.
		MessageService.getInstance().NotificationAtJavaTicks(message, System.currentTimeMillis() + delay);
		final NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(manager).size() > 0);
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			System.out.println("  notification: " + shadowOf(n).getContentTitle() + " / " + shadowOf(n).getContentText());
		}

		System.out.println("== TalkingData");
		final TalkingDateStatisticalData4APPCPA stats = new TalkingDateStatisticalData4APPCPA(activity);
		stats.setLogEnable(false);
		stats.initAppCPA("cpa-app", "channel-1");
		stats.initStatisticalGame("game-app", "partner-1");
		stats.initAccount(user);
		stats.setAccountTypeByString("REGISTERED");
		stats.setAccountLevel(12);
		stats.onLogin(user);
		stats.onPay(user, "order-1", 600, "CNY");
		stats.accountPay("msg-1", "success", user, "order-1", 6.0, "CNY", 60.0, System.currentTimeMillis(),
				"gold60", "alipay", "s1", "1.0", 12, "");
		// The charge record reaches the charge server from another thread, and its entry under the
		// game app id shows it arrived.
		waitFor(() -> charge.records.containsKey("game-app"));
		for (String event : TalkingDataGA.events) {
			System.out.println("  event: " + event);
		}
		System.out.println("  charge records for game-app: " + charge.records.get("game-app"));

		System.out.println("== Weibo and QQ sign-in");
		IOpenPlatformResponse response = new IOpenPlatformResponse() {
			public void onLogin(boolean isSucceed) { heard++; System.out.println("  onLogin(" + isSucceed + ")"); }
			public void onLogout() { heard++; System.out.println("  onLogout()"); }
			public void onGetUserInfo(String id, String image, String name, int sex) {
				heard++;
				System.out.println("  onGetUserInfo(" + id + ", " + image + ", " + name + ", " + sex + ")");
			}
		};
		// Registers what the Weibo and QQ user APIs answer for each id and token, with the JSON as
		// the returned user.
		AsyncWeiboRunner.addAccount("1001", "wb-token", "{\"id\":1001,\"name\":\"" + user + "\",\"gender\":\"m\",\"avatar_hd\":\"http://img/1001.jpg\"}");
		UserInfo.addAccount("QQ0001", "qq-token", "{\"nickname\":\"" + user + "\",\"figureurl_qq_2\":\"http://qq/2.png\",\"gender\":\"男\"}");
		// Intents shaped like each app's answer to its sign-in screen. Weibo's carries uid, token
		// and expiry as extras, while QQ's carries one JSON string under KEY_RESPONSE.
		Intent weiboApp = new Intent().putExtra("uid", "1001").putExtra("access_token", "wb-token").putExtra("expires_in", "3600");
		Intent qqApp = new Intent().putExtra(Tencent.KEY_RESPONSE, "{\"access_token\":\"qq-token\",\"expires_in\":\"3600\",\"openid\":\"QQ0001\"}");
		signIn(activity, new SinaOpenPlatform("wb-app", activity, response), weiboApp, Activity.RESULT_OK);
		// QQ's answer uses result code 10101 rather than RESULT_OK, as OpenPlatformTest does.
		signIn(activity, new TencentOpenPlatform("qq-app", activity, response), qqApp, 10101);

		charge.stop();
		accounts.stop();
	}

	/**
	 * Each sign-in expects three callbacks: login, user info and then logout. before is taken from
	 * the running total, so both platforms can share heard.
	 */
	private void signIn(Activity activity, AOpenPlatform platform, Intent answer, int resultCode) throws Exception {
		final int before = heard;
		platform.login(activity);
		// login starts the other app's screen for a result, and its request code is passed
		// straight back so the platform takes the answer as its own.
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		System.out.println("  " + platform.getClass().getSimpleName() + " started " + started.intent.getComponent().getClassName());
		platform.onActivityResult(started.requestCode, resultCode, answer);
		platform.getUserInfo(activity);
		// User info arrives asynchronously, so it waits for two callbacks (login and user info)
		// before logging out.
		waitFor(() -> heard >= before + 2);
		platform.logout(activity);
		waitFor(() -> heard >= before + 3);
	}
}
