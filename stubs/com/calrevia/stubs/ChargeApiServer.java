package com.calrevia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for TalkingData's charge API (an analytics server): a loopback HTTP server that takes
 * the gzip JSON array POSTed to /api/charge/<app id>, keeps its records per app id and answers
 * {"accepted":N}. start() makes it the JVM's HTTP proxy, so the fixed charge host reaches it.
 */
public class ChargeApiServer implements HttpHandler {
	public static final String PATH = "/api/charge/";
	public final Map<String, List<JSONObject>> records = new ConcurrentHashMap<String, List<JSONObject>>();
	private final HttpServer server;

	private ChargeApiServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(PATH, this);
		server.start();
	}

	/** Starts a server and points http.proxyHost/http.proxyPort at it. */
	public static ChargeApiServer start() throws IOException {
		ChargeApiServer s = new ChargeApiServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(s.server.getAddress().getPort()));
		return s;
	}

	public void stop() {
		server.stop(0);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String appId = exchange.getRequestURI().getPath().substring(PATH.length());
		int status = 200;
		String answer;
		try {
			byte[] body = HuanleAccountServer.readAll(exchange.getRequestBody());
			InputStream in = new ByteArrayInputStream(body);
			if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
				in = new GZIPInputStream(in);
			}
			JSONArray array = new JSONArray(new String(HuanleAccountServer.readAll(in), "UTF-8"));
			List<JSONObject> kept = records.get(appId);
			if (kept == null) {
				kept = new ArrayList<JSONObject>();
				records.put(appId, kept);
			}
			for (int i = 0; i < array.length(); i++) {
				kept.add(array.getJSONObject(i));
			}
			answer = "{\"accepted\":" + array.length() + "}";
		} catch (Exception e) {
			status = 400;
			answer = "{\"error\":\"" + e.getClass().getSimpleName() + "\"}";
		}
		byte[] bytes = answer.getBytes("UTF-8");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}
