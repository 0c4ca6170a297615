/*
 * Sends the four account actions (register, login, fast login and logout) as URL-encoded form
 * POSTs and reports each result through the IHuanleCB given at construction. Each public method
 * hands post a server path, an ERROR_CODE name prefix and alternating field-name/value pairs. post
 * then runs request on a new thread, reads the reply's code and ticket, and maps the code through
 * toErrorCode. The prefix also chooses which callback fires. Answers therefore arrive on worker
 * threads, and calls in flight have no set order between them.
 */
package com.calrevia.common;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Huanle account client. Each call is a form POST on its own thread to the account server, named
 * by the system property huanle.server; the answer {"code":N} picks that action's ERROR_CODE.
 */
public class CalreviaHuanle implements IHuanle {
	
	/**
	 * Read by every worker thread that post starts; it is set only by the constructor.
	 */
	private IHuanle.IHuanleCB callback = null;
	
	public CalreviaHuanle(IHuanle.IHuanleCB cb)
	{
		this.callback = cb;
	}
	
	@Override
	public void register(String username, String password, String email, String gameId) {
		// The prefix REGIST matches both REGISTER_ and REGISTED_ constants, so a register reply
		// can map to either group.
		post("register", "REGIST", "username", username, "password", password, "email", email, "gameId", gameId);
	}

	@Override
	public void logout(String ticket, String gameId) {
		post("logout", "LOGOUT_", "ticket", ticket, "gameId", gameId);
	}

	@Override
	public void login(String username, String password, String gameId) {
		post("login", "LOGIN_", "username", username, "password", password, "gameId", gameId);
	}

	@Override
	public void fastLogin(String deviceNumber, String gameId) {
		// Fast login shares the LOGIN_ prefix, so its answer comes back through onLoginResponse
		// like a password login.
		post("fastlogin", "LOGIN_", "deviceNumber", deviceNumber, "gameId", gameId);
	}
	
	/** The ERROR_CODE whose name starts with prefix and whose value is code; SDK_ERROR if none. */
	private static IHuanleCB.ERROR_CODE toErrorCode(String prefix, int code)
	{
		// Returns the first match in declaration order. The prefix keeps the actions apart, so one
		// numeric code can stand for a different constant in each action.
		for (IHuanleCB.ERROR_CODE ec : IHuanleCB.ERROR_CODE.values())
		{
			if (ec.name().startsWith(prefix) && ec.getValue() == code)
				return ec;
		}
		return IHuanleCB.ERROR_CODE.SDK_ERROR;
	}
	
	private void post(final String action, final String prefix, final String... fields)
	{
		new Thread(new Runnable() {
			@Override
			public void run() {
				// These defaults are kept when anything throws, such as a network error, a reply
				// that is not JSON or a missing code. The callback then still fires, with
				// SDK_ERROR and an empty ticket.
				IHuanleCB.ERROR_CODE ec = IHuanleCB.ERROR_CODE.SDK_ERROR;
				String ticket = "";
				try {
					JSONObject answer = new JSONObject(request(action, fields));
					ec = toErrorCode(prefix, answer.getInt("code"));
					ticket = answer.optString("ticket", "");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The prefix doubles as the action selector, and any prefix other than REGIST or
				// LOGOUT_ counts as a login. Login callers get the ticket only on LOGIN_SUCCEED
				// and an empty string otherwise, even if the server sent one.
				if (prefix.equals("REGIST"))
					callback.onRegisterResponse(ec);
				else if (prefix.equals("LOGOUT_"))
					callback.onLogoutResponse(ec);
				else
					callback.onLoginResponse(ec, ec == IHuanleCB.ERROR_CODE.LOGIN_SUCCEED ? ticket : "");
			}
		}).start();
	}
	
	private static String request(String action, String... fields) throws Exception
	{
		StringBuilder form = new StringBuilder();
		// Fields come in name, value pairs, and the test i + 1 < length drops a trailing name that
		// has no value. Only values are URL-encoded, and null is sent as empty: username, "a b",
		// gameId, "7" gives username=a+b&gameId=7.
		for (int i = 0; i + 1 < fields.length; i += 2)
		{
			if (form.length() > 0)
				form.append('&');
			form.append(fields[i]).append('=')
				.append(URLEncoder.encode(fields[i + 1] == null ? "" : fields[i + 1], "UTF-8"));
		}
		// The base comes from the huanle.server system property, with a local default, and the
		// action is appended as the path.
		String server = System.getProperty("huanle.server", "http://127.0.0.1:8080");
		HttpURLConnection conn = (HttpURLConnection) new URL(server + "/" + action).openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0; )
				body.write(buffer, 0, n);
			in.close();
			return body.toString("UTF-8");
		} finally {
			// disconnect runs even when the write or read throws, and the exception then reaches
			// post's catch.
			conn.disconnect();
		}
	}
}
