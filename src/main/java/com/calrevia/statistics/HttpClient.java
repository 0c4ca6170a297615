/*
 * Sends one POST per doPost call to the URL fixed in the constructor, headed as gzip-encoded JSON,
 * and returns the reply read as UTF-8. The body is written unchanged, so callers pass bytes that
 * are already compressed.
 */
package com.calrevia.statistics;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Posts a gzip body to http://host:port/path and returns the answer's text. */
public class HttpClient {
	private String mUrl;
	
	public HttpClient(String host, String port, String path) {
		// No slash is added between the port and the path, so path must supply its own.
		mUrl = "http://" + host + ":" + port + path;
	}
	
	/** The answer's text, or the error's when the post fails. */
	public String doPost(byte[] body) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(mUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json");
			conn.setRequestProperty("Content-Encoding", "gzip");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream rsp = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0; ) {
				rsp.write(buffer, 0, n);
			}
			in.close();
			return rsp.toString("UTF-8");
		} catch (Exception e) {
			// This also covers an HTTP error status, on which getInputStream throws, so callers
			// get text back rather than an exception.
			return e.toString();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
