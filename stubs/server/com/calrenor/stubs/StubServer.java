/*
 * Stand-in for the three servers the SDK talks to: the ad server (api.videoads.example), the offerwall
 * server (www.offers.example, and www.adoffers.example for the offerwall page) and the notification
 * server (api.notifications.example). It runs on loopback in the JVM that uses it (JDK only), answers
 * from the small data files in stubs/data and from what the SDK sent, and records every request.
 * Once started it points those hosts at itself: http and https URLs for them open a plain http
 * connection to its own port, so the SDK keeps its real URLs and no product class knows of it.
 */
package com.calrenor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.stream.Stream;

/**
 * The stand-in server. {@link #start()} starts it (or returns the running one) and routes the SDK's
 * hosts to it; {@link #reset()} gives fresh data and clears the records, issued keys and transactions.
 */
public final class StubServer {

	/** The hosts the SDK names; requests for them are answered here. */
	public static final Set<String> HOSTS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
			"api.videoads.example", "www.offers.example", "www.adoffers.example", "api.notifications.example")));

	/** JVM-wide settings (class loaders may hold several copies of this class). */
	private static final String PORT_PROPERTY = "stubs.server.port";
	private static final String ROUTING_PROPERTY = "stubs.server.routing";

	private static StubServer current;

	private final HttpServer server;
	private final Path dataDir;
	private final List<Request> records = new CopyOnWriteArrayList<>();
	private final Set<String> accessKeys = ConcurrentHashMap.newKeySet();
	/** t_id -> {status, points} of the transactions the offerwall answers issued. */
	private final Map<String, String[]> transactions = new ConcurrentHashMap<>();
	private final Map<String, Object> data = new ConcurrentHashMap<>();

	private StubServer(Path dataDir) throws IOException {
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "stub-server");
			t.setDaemon(true);
			return t;
		}));
	}

	/**
	 * Starts the stand-in on an ephemeral loopback port with fresh data and routes the SDK's hosts
	 * to it. When one is already running in this class loader, the hosts are routed to that one
	 * again and it is returned as it is.
	 */
	public static synchronized StubServer start() {
		if (current != null) {
			System.setProperty(PORT_PROPERTY, Integer.toString(current.port()));
			return current;
		}
		try {
			StubServer s = new StubServer(Paths.get(System.getProperty("stubs.data", "stubs/data")));
			s.reset();
			s.server.start();
			System.setProperty(PORT_PROPERTY, Integer.toString(s.port()));
			installRouting();
			current = s;
			return s;
		} catch (IOException e) {
			throw new IllegalStateException("stand-in server did not start", e);
		}
	}

	/** The running stand-in of this class loader, or null. */
	public static synchronized StubServer current() {
		return current;
	}

	/** Stops the server; the SDK's hosts then answer nothing until the next start. */
	public synchronized void stop() {
		server.stop(0);
		if (Integer.toString(port()).equals(System.getProperty(PORT_PROPERTY))) {
			System.clearProperty(PORT_PROPERTY);
		}
		synchronized (StubServer.class) {
			if (current == this) {
				current = null;
			}
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** Fresh data from the files, and no records, access keys or transactions. */
	public synchronized StubServer reset() {
		records.clear();
		accessKeys.clear();
		transactions.clear();
		data.clear();
		try (Stream<Path> files = Files.list(dataDir)) {
			for (Path f : (Iterable<Path>) files::iterator) {
				String name = f.getFileName().toString();
				if (name.endsWith(".json")) {
					data.put(name.substring(0, name.length() - 5), Json.parse(new String(Files.readAllBytes(f), StandardCharsets.UTF_8)));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("stand-in data not readable in " + dataDir.toAbsolutePath(), e);
		}
		return this;
	}

	// ---- what tests read and tweak ----

	/** Every request received since the last reset, in order. */
	public List<Request> requests() {
		return new ArrayList<>(records);
	}

	/** The requests whose path contains the given text, e.g. "NetworkServlet". */
	public List<Request> requests(String pathPart) {
		List<Request> list = new ArrayList<>();
		for (Request r : records) {
			if (r.path.contains(pathPart)) {
				list.add(r);
			}
		}
		return list;
	}

	/** The last request whose path contains the given text, or null. */
	public Request last(String pathPart) {
		List<Request> list = requests(pathPart);
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	public void print(PrintStream out) {
		out.println("Requests received by the stand-in server (" + records.size() + "):");
		for (Request r : records) {
			out.println("  " + r);
		}
	}

	/**
	 * The parsed data file of that name (without ".json"), live: maps, lists and strings that a test
	 * may change. Files: networks, adlist, campaigns, offerwall, notifications.
	 */
	public Object data(String name) {
		return data.get(name);
	}

	/** Replaces a data file's content for this run. */
	public void setData(String name, String json) {
		data.put(name, Json.parse(json));
	}

	/** Chooses which of campaigns.json the ad list serves, in order; none gives an empty ad list. */
	public void serveCampaigns(String... names) {
		map("adlist").put("serve", new ArrayList<Object>(Arrays.asList(names)));
	}

	/** The offerwall's campaign list, live (clear it for a campaign count of 0). */
	@SuppressWarnings("unchecked")
	public List<Object> offerwallCampaigns() {
		return (List<Object>) map("offerwall").get("campaigns");
	}

	/** The access keys issued (and so known); a test may add or remove keys. */
	public Set<String> accessKeys() {
		return accessKeys;
	}

	/** t_id -> status ("1" confirmed, "0" pending, "-1" refused) of the issued transactions. */
	public Map<String, String> transactions() {
		Map<String, String> m = new LinkedHashMap<>();
		for (Map.Entry<String, String[]> e : transactions.entrySet()) {
			m.put(e.getKey(), e.getValue()[0]);
		}
		return m;
	}

	/** Sets the status checkTransaction gives for an issued (or a new) transaction. */
	public void setTransactionStatus(String tId, String status, String points) {
		transactions.put(tId, new String[]{status, points});
	}

	// ---- the server ----

	private void handle(HttpExchange ex) throws IOException {
		String raw = ex.getRequestURI().getRawPath();
		String scheme = "http";
		String host = "";
		String path = raw;
		// Routed requests carry "/<scheme>/<host>" in front of the SDK's own path.
		String[] parts = raw.split("/", 4);
		if (parts.length >= 3 && HOSTS.contains(parts[2])) {
			scheme = parts[1];
			host = parts[2];
			path = parts.length == 4 ? "/" + parts[3] : "/";
		}
		String query = ex.getRequestURI().getRawQuery();
		byte[] body = ex.getRequestBody().readAllBytes();
		Request r = new Request(ex.getRequestMethod(), scheme, host, path, query == null ? "" : query,
				new String(body, StandardCharsets.UTF_8));
		records.add(r);
		Answer a;
		try {
			a = answer(r);
		} catch (RuntimeException e) {
			a = new Answer(500, "text/plain", ("stand-in failed: " + e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", a.type);
		ex.sendResponseHeaders(a.code, a.body.length == 0 ? -1 : a.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(a.body);
		}
	}

	private synchronized Answer answer(Request r) {
		if (r.path.startsWith("/media/")) {
			return media(r.path.substring("/media/".length()));
		}
		switch (r.host + r.path) {
		case "api.videoads.example/index.php/api/userInfo/register":
			return register(r);
		case "api.videoads.example/index.php/api/NetworkList":
			return knownKey(r) ? json(data.get("networks")) : refused("");
		case "api.videoads.example/index.php/api/NetworkServlet":
			return knownKey(r) ? adList(r) : refused(new ArrayList<>());
		case "api.videoads.example/index.php/api/getVideoStatus":
		case "api.videoads.example/index.php/api/session":
		case "api.videoads.example/index.php/api/events":
		case "api.notifications.example/money2/notification/event":
			return knownKey(r) ? json(status("1", "Success")) : refused(null);
		case "api.notifications.example/money2/notification/getNotifications":
			return notifications(r);
		case "www.offers.example/mobile/userInfo":
		case "www.adoffers.example/mobile/userInfo":
			return offerwall(r);
		case "www.offers.example/mobile/checkTransaction":
			return checkTransaction(r);
		default:
			break;
		}
		if (r.host.equals("api.videoads.example") && r.path.startsWith("/track/")) {
			return json(status("1", "Tracked"));
		}
		if (r.host.equals("api.videoads.example") && r.path.startsWith("/survey/")) {
			return html("<html><body><h3>Survey</h3><form><input type=\"text\" name=\"answer\"/>"
					+ "<input type=\"submit\"/></form></body></html>");
		}
		if (r.host.endsWith("offers.example") && r.path.startsWith("/mobile/proceed/")) {
			// The offer's landing: an install offer sends the browser on to the market.
			String pkg = r.param("package");
			return html("<html><body>Offer accepted." + (pkg == null ? "" : "<script>location.href='market://details?id="
					+ pkg + "';</script>") + "</body></html>");
		}
		return new Answer(404, "application/json", Json.write(status("0", "Not found")).getBytes(StandardCharsets.UTF_8));
	}

	/** Issues a new access key for a registration that carries the app's id and security key. */
	private Answer register(Request r) {
		if (!"POST".equals(r.method) || isBlank(r.param("app_id")) || isBlank(r.param("security_key"))) {
			return json(status("0", "Invalid application"));
		}
		String key = UUID.randomUUID().toString().replace("-", "");
		accessKeys.add(key);
		Map<String, Object> others = new LinkedHashMap<>();
		others.put("accesskey", key);
		Map<String, Object> m = status("1", "User registered");
		m.put("others", others);
		return json(m);
	}

	/**
	 * The ad list: the served campaigns (each with tracker URLs for the tracked events, its nested
	 * JSON sent as text), and the offer ids the SDK holds that are no longer served.
	 */
	@SuppressWarnings("unchecked")
	private Answer adList(Request r) {
		Map<String, Object> m = copy(map("adlist"));
		Object serve = m.remove("serve");
		Object events = m.remove("tracked_events");
		Map<String, Object> campaigns = copy(map("campaigns"));
		List<Object> others = new ArrayList<>();
		Set<String> served = new HashSet<>();
		if (serve instanceof List) {
			for (Object name : (List<?>) serve) {
				Object c = campaigns.get(name);
				if (c instanceof Map) {
					Map<String, Object> campaign = (Map<String, Object>) c;
					String offerId = String.valueOf(campaign.get("offer_id"));
					if (!campaign.containsKey("trackers") && events instanceof List) {
						Map<String, Object> trackers = new LinkedHashMap<>();
						for (Object event : (List<?>) events) {
							trackers.put(String.valueOf(event), new ArrayList<Object>(Collections.singletonList(
									"https://api.videoads.example/track/" + event + "?offer_id=" + offerId)));
						}
						campaign.put("trackers", trackers);
					}
					for (String nested : new String[]{"trackers", "follow_up"}) {
						if (campaign.get(nested) instanceof Map) {
							campaign.put(nested, Json.write(campaign.get(nested)));
						}
					}
					others.add(campaign);
					served.add(offerId);
				}
			}
		}
		List<String> invalid = new ArrayList<>();
		String offerIds = r.param("offerids");
		if (offerIds != null) {
			for (String id : offerIds.split(",")) {
				id = id.trim();
				if (!id.isEmpty() && !"0".equals(id) && !served.contains(id)) {
					invalid.add(id);
				}
			}
		}
		m.put("invalid_cached_offerids", String.join(",", invalid));
		m.put("others", others);
		return json(m);
	}

	/** The offerwall's campaigns: JSON with res_type=json, else the page with its JS bridge call. */
	private Answer offerwall(Request r) {
		Map<String, Object> m = copy(map("offerwall"));
		for (Object c : offerwallCampaigns()) {
			Map<?, ?> campaign = (Map<?, ?>) c;
			String tId = String.valueOf(campaign.get("t_id"));
			if (!transactions.containsKey(tId)) {
				transactions.put(tId, new String[]{"1", String.valueOf(campaign.get("points"))});
			}
		}
		if ("json".equals(r.param("res_type"))) {
			return json(m);
		}
		String list = Json.write(m).replace("</", "<\\/");
		return html("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Offers</title>\n"
				+ "<script id=\"campaigns\" type=\"application/json\">" + list + "</script>\n"
				+ "<script>\n"
				+ "function updateCampaignList(list) {\n"
				+ "  var ul = document.getElementById('offers'); ul.innerHTML = '';\n"
				+ "  for (var i = 0; i < list.campaigns.length; i++) { var c = list.campaigns[i];\n"
				+ "    var li = document.createElement('li');\n"
				+ "    li.innerHTML = '<a href=\"' + c.url + '\">' + c.title + ' (+' + c.points + ')<\\/a>';\n"
				+ "    ul.appendChild(li); }\n"
				+ "}\n"
				+ "window.onload = function() {\n"
				+ "  var json = document.getElementById('campaigns').textContent;\n"
				+ "  if (window.AndroidFunction) { AndroidFunction.getCampaignList(json); } else { updateCampaignList(JSON.parse(json)); }\n"
				+ "};\n"
				+ "</script></head><body><ul id=\"offers\"></ul></body></html>");
	}

	/** Confirms the transactions the offerwall issued and refuses the others; Base64 both ways. */
	private Answer checkTransaction(Request r) {
		List<Object> items = new ArrayList<>();
		String fields = r.param("fields");
		if (fields != null) {
			String request = new String(Base64.getDecoder().decode(fields.trim().replace(' ', '+')), StandardCharsets.UTF_8);
			Object tIds = ((Map<?, ?>) Json.parse(request)).get("t_ids");
			for (String tId : String.valueOf(tIds).split(",")) {
				tId = tId.trim();
				if (tId.isEmpty()) {
					continue;
				}
				String[] t = transactions.get(tId);
				Map<String, Object> item = new LinkedHashMap<>();
				item.put("status", t == null ? "-1" : t[0]);
				item.put("points", t == null ? "0" : t[1]);
				item.put("t_id", tId);
				items.add(item);
			}
		}
		byte[] encoded = Base64.getEncoder().encode(Json.write(items).getBytes(StandardCharsets.UTF_8));
		return new Answer(200, "text/plain", encoded);
	}

	/** The notifications of the data file, for the app that asked. */
	@SuppressWarnings("unchecked")
	private Answer notifications(Request r) {
		List<Object> list = (List<Object>) Json.parse(Json.write(data.get("notifications")));
		for (Object n : list) {
			Map<String, Object> notification = (Map<String, Object>) n;
			if ("".equals(notification.get("app_id")) && r.param("app_id") != null) {
				notification.put("app_id", r.param("app_id"));
			}
		}
		return json(list);
	}

	private Answer media(String name) {
		Path file = dataDir.resolve("media").resolve(name).normalize();
		if (!file.startsWith(dataDir.resolve("media")) || !Files.isRegularFile(file)) {
			return new Answer(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
		}
		try {
			String type = name.endsWith(".png") ? "image/png" : name.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
			return new Answer(200, type, Files.readAllBytes(file));
		} catch (IOException e) {
			return new Answer(500, "text/plain", new byte[0]);
		}
	}

	private boolean knownKey(Request r) {
		String key = r.param("key");
		return key != null && accessKeys.contains(key);
	}

	/** The answer to an unknown access key; "others" as the parser of that call reads it. */
	private Answer refused(Object others) {
		Map<String, Object> m = status("0", "Invalid access key");
		if (others != null) {
			m.put("others", others);
		}
		return json(m);
	}

	private static boolean isBlank(String value) {
		return value == null || value.trim().isEmpty();
	}

	private static Map<String, Object> status(String status, String message) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("status", status);
		m.put("message", message);
		return m;
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> map(String name) {
		return (Map<String, Object>) data.get(name);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> copy(Map<String, Object> m) {
		return (Map<String, Object>) Json.parse(Json.write(m));
	}

	private static Answer json(Object value) {
		return new Answer(200, "application/json; charset=utf-8", Json.write(value).getBytes(StandardCharsets.UTF_8));
	}

	private static Answer html(String page) {
		return new Answer(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static final class Answer {
		final int code;
		final String type;
		final byte[] body;

		Answer(int code, String type, byte[] body) {
			this.code = code;
			this.type = type;
			this.body = body;
		}
	}

	/** One request as the SDK sent it: method, scheme, host, path, raw query and body. */
	public static final class Request {
		public final String method;
		public final String scheme;
		public final String host;
		public final String path;
		public final String query;
		public final String body;

		Request(String method, String scheme, String host, String path, String query, String body) {
			this.method = method;
			this.scheme = scheme;
			this.host = host;
			this.path = path;
			this.query = query;
			this.body = body;
		}

		/** The decoded value of a query parameter, else of a form body parameter, or null. */
		public String param(String name) {
			String v = formParam(query, name);
			return v != null ? v : formParam(body, name);
		}

		/** The URL the SDK asked for. */
		public String url() {
			return scheme + "://" + host + path + (query.isEmpty() ? "" : "?" + query);
		}

		@Override
		public String toString() {
			return method + " " + url() + (body.isEmpty() ? "" : "  body: " + body);
		}

		private static String formParam(String form, String name) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				if (URLDecoder.decode(k, StandardCharsets.UTF_8).equals(name)) {
					return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
				}
			}
			return null;
		}
	}

	// ---- routing of the SDK's hosts ----

	/**
	 * Installs, once per JVM, a URL handler for http and https that sends the SDK's hosts to the
	 * running stand-in's port (read from a system property, so any copy of this class finds it) and
	 * every other host to the JDK's own handlers.
	 */
	private static void installRouting() throws IOException {
		synchronized (System.class) {
			if (System.getProperty(ROUTING_PROPERTY) != null) {
				return;
			}
			// URLs made before the factory keep the JDK's handlers; new URLs in their context inherit them.
			final URL httpDefault = new URL("http://localhost/");
			final URL httpsDefault = new URL("https://localhost/");
			URL.setURLStreamHandlerFactory(protocol -> {
				if ("http".equals(protocol)) {
					return new Router(httpDefault, httpDefault, 80);
				}
				if ("https".equals(protocol)) {
					return new Router(httpDefault, httpsDefault, 443);
				}
				return null;
			});
			System.setProperty(ROUTING_PROPERTY, "installed");
		}
	}

	private static final class Router extends URLStreamHandler {
		private final URL jdkHttp;
		private final URL jdkContext;
		private final int defaultPort;

		Router(URL jdkHttp, URL jdkContext, int defaultPort) {
			this.jdkHttp = jdkHttp;
			this.jdkContext = jdkContext;
			this.defaultPort = defaultPort;
		}

		@Override
		protected URLConnection openConnection(URL u) throws IOException {
			return openConnection(u, null);
		}

		@Override
		protected URLConnection openConnection(URL u, Proxy proxy) throws IOException {
			String port = System.getProperty(PORT_PROPERTY);
			if (port != null && HOSTS.contains(u.getHost().toLowerCase())) {
				String address = InetAddress.getLoopbackAddress().getHostAddress();
				String loopback = "http://" + (address.contains(":") ? "[" + address + "]" : address) + ":" + port
						+ "/" + u.getProtocol() + "/" + u.getHost().toLowerCase() + u.getFile();
				return new URL(jdkHttp, loopback).openConnection(Proxy.NO_PROXY);
			}
			URL jdkUrl = new URL(jdkContext, u.toExternalForm());
			return proxy == null ? jdkUrl.openConnection() : jdkUrl.openConnection(proxy);
		}

		@Override
		protected int getDefaultPort() {
			return defaultPort;
		}
	}

	// ---- a small JSON reader and writer (the data files and the answers) ----

	/** Reads JSON into LinkedHashMap, ArrayList, String, Long/Double, Boolean and null; writes them back. */
	static final class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String text) {
			Json j = new Json(text);
			Object v = j.value();
			j.space();
			if (j.i != text.length()) {
				throw new IllegalArgumentException("trailing text in JSON at " + j.i);
			}
			return v;
		}

		private void space() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
				i++;
			}
		}

		private Object value() {
			space();
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				space();
				if (s.charAt(i) == '}') {
					i++;
					return m;
				}
				do {
					space();
					String k = string();
					space();
					expect(':');
					m.put(k, value());
					space();
				} while (s.charAt(i++) == ',');
				check(s.charAt(i - 1) == '}');
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				space();
				if (s.charAt(i) == ']') {
					i++;
					return l;
				}
				do {
					l.add(value());
					space();
				} while (s.charAt(i++) == ',');
				check(s.charAt(i - 1) == ']');
				return l;
			}
			if (c == '"') {
				return string();
			}
			for (String word : new String[]{"true", "false", "null"}) {
				if (s.startsWith(word, i)) {
					i += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
				i++;
			}
			String n = s.substring(start, i);
			check(!n.isEmpty());
			return n.matches("-?\\d+") ? (Object) Long.valueOf(n) : (Object) Double.valueOf(n);
		}

		private String string() {
			expect('"');
			StringBuilder b = new StringBuilder();
			char c;
			while ((c = s.charAt(i++)) != '"') {
				if (c == '\\') {
					c = s.charAt(i++);
					switch (c) {
					case 'n': b.append('\n'); break;
					case 't': b.append('\t'); break;
					case 'r': b.append('\r'); break;
					case 'b': b.append('\b'); break;
					case 'f': b.append('\f'); break;
					case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
					default: b.append(c);
					}
				} else {
					b.append(c);
				}
			}
			return b.toString();
		}

		private void expect(char c) {
			check(s.charAt(i++) == c);
		}

		private void check(boolean ok) {
			if (!ok) {
				throw new IllegalArgumentException("bad JSON near " + i);
			}
		}

		static String write(Object v) {
			StringBuilder b = new StringBuilder();
			write(v, b);
			return b.toString();
		}

		private static void write(Object v, StringBuilder b) {
			if (v instanceof Map) {
				b.append('{');
				String sep = "";
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					b.append(sep);
					quote(String.valueOf(e.getKey()), b);
					b.append(':');
					write(e.getValue(), b);
					sep = ",";
				}
				b.append('}');
			} else if (v instanceof List) {
				b.append('[');
				String sep = "";
				for (Object o : (List<?>) v) {
					b.append(sep);
					write(o, b);
					sep = ",";
				}
				b.append(']');
			} else if (v instanceof String) {
				quote((String) v, b);
			} else {
				b.append(v);
			}
		}

		private static void quote(String t, StringBuilder b) {
			b.append('"');
			for (char c : t.toCharArray()) {
				switch (c) {
				case '"': b.append("\\\""); break;
				case '\\': b.append("\\\\"); break;
				case '\n': b.append("\\n"); break;
				case '\r': b.append("\\r"); break;
				case '\t': b.append("\\t"); break;
				default:
					if (c < 0x20) {
						b.append(String.format("\\u%04x", (int) c));
					} else {
						b.append(c);
					}
				}
			}
			b.append('"');
		}
	}
}
