// Stand-in for the app's HTTP server (the real one can't be had): serves the app's API from its own JSON data file.
package com.prirarix.whistle.stub;

import com.google.gson.*;
import com.sun.net.httpserver.*;

import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.*;
import java.util.regex.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class WhistleServer {
	private final HttpServer http;
	private final File dataFile, filesDir;
	private final JsonObject db;
	private final String base;

	private WhistleServer(int port, File file) throws IOException {
		dataFile = file.getAbsoluteFile();
		filesDir = new File(dataFile.getParentFile(), "files");
		db = JsonParser.parseString(new String(Files.readAllBytes(dataFile.toPath()), UTF_8)).getAsJsonObject();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://localhost:" + http.getAddress().getPort() + "/";
		http.createContext("/", this::handle);
		http.start();
	}

	public static WhistleServer start(int port, File dataFile) {
		try {
			return new WhistleServer(port, dataFile);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange x) throws IOException {
		String path = x.getRequestURI().getPath().substring(1);
		int code = 0;
		String msg = "";
		JsonElement data = null;
		try {
			if (path.startsWith("files/")) {
				send(x, 200, "application/octet-stream", readFile(path.substring(6)));
				return;
			}
			String before = db.toString();
			data = api(path, x);
			if (!before.equals(db.toString())) Files.write(dataFile.toPath(), db.toString().getBytes(UTF_8));
		} catch (Exception e) {
			code = e instanceof Fail ? ((Fail) e).code : 2;
			msg = String.valueOf(e.getMessage());
		}
		JsonObject o = obj("code", code);
		o.addProperty("msg", msg);
		o.add("data", data);
		send(x, code == 404 ? 404 : 200, "application/json; charset=utf-8", o.toString().getBytes(UTF_8));
	}

	private JsonElement api(String path, HttpExchange x) throws IOException {
		byte[] body = x.getRequestBody().readAllBytes(), file = null;
		Map<String, String> p = new HashMap<>();
		String ct = String.valueOf(x.getRequestHeaders().getFirst("Content-Type"));
		Matcher m = Pattern.compile("multipart/.*boundary=\"?([^\";]+)").matcher(ct);
		if (m.find()) {
			for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + m.group(1)))) {
				int h = part.indexOf("\r\n\r\n");
				Matcher n = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(part);
				if (h < 0 || !n.find()) continue;
				byte[] v = part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes(ISO_8859_1);
				if (n.group(1).equals("file")) file = v;
				else p.put(n.group(1), new String(v, UTF_8));
			}
		} else {
			for (String kv : new String(body, UTF_8).split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) p.put(dec(kv.substring(0, i)), dec(kv.substring(i + 1)));
			}
		}
		String uid = p.get("user_id"), id = p.getOrDefault("msg_id", "");
		JsonObject u = node("users").getAsJsonObject(String.valueOf(uid)), notices = node("notices");
		if (u == null) throw new Fail(1, "user not found: " + uid);
		switch (path) {
		case "api/user/info":
			return u;
		case "api/user/upload_head": {
			if (file == null) throw new Fail(2, "missing file");
			String name = "head_" + uid + "_" + System.currentTimeMillis();
			filesDir.mkdirs();
			Files.write(new File(filesDir, name).toPath(), file);
			u.addProperty("head", base + "files/" + name);
			return obj("head", u.get("head"));
		}
		case "api/user/edit_contact":
			for (String k : new String[]{"landline", "celphone", "celphone_two", "celphone_three", "email"})
				if (p.containsKey(k)) u.addProperty(k, p.get(k));
			if ("".equals(p.get("celphone"))) u.addProperty("bind_phone", 0);
			else if ("phone".equals(p.get("bind")) && p.containsKey("celphone")) u.addProperty("bind_phone", 1);
			return u;
		case "api/user/task_score":
			return obj("score", count(node("scores"), uid));
		case "api/app/operation":
			return obj("count", count(node("operations", uid), need(p, "app_id")));
		case "api/msg/submit_result":
			list("results", uid).add(need(p, "message_id"));
			return obj("message_id", p.get("message_id"));
		case "api/contacts": {
			JsonArray a = new JsonArray();
			for (JsonElement e : list("contacts", uid)) {
				JsonElement c = node("users").get(e.getAsString());
				if (c != null) a.add(c);
			}
			return a;
		}
		case "api/notice/authority": {
			JsonObject a = node("authority").getAsJsonObject(uid);
			return a == null ? obj("flag", 0) : a;
		}
		case "api/notice/collected": {
			JsonArray ids = list("collected", uid), page = new JsonArray();
			int start = Math.max(0, num(p.get("start"), 0)), end = start + num(p.get("size"), 20);
			for (int i = start; i < ids.size() && i < end; i++) page.add(notices.get(ids.get(i).getAsString()));
			JsonObject o = obj("total", ids.size());
			o.add("list", page);
			return o;
		}
		case "api/notice/collect": {
			if (!notices.has(id)) throw new Fail(2, "notice not found: " + id);
			JsonArray a = new JsonArray(), ids = list("collected", uid);
			ids.remove(new JsonPrimitive(id));
			a.add(id);
			a.addAll(ids);
			node("collected").add(uid, a);
			return obj("msg_id", id);
		}
		case "api/notice/cancel_collect":
			if (!list("collected", uid).remove(new JsonPrimitive(id))) throw new Fail(2, "notice not collected: " + id);
			return obj("msg_id", id);
		case "api/notice/send": {
			JsonObject a = node("authority").getAsJsonObject(uid), n = new JsonObject();
			if (a == null || !"1".equals(String.valueOf(a.get("flag")))) throw new Fail(3, "no authority to send notices");
			JsonObject r = JsonParser.parseString(need(p, "receiver")).getAsJsonObject();
			boolean any = false;
			for (String k : new String[]{"custom", "org", "user"})
				any |= r.get(k) instanceof JsonArray && r.getAsJsonArray(k).size() > 0;
			if (!any) throw new Fail(2, "no receivers");
			int i = notices.size();
			do id = "m" + (1001 + i++); while (notices.has(id));
			n.addProperty("msg_id", id);
			n.addProperty("title", need(p, "title"));
			n.addProperty("msg_content", dec(need(p, "msg_content")));
			n.addProperty("send_time", 1000 * Long.parseLong(need(p, "push_time")));
			n.addProperty("is_receipt", num(p.get("is_receipt"), 0));
			n.addProperty("receipt_opt_json", dec(p.getOrDefault("receipt_opt_json", "")));
			n.add("receiver", r);
			notices.add(id, n);
			return obj("msg_id", id);
		}
		default:
			throw new Fail(404, "unknown api: " + path);
		}
	}

	private byte[] readFile(String name) throws IOException {
		File f = new File(filesDir, name);
		JsonElement t = node("files").get(name);
		if (!name.contains("/") && f.isFile()) return Files.readAllBytes(f.toPath());
		if (t == null) throw new Fail(404, "file not found: " + name);
		return t.getAsString().getBytes(UTF_8);
	}

	// db[k0][k1]... (made when missing)
	private JsonObject node(String... keys) {
		JsonObject o = db;
		for (String k : keys) {
			if (!o.has(k)) o.add(k, new JsonObject());
			o = o.getAsJsonObject(k);
		}
		return o;
	}

	private JsonArray list(String key, String uid) {
		JsonObject o = node(key);
		if (!o.has(uid)) o.add(uid, new JsonArray());
		return o.getAsJsonArray(uid);
	}

	private static int count(JsonObject o, String k) {
		int n = o.has(k) ? o.get(k).getAsInt() + 1 : 1;
		o.addProperty(k, n);
		return n;
	}

	private static String need(Map<String, String> p, String k) {
		String v = p.get(k);
		if (v == null || v.isEmpty()) throw new Fail(2, "missing " + k);
		return v;
	}

	private static int num(String s, int def) {
		return s == null || s.isEmpty() ? def : Integer.parseInt(s);
	}

	private static String dec(String s) {
		return URLDecoder.decode(s, UTF_8);
	}

	private static JsonObject obj(String k, Object v) {
		JsonObject o = new JsonObject();
		o.add(k, new Gson().toJsonTree(v));
		return o;
	}

	private static void send(HttpExchange x, int status, String type, byte[] b) throws IOException {
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		x.getResponseBody().write(b);
		x.close();
	}

	private static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}
}
