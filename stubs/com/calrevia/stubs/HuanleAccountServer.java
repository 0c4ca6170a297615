package com.calrevia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Huanle account server (a game's sign-in server): a loopback HTTP server on a
 * free port that speaks CalreviaHuanle's protocol (form POSTs to /register, /login, /fastlogin,
 * /logout; answers {"code":N} with "ticket" on a login), accounts kept in memory.
 */
public class HuanleAccountServer implements HttpHandler {
	private final HttpServer server;
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final Map<String, String> emails = new HashMap<String, String>();
	private final Map<String, String> tickets = new HashMap<String, String>();

	private HuanleAccountServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts a server and points the huanle.server setting at it. */
	public static HuanleAccountServer start() throws IOException {
		HuanleAccountServer s = new HuanleAccountServer();
		System.setProperty("huanle.server", s.url());
		return s;
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = readForm(exchange.getRequestBody());
		String action = exchange.getRequestURI().getPath().substring(1);
		String answer;
		if (action.equals("register")) {
			answer = "{\"code\":" + register(form.get("username"), form.get("password"), form.get("email")) + "}";
		} else if (action.equals("login")) {
			String name = form.get("username");
			String password = form.get("password");
			if (isEmpty(name) || isEmpty(password)) {
				answer = "{\"code\":0}";
			} else if (!password.equals(passwords.get(name))) {
				answer = "{\"code\":-1}";
			} else {
				answer = ticketFor(name);
			}
		} else if (action.equals("fastlogin")) {
			String device = form.get("deviceNumber");
			answer = isEmpty(device) ? "{\"code\":0}" : ticketFor("guest-" + device);
		} else if (action.equals("logout")) {
			String ticket = form.get("ticket");
			answer = "{\"code\":" + (ticket != null && tickets.remove(ticket) != null ? 1 : 0) + "}";
		} else {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		byte[] body = answer.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private int register(String name, String password, String email) {
		if (name == null || name.length() < 3 || name.length() > 15) {
			return -1;
		}
		if (name.matches(".*[$&*%].*")) {
			return -2;
		}
		if (passwords.containsKey(name)) {
			return -3;
		}
		if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
			return -4;
		}
		if (emails.containsValue(email)) {
			return -6;
		}
		passwords.put(name, password == null ? "" : password);
		emails.put(name, email);
		return 1;
	}

	private String ticketFor(String name) {
		String ticket = UUID.randomUUID().toString();
		tickets.put(ticket, name);
		return "{\"code\":1,\"ticket\":\"" + ticket + "\"}";
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private static Map<String, String> readForm(InputStream in) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(readAll(in), "UTF-8").split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}
}
