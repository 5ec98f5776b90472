// Part of the stand-in for the event server (see EventServer): one request, read the ways the app sends its
// values (query string, url-encoded or multipart form, request headers, Authorization) and answered.
package com.norbera.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

final class Req {
	final HttpExchange ex;
	final String path;
	final Map<String, String> fields = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>();
	String authUser = "", authPass = "";

	Req(HttpExchange ex) throws IOException {
		this.ex = ex;
		path = ex.getRequestURI().getPath().replaceAll("/{2,}", "/");   // as web servers do (ManifestDownload asks for data//...)
		form(ex.getRequestURI().getRawQuery());
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = header("Content-Type");
		if (type.startsWith("multipart/form-data"))
			multipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"));
		else if (body.length > 0)
			form(new String(body, StandardCharsets.UTF_8));
		// NetworkFile, NetworkStream and UrlFileStore send "Basic base64(user:pass)"
		String auth = header("Authorization").replaceFirst("^Basic ", "").trim();
		if (!auth.isEmpty())
			try {
				String[] up = new String(Base64.getDecoder().decode(auth), StandardCharsets.UTF_8).split(":", 2);
				authUser = up[0];
				authPass = up.length > 1 ? up[1] : "";
			} catch (IllegalArgumentException e) {
				// not base64: no credentials
			}
	}

	String header(String name) {
		String v = ex.getRequestHeaders().getFirst(name);
		return v == null ? "" : v;
	}

	/** A value from the form or the query string, else from a request header of that name (HttpConnection's POST without data). */
	String get(String name) {
		String v = fields.get(name);
		return v != null ? v : header(name);
	}

	String file(String name) {
		byte[] b = files.get(name);
		return b == null ? null : new String(b, StandardCharsets.UTF_8);
	}

	private void form(String s) {
		if (s == null)
			return;
		for (String kv : s.split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				fields.put(dec(kv.substring(0, eq)), dec(kv.substring(eq + 1)));
		}
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private void multipart(byte[] body, String boundary) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0)
				continue;
			String headers = part.substring(0, head);
			String name = headers.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1");
			String val = part.substring(head + 4);
			if (val.endsWith("\r\n"))
				val = val.substring(0, val.length() - 2);
			byte[] bytes = val.getBytes(StandardCharsets.ISO_8859_1);
			if (headers.contains("filename="))
				files.put(name, bytes);
			else
				fields.put(name, new String(bytes, StandardCharsets.UTF_8));
		}
	}

	void send(int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	void send(int code, String type, String body) throws IOException {
		send(code, type, body.getBytes(StandardCharsets.UTF_8));
	}

	void xml(String body) throws IOException {
		send(200, "text/xml; charset=utf-8", body);
	}

	/** The web api's envelope, as ResponseXml reads it. */
	void response(boolean ok, String data) throws IOException {
		xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><response><status>" + (ok ? "success" : "error")
				+ "</status><data><![CDATA[" + data + "]]></data></response>");
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
