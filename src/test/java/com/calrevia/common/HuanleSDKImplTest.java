/*
 * Exercises HuanleSDKImpl against a local HuanleAccountServer under Robolectric. Each test gets a
 * new server and an SDK set up with game id 7, Unity object GameRoot and a fixed device id.
 * Results are read three ways: messages to Unity, the remembered login in storage file udata.bin,
 * and toasts or dialogs on screen. The login dialog lives on the SDK's own Looper thread
 * (sdk.handler), so clicks are posted there and awaited.
 */
package com.calrevia.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.beltavex.hot1.R;
import com.calrevia.common.IHuanle.IHuanleCB.ERROR_CODE;
import com.calrevia.stubs.HuanleAccountServer;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HuanleSDKImplTest {
	private HuanleAccountServer server;
	private Activity activity;
	private HuanleSDKImpl sdk;

	@Before
	public void setUp() throws Exception {
		server = HuanleAccountServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = activity;
		// The message queue is static, so it is cleared of messages left by earlier tests.
		UnityPlayer.messages.clear();
		// Fast login sends the device id, so a fixed one keeps its requests the same from run to
		// run.
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		sdk = new HuanleSDKImpl(activity);
		sdk.Init(7, "key", false, false, false, 0, "", "GameRoot", false, false, false, false);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Waits up to 10 seconds for the next Unity message and checks its object and method; index 2
	 * holds the argument.
	 */
	private String[] heard(String method) throws InterruptedException {
		String[] message = UnityPlayer.messages.poll(10, TimeUnit.SECONDS);
		assertNotNull("no " + method, message);
		assertEquals("GameRoot", message[0]);
		assertEquals(method, message[1]);
		return message;
	}

	/** What udata.bin holds, once the SDK has written it. */
	private void assertRemembered(String text) throws Exception {
		waitUntil(() -> text.equals(sdk.StorageRead("udata.bin")));
	}

	/** The shown dialog, once the SDK's own thread has shown one. */
	private Dialog shownDialog() throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			// The SDK's handler must also exist, since onDialogThread posts to its Looper.
			if (dialog != null && ((ContextWrapper) dialog.getContext()).getBaseContext() == activity && dialog.isShowing() && sdk.handler != null) {
				return dialog;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("no dialog shown");
	}

	private void waitUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 500 && !condition.call(); i++) {
			Thread.sleep(10);
		}
		assertTrue(condition.call());
	}

	/** Runs on the dialog's own Looper thread, as a user's touch would, and waits. */
	private void onDialogThread(final Runnable action) throws InterruptedException {
		final CountDownLatch done = new CountDownLatch(1);
		// The views are touched only on the thread whose Looper the dialog runs on.
		new Handler(sdk.handler.getLooper()).post(new Runnable() {
			@Override
			public void run() {
				action.run();
				done.countDown();
			}
		});
		// Fails if the action has not finished within 10 seconds.
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	/**
	 * idsAndTexts alternates an EditText id with its new text. Fields left out keep their text,
	 * which later calls rely on when they change only one field.
	 */
	private void fill(final Dialog dialog, final int button, final Object... idsAndTexts) throws InterruptedException {
		onDialogThread(new Runnable() {
			@Override
			public void run() {
				for (int i = 0; i < idsAndTexts.length; i += 2) {
					((EditText) dialog.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
				}
				dialog.findViewById(button).performClick();
			}
		});
	}

	private void waitForToast(final String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void loginDialogLogsInAndRemembers() throws Exception {
		sdk.Register("walker", "pw1", "walker@example.com");
		assertEquals("REGISTER_SUCCEED", heard("RegisterCallBack")[2]);

		sdk.Login(null, null, null);
		Dialog dialog = shownDialog();
		// With an empty password the SDK must send nothing, so no Unity message is queued after
		// 200 ms.
		fill(dialog, R.id.Login_loginBtn, R.id.Login_username, "walker", R.id.Login_password, "");
		Thread.sleep(200);
		assertNull("an empty password sends nothing", UnityPlayer.messages.poll());

		fill(dialog, R.id.Login_loginBtn, R.id.Login_password, "pw1");
		// The login argument is the ticket, which is 36 characters long here.
		assertEquals(36, heard("LoginCallBack")[2].length());
		waitUntil(() -> !dialog.isShowing());
		assertRemembered("Login/walker/pw1");
		assertTrue(sdk.IsUserLogin());
	}

	@Test
	public void rememberedLoginNeedsNoDialog() throws Exception {
		sdk.Register("walker", "pw1", "walker@example.com");
		heard("RegisterCallBack");
		// A remembered Login/user/password entry makes Login(null, ...) log straight in and greet
		// the user by name, with no dialog.
		sdk.StorageWrite("udata.bin", "Login/walker/pw1");
		sdk.Login(null, null, null);
		heard("LoginCallBack");
		waitForToast("欢迎回来  walker");
		assertNull(ShadowDialog.getLatestDialog());
		waitUntil(() -> sdk.IsUserLogin());

		HuanleSDKImpl again = new HuanleSDKImpl(activity);
		again.Init(7, "key", false, false, false, 0, "", "GameRoot", false, false, false, false);
		// A remembered FastLogin entry logs in by device and greets with a fixed name instead.
		again.StorageWrite("udata.bin", "FastLogin");
		again.Login(null, null, null);
		heard("LoginCallBack");
		waitForToast("欢迎回来  骚年");
	}

	@Test
	public void registerScreenRegistersThenLogsIn() throws Exception {
		sdk.Login(null, null, null);
		Dialog dialog = shownDialog();
		// The register and login screens swap in place, so the same Dialog object is used
		// throughout.
		fill(dialog, R.id.Login_RegisterBtn);
		fill(dialog, R.id.Register_loginBtn);
		assertNotNull("back on the login screen", dialog.findViewById(R.id.Login_username));
		fill(dialog, R.id.Login_RegisterBtn);
		fill(dialog, R.id.Register_registerBtn, R.id.Register_username, "newcomer",
				R.id.Register_password, "secret", R.id.Register_email, "new@example.com");
		// A successful registration is followed by an automatic login, and the dialog then closes.
		assertEquals("REGISTER_SUCCEED", heard("RegisterCallBack")[2]);
		heard("LoginCallBack");
		waitUntil(() -> !dialog.isShowing());
		assertRemembered("Login/newcomer/secret");
	}

	@Test
	public void errorsShowInTheDialog() throws Exception {
		sdk.Register("walker", "pw1", "walker@example.com");
		heard("RegisterCallBack");
		sdk.Login(null, null, null);
		Dialog dialog = shownDialog();
		fill(dialog, R.id.Login_RegisterBtn);
		// Each failure shows as a toast while the dialog stays open: first a taken username, then
		// an illegal one, then a taken email.
		fill(dialog, R.id.Register_registerBtn, R.id.Register_username, "walker",
				R.id.Register_password, "x", R.id.Register_email, "other@example.com");
		waitForToast("用户名已被使用，建议您使用手机号或邮箱注册！");
		fill(dialog, R.id.Register_registerBtn, R.id.Register_username, "a$b");
		waitForToast("用户名字符不能少于3个或大于15，不能包含特殊符号如$,&,*,%或屏蔽字");
		fill(dialog, R.id.Register_registerBtn, R.id.Register_username, "runner", R.id.Register_email, "walker@example.com");
		waitForToast("Email 地址已经被使用");

		// A login is remembered first. A wrong password must then clear it and send nothing to
		// Unity.
		sdk.StorageWrite("udata.bin", "Login/walker/pw1");
		fill(dialog, R.id.Register_loginBtn);
		fill(dialog, R.id.Login_loginBtn, R.id.Login_username, "walker", R.id.Login_password, "wrong");
		waitForToast("用户名或者密码错误");
		assertRemembered("");
		assertTrue(dialog.isShowing());
		assertTrue(UnityPlayer.messages.isEmpty());
	}

	@Test
	public void fastLoginUsesTheDeviceId() throws Exception {
		sdk.FastLogin();
		heard("LoginCallBack");
		assertRemembered("FastLogin");
	}

	@Test
	public void logoutDropsTheTicket() throws Exception {
		sdk.FastLogin();
		heard("LoginCallBack");
		waitUntil(() -> sdk.IsUserLogin());
		sdk.Logout();
		// Logout's argument is the ERROR_CODE name.
		assertArrayEquals(new String[] { "GameRoot", "LogoutCallBack", "LOGOUT_SUCCEED" }, heard("LogoutCallBack"));
		assertRemembered("");
		assertFalse(sdk.IsUserLogin());
	}

	@Test
	public void showMessageBoxShowsAnAlert() {
		sdk.ShowMessageBox("公告", "服务器维护");
		// The alert is shown through the main Looper, so it is idled before the test looks.
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("服务器维护", shadowOf(alert).getMessage());
		assertEquals("公告", shadowOf(alert).getTitle());
	}

	@Test
	public void eachActionsCodePicksItsOwnErrorCode() throws Exception {
		final BlockingQueue<String> answers = new LinkedBlockingQueue<String>();
		// Calls the client directly to show that each action's prefix picks a constant from its
		// own group.
		CalreviaHuanle client = new CalreviaHuanle(new IHuanle.IHuanleCB() {
			public void onRegisterResponse(ERROR_CODE errorCode) { answers.add(errorCode.name()); }
			public void onLogoutResponse(ERROR_CODE errorCode) { answers.add(errorCode.name()); }
			public void onLoginResponse(ERROR_CODE errorCode, String ticket) { answers.add(errorCode + "/" + ticket); }
		});
		client.register("ab", "pw", "ab@example.com", "7");
		assertEquals("REGISTED_ILLEGAL_USERNAME", answers.poll(10, TimeUnit.SECONDS));
		client.register("walker", "pw", "no-email", "7");
		assertEquals("REGISTED_EMAIL_FORMAT_ERROR", answers.poll(10, TimeUnit.SECONDS));
		client.login("walker", "", "7");
		// Failed logins carry an empty ticket after the slash.
		assertEquals("LOGIN_FAILED/", answers.poll(10, TimeUnit.SECONDS));
		client.login("nobody", "pw", "7");
		assertEquals("LOGIN_USERNAME_OR_PASSWORD_ERROR/", answers.poll(10, TimeUnit.SECONDS));
		client.fastLogin("", "7");
		assertEquals("LOGIN_FAILED/", answers.poll(10, TimeUnit.SECONDS));
		client.logout("no-such-ticket", "7");
		assertEquals("LOGOUT_FAILED", answers.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void noServerGivesSdkError() throws Exception {
		sdk.FastLogin();
		heard("LoginCallBack");
		waitUntil(() -> sdk.IsUserLogin());
		// With the server gone the request throws, and the client reports that as SDK_ERROR.
		server.stop();
		sdk.Logout();
		assertEquals("SDK_ERROR", heard("LogoutCallBack")[2]);
	}
}
