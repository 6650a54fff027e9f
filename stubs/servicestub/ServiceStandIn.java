// Stand-in for the vendor's service (account, billing, telephone, voice/image storage, game server), which can't be had here.
package servicestub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/** In-memory HTTP stand-in for the vendor's service on 127.0.0.1, answering the SDK's agents, uploads and pages. */
public class ServiceStandIn {
	/** Result codes of the mail account commands (80, 82, 83, 84). */
	public static final String MAIL_OK = "0";
	public static final String MAIL_EXISTS = "1";
	public static final String MAIL_NOT_FOUND = "2";
	public static final String MAIL_WRONG_PASSWORD = "3";

	private final HttpServer server;
	private final MarsCommands mars = new MarsCommands(this);
	final List<JSONObject> logs = new ArrayList<JSONObject>();
	final Map<String, byte[]> files = new HashMap<String, byte[]>();
	final Map<String, String> uploadKeys = new HashMap<String, String>();
	boolean acceptPurchases, acceptRsaKey;
	long ruleTime, privacyTime;
	int codeSeconds = 300, lockSeconds = 600, passSeconds = 600;
	String lastCode = "";
	private String forcedError = null;
	private String[] forcedStatus = null;
	private String lastPassKey = "", nextPassKey = null;

	/** A request that ends in an error reply {"reply":56,"0":code,"1":text}. */
	static final class Fail extends RuntimeException {
		final String code;

		Fail(String code, String text) {
			super(text);
			this.code = code;
		}
	}

	private ServiceStandIn(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/mars", ex -> serve(ex, () -> agent(ex, 'M')));
		server.createContext("/game", ex -> serve(ex, () -> agent(ex, 'G')));
		server.createContext("/api", ex -> serve(ex, () -> agent(ex, 'A')));
		server.createContext("/voice/upload", ex -> serve(ex, () -> voiceUpload(ex)));
		server.createContext("/voice/download/", ex -> serve(ex, () -> download(ex, "/voice/download/")));
		server.createContext("/image/personal", ex -> serve(ex, () -> image(ex, "personal")));
		server.createContext("/image/message", ex -> serve(ex, () -> image(ex, "message")));
		server.createContext("/web/", ex -> serve(ex, () -> web(ex)));
		server.start();
	}

	public static ServiceStandIn start(int port) {
		try {
			return new ServiceStandIn(port);
		} catch (IOException e) {
			throw new IllegalStateException("service stand-in could not start on port " + port, e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + port() + path;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) {
		ServiceStandIn service = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println("Service stand-in listening on " + service.url("/"));
	}

	public synchronized String lastTelephoneCode() {
		return lastCode;
	}

	public synchronized List<JSONObject> sentLogs() {
		return new ArrayList<JSONObject>(logs);
	}

	public synchronized void setAcceptPurchases(boolean accept) {
		acceptPurchases = accept;
	}

	public synchronized void setAcceptRsaKey(boolean accept) {
		acceptRsaKey = accept;
	}

	/** Update times (seconds) of the user rule and the privacy policy, answered by cmd 107. */
	public synchronized void setTermsTimes(long userRuleTime, long privacyPolicyTime) {
		ruleTime = userRuleTime;
		privacyTime = privacyPolicyTime;
	}

	/** Seconds a telephone code lives, a lock after too many failed binds lasts, and a verify pass lasts. */
	public synchronized void setTelephoneTimes(int codeExpiry, int failLock, int pass) {
		codeSeconds = codeExpiry;
		lockSeconds = failLock;
		passSeconds = pass;
	}

	/** The next agent request (Mars, Game or Api) is answered with error {@code code}. */
	public synchronized void forceError(int code) {
		forcedError = Integer.toString(code);
	}

	/** The next agent reply also carries a new pass key (reply 51), which it returns. */
	public synchronized String rotatePassKey() {
		nextPassKey = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
		return nextPassKey;
	}

	/** The pass key ("keys") the last agent request carried; "" when it had none. */
	public synchronized String lastPassKey() {
		return lastPassKey;
	}

	/** The next agent request is answered with one entry (reply cmd+1) carrying this status and platformErrorCode. */
	public synchronized void forceStatus(int status, int platformErrorCode) {
		forcedStatus = new String[]{Integer.toString(status), Integer.toString(platformErrorCode)};
	}

	public synchronized String passwordOf(String playerId) {
		return mars.passwordOf(playerId);
	}

	public synchronized String mailTemporaryPassword(String mail) {
		return mars.temporaryPasswords.get(mail);
	}

	/** Bytes stored under a voice download key or an image key ("personal/..." or "message/..."); null when unknown. */
	public synchronized byte[] storedFile(String key) {
		return files.get(key);
	}

	private interface Work {
		void run() throws Exception;
	}

	private void serve(HttpExchange ex, Work work) throws IOException {
		try {
			work.run();
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void agent(HttpExchange ex, char kind) throws IOException {
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		if (body.isEmpty() && ex.getRequestURI().getRawQuery() != null)
			body = ex.getRequestURI().getRawQuery();
		String reply;
		synchronized (this) {
			reply = answer(kind, body).toString();
		}
		send(ex, 200, "text/plain; charset=utf-8", Base64.getEncoder().encode(reply.getBytes(StandardCharsets.UTF_8)));
	}

	private JSONObject answer(char kind, String body) {
		List<JSONObject> entries;
		try {
			JSONObject req = decode(form(body).get("p"));
			lastPassKey = req.has("keys") ? req.getJSONArray("keys").optString(0) : "";
			if (forcedError != null) {
				String code = forcedError;
				forcedError = null;
				throw new Fail(code, "forced error");
			}
			int cmd = req.getInt("cmd");
			entries = forcedStatus != null ? list(entry(cmd + 1, "status", forcedStatus[0], "platformErrorCode", forcedStatus[1]))
					: kind == 'M' ? mars.handle(cmd, req) : kind == 'G' ? game(cmd, req) : null;
			forcedStatus = null;
			if (entries == null)
				entries = additional(cmd, req);
		} catch (Fail f) {
			entries = list(error(f.code, f.getMessage()));
		} catch (Exception e) {
			entries = list(error("21", String.valueOf(e)));
		}
		if (nextPassKey != null) {
			entries.add(entry(51, "keys", nextPassKey));
			nextPassKey = null;
		}
		return svrcb(entries);
	}

	private static JSONObject decode(String p) throws JSONException {
		if (p == null)
			throw new Fail("21", "no p field");
		try {
			return new JSONObject(new String(Base64.getDecoder().decode(p.trim()), StandardCharsets.UTF_8));
		} catch (IllegalArgumentException notBase64) {
			return new JSONObject(p);
		}
	}

	private static Map<String, String> form(String body) throws IOException {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		return map;
	}

	/** Game agent: 1 session token, 3 trade data, 5 nickname, 6 bind state; other commands are additional ones. */
	private List<JSONObject> game(int cmd, JSONObject req) throws JSONException {
		MarsCommands.Account a = mars.players.get(req.optString("playerId"));
		switch (cmd) {
		case 1:
			return list(entry(1, "status", mars.useToken(req.optString("token")) ? 0 : 1));
		case 3:
			return list(entry(3, "status", a != null ? 0 : 1));
		case 5:
			return list(entry(5, "status", a != null ? 0 : 1, "nickname", a != null ? a.nickname : ""));
		case 6:
			boolean isBind = a != null && !a.binds.isEmpty();
			return list(entry(6, "status", a != null ? 0 : 1, "isBind", isBind ? "1" : "0", "platform", isBind ? MarsCommands.lastBindPlatform(a) : 0));
		default:
			return null;
		}
	}

	/** Any other command: its comma-joined values echoed as "0", "1", ... in reply cmd+1; a first value "error" gives error reply 56. */
	private static List<JSONObject> additional(int cmd, JSONObject req) throws JSONException {
		String data = req.optString("data");
		String[] values = data.isEmpty() ? new String[0] : data.split(",");
		if (values.length > 0 && values[0].equals("error"))
			throw new Fail(values.length > 1 ? values[1] : "99", "additional protocol error");
		JSONObject e = entry(cmd + 1, "status", 0);
		for (int i = 0; i < values.length; i++)
			e.put(Integer.toString(i), values[i]);
		return list(e);
	}

	private void voiceUpload(HttpExchange ex) throws IOException {
		Multipart m = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
		JSONObject entry = new JSONObject();
		synchronized (this) {
			byte[] data = m.files.get("file");
			if (data == null) {
				entry = error("21", "no file part");
			} else {
				String key = owner(m) + "/" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "/" + UUID.randomUUID() + ".amr";
				files.put(key, data);
				put(entry, "downloadKey", key);
			}
		}
		sendJson(ex, svrcb(list(entry)));
	}

	private void image(HttpExchange ex, String kind) throws IOException {
		if (ex.getRequestMethod().equalsIgnoreCase("GET")) {
			download(ex, "/image/");
			return;
		}
		Multipart m = Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody().readAllBytes());
		JSONObject entry;
		synchronized (this) {
			byte[] data = m.files.get("file");
			if (data == null)
				entry = entry(1, "status", 1);
			else {
				String ext = m.fields.containsKey("extensionName") ? m.fields.get("extensionName") : "png";
				String key = kind + "/" + owner(m) + "/" + UUID.randomUUID() + "." + ext;
				files.put(key, data);
				entry = entry(1, "status", 0, "url", url("/image/" + key));
				if (m.files.containsKey("file2")) {
					String key2 = kind + "/" + owner(m) + "/" + UUID.randomUUID() + "." + ext;
					files.put(key2, m.files.get("file2"));
					put(entry, "url2", url("/image/" + key2));
				}
				mars.addRecentImage(m.fields, key.substring(key.lastIndexOf('/') + 1));
			}
		}
		sendJson(ex, svrcb(list(entry)));
	}

	/** The player owning an upload session key, "x" when the key is unknown. */
	private String owner(Multipart m) {
		String player = uploadKeys.get(m.fields.get("sessionKey"));
		return player != null ? player : "x";
	}

	private void download(HttpExchange ex, String prefix) throws IOException {
		String key = ex.getRequestURI().getPath().substring(prefix.length());
		byte[] data;
		synchronized (this) {
			data = files.get(key);
		}
		if (data == null) {
			send(ex, 404, "text/plain; charset=utf-8", ("no file " + key).getBytes(StandardCharsets.UTF_8));
			return;
		}
		ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"" + key.substring(key.lastIndexOf('/') + 1) + "\"");
		send(ex, 200, "application/octet-stream", data);
	}

	/** Tiny pages: "/web/billing?token=..." names the paying player; any other page shows its name and the terms times. */
	private void web(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/web/".length()).replaceAll("[^A-Za-z0-9_./-]", "");
		String query = ex.getRequestURI().getQuery() == null ? "" : ex.getRequestURI().getQuery();
		String text;
		synchronized (this) {
			if (name.equals("billing")) {
				String token = query.startsWith("token=") ? query.substring(6).split("&")[0] : "";
				MarsCommands.Account a = mars.webTokens.get(token);
				text = a != null ? "Billing for player " + a.pid : "Invalid billing token";
			} else {
				text = "Updated " + ruleTime + " / " + privacyTime;
			}
		}
		String html = "<html><head><title>" + name + "</title></head><body><h1>" + name + "</h1><p>" + text + "</p></body></html>";
		send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	static JSONObject entry(Object reply, Object... keyValues) {
		JSONObject o = new JSONObject();
		put(o, "reply", reply);
		for (int i = 0; i + 1 < keyValues.length; i += 2)
			put(o, String.valueOf(keyValues[i]), keyValues[i + 1]);
		return o;
	}

	/** Numbers go out as strings, which every handler reads (getString, getInt and optLong accept them). */
	static void put(JSONObject o, String key, Object value) {
		try {
			o.put(key, value instanceof JSONObject ? value : String.valueOf(value));
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	static JSONObject error(String code, String text) {
		return entry(56, "0", code, "1", text);
	}

	static List<JSONObject> list(JSONObject... entries) {
		return new ArrayList<JSONObject>(Arrays.asList(entries));
	}

	private static JSONObject svrcb(List<JSONObject> entries) {
		JSONObject all = new JSONObject();
		for (int i = 0; i < entries.size(); i++)
			put(all, Integer.toString(i), entries.get(i));
		JSONObject root = new JSONObject();
		put(root, "SVRCB", all);
		return root;
	}

	private static void sendJson(HttpExchange ex, JSONObject json) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
	}
}
