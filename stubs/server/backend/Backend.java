// Stand-in for the app's backend: a small HTTP server on loopback with its state in memory.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Backend {

	static final int API_PORT = 9080;
	static final int UPLOAD_PORT = 80;
	/** Base of the URLs handed out for stored files (a host mapped by stubs/hosts). */
	static final String FILE_BASE = "http://api.circle.example:" + API_PORT + "/file/";

	interface Handler {
		Object handle(Req r) throws Exception;
	}

	static final class Route {
		final String method;
		final String[] seg;
		final Handler h;

		Route(String method, String pattern, Handler h) {
			this.method = method;
			this.seg = pattern.substring(1).split("/");
			this.h = h;
		}
	}

	/** An application error: HTTP 200 with a non-0000 code and a readable message. */
	static final class Err extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Err(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	static final List<Route> ROUTES = new ArrayList<>();
	private static boolean started;

	static void route(String method, String pattern, Handler h) {
		ROUTES.add(new Route(method, pattern, h));
	}

	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			// A server of an earlier test JVM may still hold the port while that JVM exits: wait for it
			// to go. One that stays (another JVM using this machine's backend) keeps serving: use it.
			for (int i = 0; i < 50 && !portFree(); i++) {
				Thread.sleep(100);
			}
			// If another JVM's copy of this stub still answers /stub/ping on the API port, this
			// call registers no routes and opens no server. Requests then go to that copy and use
			// its in-memory state.
			if (!portFree() && answers()) {
				return;
			}
			Store.init();
			AccountApi.register();
			CircleApi.register();
			ContentApi.register();
			NewsApi.register();
			ImRelay.register();
			ExecutorService pool = Executors.newFixedThreadPool(6, r -> {
				Thread t = new Thread(r, "backend");
				t.setDaemon(true);
				return t;
			});
			List<HttpServer> servers = new ArrayList<>();
			for (int port : new int[]{API_PORT, UPLOAD_PORT}) {
				try {
					// Binds only the loopback address, so only programs on this machine can reach
					// this stub. The app reaches it through host names mapped to this machine, as
					// with FILE_BASE's host.
					HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
					s.createContext("/", Backend::serve);
					s.setExecutor(pool);
					servers.add(s);
				} catch (IOException e) {
					if (port == API_PORT) {
						throw e;
					}
					System.err.println("[backend] 无法监听端口 " + port + "：" + e);
				}
			}
			// started from a daemon thread, so the servers' dispatcher threads are daemons too
			Thread t = new Thread(() -> servers.forEach(HttpServer::start));
			t.setDaemon(true);
			t.start();
			t.join();
			started = true;
		} catch (Exception e) {
			throw new IllegalStateException("backend failed to start", e);
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("[backend] listening on " + API_PORT + " and " + UPLOAD_PORT);
		Thread.currentThread().join();
	}

	private static boolean portFree() {
		try (java.net.ServerSocket probe = new java.net.ServerSocket(API_PORT, 1, InetAddress.getLoopbackAddress())) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static boolean answers() {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http", InetAddress.getLoopbackAddress().getHostAddress(),
					API_PORT, "/stub/ping").openConnection(Proxy.NO_PROXY);
			c.setConnectTimeout(500);
			c.setReadTimeout(2000);
			boolean ok = c.getResponseCode() == 200;
			c.disconnect();
			return ok;
		} catch (IOException e) {
			return false;
		}
	}

	// ---- request handling ----

	static void serve(HttpExchange ex) {
		try (ex) {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/quanzi/") || path.startsWith("/im/")) {
				send(ex, 200, "application/json;charset=UTF-8", api(ex, method, path, body).getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("/stub/ping")) {
				send(ex, 200, "text/plain", "pong".getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/stub/sms/")) {
				String code;
				synchronized (Store.class) {
					Store.Code c = Store.sms.get(path.substring("/stub/sms/".length()));
					code = c == null ? null : c.code;
				}
				JsonObject o = new JsonObject();
				o.addProperty("code", code);
				send(ex, code == null ? 404 : 200, "application/json;charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
			} else if (path.startsWith("/file/") && method.equals("GET")) {
				Store.Media m;
				synchronized (Store.class) {
					m = Store.mediaByKey.get(path.substring("/file/".length()));
				}
				if (m == null) {
					send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				} else {
					send(ex, 200, m.type, m.data);
				}
			} else if (path.equals("/") && method.equals("POST")) {
				upload(ex, body);
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(bytes);
		}
	}

	static String api(HttpExchange ex, String method, String path, byte[] body) {
		Req r = new Req();
		String p = path.startsWith("/im/") ? path : path.substring("/quanzi".length());
		while (p.length() > 1 && p.endsWith("/")) {
			p = p.substring(0, p.length() - 1);
		}
		String[] seg = p.substring(1).split("/");
		r.token = ex.getRequestHeaders().getFirst("token");
		parseForm(ex.getRequestURI().getRawQuery(), r.q);
		String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		String text = new String(body, StandardCharsets.UTF_8);
		String start = text.strip();
		if (type.contains("x-www-form-urlencoded") && !start.startsWith("{") && !start.startsWith("[")) {
			parseForm(text, r.q);
		} else if (!start.isEmpty()) {
			try {
				r.body = JsonParser.parseString(text);
			} catch (RuntimeException e) {
				return wrap("4001", "请求格式错误", null);
			}
		}
		Route route = null;
		for (Route c : ROUTES) {
			if (c.method.equals(method) && c.seg.length == seg.length && matches(c.seg, seg)
					&& (route == null || wildcards(c) < wildcards(route))) {
				route = c;
			}
		}
		if (route == null) {
			return wrap("4004", "接口不存在", null);
		}
		for (int i = 0; i < seg.length; i++) {
			if (route.seg[i].equals("{}")) {
				r.p.add(seg[i]);
			}
		}
		try {
			Object data;
			synchronized (Store.class) {
				data = route.h.handle(r);
			}
			return wrap("0000", "成功", data);
		} catch (Err e) {
			return wrap(e.code, e.getMessage(), null);
		} catch (Exception e) {
			e.printStackTrace();
			return wrap("9999", "服务器错误", null);
		}
	}

	static boolean matches(String[] pattern, String[] seg) {
		for (int i = 0; i < seg.length; i++) {
			if (!pattern[i].equals("{}") && !pattern[i].equals(seg[i])) {
				return false;
			}
		}
		return true;
	}

	/** A literal segment beats a path variable: /v2/circle/detail before /v2/circle/{}. */
	static int wildcards(Route r) {
		return (int) Arrays.stream(r.seg).filter("{}"::equals).count();
	}

	static String wrap(String code, String message, Object data) {
		return "{\"status_code\":" + new JsonPrimitive(code) + ",\"status_message\":" + new JsonPrimitive(message)
				+ ",\"data\":" + (data == null ? "null" : Store.GSON.toJson(data)) + "}";
	}

	static void parseForm(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8);
			into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	/** One request: path variables, query/form fields, the JSON body and the token header. */
	static final class Req {
		final List<String> p = new ArrayList<>();
		final Map<String, String> q = new HashMap<>();
		JsonElement body;
		String token;

		long id(int i) {
			try {
				return Long.parseLong(p.get(i));
			} catch (NumberFormatException e) {
				throw new Err("4001", "参数错误");
			}
		}

		JsonElement get(String k) {
			if (body != null && body.isJsonObject()) {
				JsonElement e = body.getAsJsonObject().get(k);
				if (e != null && !e.isJsonNull()) {
					return e;
				}
			}
			return q.containsKey(k) ? new JsonPrimitive(q.get(k)) : null;
		}

		boolean has(String k) {
			return get(k) != null;
		}

		String str(String k) {
			JsonElement e = get(k);
			return e == null ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
		}

		Double dbl(String k) {
			String s = str(k);
			try {
				return s == null || s.isEmpty() ? null : Double.valueOf(s);
			} catch (NumberFormatException e) {
				throw new Err("4001", "参数错误：" + k);
			}
		}

		long need(String k) {
			Long v = lng(k);
			if (v == null) {
				throw new Err("4001", "参数错误：" + k);
			}
			return v;
		}

		Long lng(String k) {
			Double d = dbl(k);
			return d == null ? null : d.longValue();
		}

		Integer num(String k) {
			Double d = dbl(k);
			return d == null ? null : d.intValue();
		}

		/** 0/1 or true/false; null when absent. */
		Integer flag(String k) {
			String s = str(k);
			return s == null ? null : s.equals("true") ? Integer.valueOf(1) : s.equals("false") ? Integer.valueOf(0) : num(k);
		}

		String need(String k, String what) {
			String s = str(k);
			if (s == null || s.trim().isEmpty()) {
				throw new Err("4001", what + "不能为空");
			}
			return s.trim();
		}

		Store.User me() {
			Store.User u = token == null ? null : Store.tokens.get(token);
			if (u == null) {
				throw new Err("9901", "登录已失效，请重新登录");
			}
			return u;
		}
	}

	// ---- the upload host: multipart POST / answering raw {"key","hash"} ----

	static void upload(HttpExchange ex, byte[] body) throws IOException {
		Map<String, Part> parts = multipart(body, String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
		Part token = parts.get("token");
		Part file = parts.get("file");
		Part key = parts.get("key");
		String answer;
		synchronized (Store.class) {
			if (token == null || !Store.uploadTokens.contains(token.text()) || file == null) {
				send(ex, 401, "application/json", "{\"error\":\"bad token or no file\"}".getBytes(StandardCharsets.UTF_8));
				return;
			}
			String type = file.type;
			if (type == null || type.equals("application/octet-stream")) {
				String guess = URLConnection.guessContentTypeFromName(String.valueOf(file.filename));
				type = guess != null ? guess : "application/octet-stream";
			}
			Store.User u = Store.tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("token")));
			Store.Media m = Store.saveMedia(key == null ? null : key.text(), file.data, type, u == null ? null : u.id);
			answer = "{\"key\":" + new JsonPrimitive(m.key) + ",\"hash\":\"" + m.hash + "\"}";
		}
		send(ex, 200, "application/json", answer.getBytes(StandardCharsets.UTF_8));
	}

	static final class Part {
		String filename, type;
		byte[] data;

		String text() {
			return new String(data, StandardCharsets.UTF_8);
		}
	}

	static Map<String, Part> multipart(byte[] b, String contentType) {
		Map<String, Part> parts = new HashMap<>();
		int bi = contentType.indexOf("boundary=");
		if (bi < 0) {
			return parts;
		}
		String boundary = contentType.substring(bi + 9).split(";")[0].trim().replace("\"", "");
		byte[] dash = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] sep = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(b, dash, 0);
		if (pos < 0) {
			return parts;
		}
		pos += dash.length;
		while (pos + 1 < b.length && !(b[pos] == '-' && b[pos + 1] == '-')) {
			int he = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
			int de = he < 0 ? -1 : indexOf(b, sep, he + 4);
			if (de < 0) {
				break;
			}
			Part part = new Part();
			String name = null;
			for (String line : new String(b, pos, he - pos, StandardCharsets.UTF_8).split("\r\n")) {
				String lower = line.toLowerCase();
				if (lower.startsWith("content-disposition:")) {
					name = param(line, "name");
					part.filename = param(line, "filename");
				} else if (lower.startsWith("content-type:")) {
					part.type = line.substring(13).trim();
				}
			}
			part.data = Arrays.copyOfRange(b, he + 4, de);
			if (name != null) {
				parts.put(name, part);
			}
			pos = de + sep.length;
		}
		return parts;
	}

	private static String param(String header, String name) {
		for (String piece : header.split(";")) {
			String t = piece.trim();
			if (t.startsWith(name + "=")) {
				return t.substring(name.length() + 1).replace("\"", "");
			}
		}
		return null;
	}

	private static int indexOf(byte[] b, byte[] pat, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= b.length - pat.length; i++) {
			for (int j = 0; j < pat.length; j++) {
				if (b[i + j] != pat[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
