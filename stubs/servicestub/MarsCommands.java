// Stand-in for the vendor's service (account, billing, telephone, voice/image storage, game server), which can't be had here.
package servicestub;

import static servicestub.ServiceStandIn.entry;
import static servicestub.ServiceStandIn.list;
import static servicestub.ServiceStandIn.put;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/** Mars agent commands of the service stand-in: accounts, logins, binds, mail accounts, telephone, billing, host info. */
final class MarsCommands {
	static final int MAX_FAIL_COUNT = 5;
	private static final int REPLY_SERVER_TIME = 50;
	private static final String CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";

	static final class Account {
		String aid, pid, password, pwdVersion = "1", device = "", nickname = "", phone = "", session = "";
		final Map<Integer, String> binds = new LinkedHashMap<Integer, String>();
		int failCount, failHistory;
		long failUntil, passUntil, codeUntil;
		String code = "", codePhone = "";
		boolean codeForBind;
	}

	private static final class Mail {
		String password, uid;
	}

	private static final class Order {
		String id, aid, serverID, characterID, productId;
		boolean paid;
	}

	private static final class Host {
		String information = "";
		final List<String> recentImage = new ArrayList<String>();
		int version;
	}

	private final ServiceStandIn service;
	private final Random random = new Random();
	private final Map<String, Account> accounts = new HashMap<String, Account>();
	final Map<String, Account> players = new HashMap<String, Account>();
	private final Map<String, Account> bound = new HashMap<String, Account>();
	private final Map<String, String> uids = new HashMap<String, String>();
	private final Map<String, Mail> mails = new HashMap<String, Mail>();
	final Map<String, String> temporaryPasswords = new HashMap<String, String>();
	private final Map<String, Account> sessions = new HashMap<String, Account>();
	private final Map<String, Account> tokens = new HashMap<String, Account>();
	final Map<String, Account> webTokens = new HashMap<String, Account>();
	private final Map<String, Account> phones = new HashMap<String, Account>();
	private final List<Order> orders = new ArrayList<Order>();
	private final Map<String, Host> hosts = new HashMap<String, Host>();

	MarsCommands(ServiceStandIn service) {
		this.service = service;
	}

	/** Answers a Mars agent command; null for a command that is not one of the service's own (an additional one). */
	List<JSONObject> handle(int cmd, JSONObject req) throws JSONException {
		switch (cmd) {
		case 30:
			service.logs.add(req);
			return list(entry(31, "status", 0));
		case 36:
			return bind(req);
		case 40: case 69:
			return guest(cmd, req);
		case 41: case 72:
			return sns(cmd, req);
		case 43:
			return byPlayerId(req);
		case 44:
			return login(req);
		case 67:
			return billing(req);
		case 70:
			return modifyPassword(req);
		case 80: case 82: case 83: case 84:
			return mail(cmd, req);
		case 86:
			return webBilling(req);
		case 88: case 90: case 92:
			return telephone(cmd, req);
		case 94: {
			Account a = session(req);
			String key = random(16);
			service.uploadKeys.put(key, a.pid);
			return withTime(entry(95, "status", 0, "sessionKey", key));
		}
		case 101: {
			Account a = session(req);
			String nickname = req.optString("nickname");
			if (!nickname.isEmpty())
				a.nickname = nickname;
			return list(entry(102, "status", nickname.isEmpty() ? 1 : 0));
		}
		case 103:
			return host(req);
		case 107:
			return list(entry(108, "status", 0, "time", service.ruleTime, "ptime", service.privacyTime));
		default:
			return null;
		}
	}

	String passwordOf(String playerId) {
		Account a = players.get(playerId);
		return a != null ? a.password : null;
	}

	/** A login token is good for one game-server session check. */
	boolean useToken(String token) {
		return tokens.remove(token) != null;
	}

	static int lastBindPlatform(Account a) {
		int last = 0;
		for (int platform : a.binds.keySet())
			last = platform;
		return last;
	}

	/** A personal upload sent by UploadRecentImage has the extension name "RecentImage"; its character id is the host id. */
	void addRecentImage(Map<String, String> fields, String fileName) {
		if (!"RecentImage".equals(fields.get("extensionName")) || fields.get("characterID") == null)
			return;
		Host h = hosts.get(fields.get("characterID"));
		if (h == null) {
			h = new Host();
			hosts.put(fields.get("characterID"), h);
		}
		h.recentImage.add(fileName);
		h.version++;
	}

	private Account session(JSONObject req) {
		Account a = sessions.get(req.optString("session"));
		if (a == null)
			throw new ServiceStandIn.Fail("17", "illegal session");
		return a;
	}

	private List<JSONObject> guest(int cmd, JSONObject req) {
		Account a = accounts.get(req.optString("f"));
		String isNew = "0";
		if (a == null) {
			a = newAccount();
			isNew = "1";
		}
		a.device = req.optString("session");
		JSONObject e = entry(cmd + 1, "status", 0, "platformId", 9, "0", a.aid, "1", a.pid, "2", isNew);
		if (cmd == 69) {
			put(e, "3", a.password);
			put(e, "4", a.pwdVersion);
		}
		return list(e);
	}

	/** session = "device,platform,1,NOREGID,key"; platform 0 key is a player id, 13 "playerId,password", 19 "uid,mail". */
	private List<JSONObject> sns(int cmd, JSONObject req) {
		String[] s = req.optString("session").split(",", 5);
		if (s.length < 5)
			return list(entry(cmd + 1, "status", 41001));
		int platform = Integer.parseInt(s[1]);
		Account a;
		String isNew = "0";
		String uid;
		if (platform == 0 || platform == 13) {
			String[] idAndPassword = s[4].split(",", 2);
			a = players.get(idAndPassword[0]);
			if (a == null)
				return list(entry(cmd + 1, "status", 41004, "platformErrorCode", 1));
			if (platform == 13 && (idAndPassword.length < 2 || !idAndPassword[1].equals(a.password)))
				return list(entry(cmd + 1, "status", 41004, "platformErrorCode", 2));
			uid = a.binds.isEmpty() ? "" : uid(lastBindPlatform(a), a.binds.get(lastBindPlatform(a)));
		} else {
			String key = bindKey(platform, s[4]);
			if (key.isEmpty() || (platform == 19 && !mails.containsKey(key)))
				return list(entry(cmd + 1, "status", 41004, "platformErrorCode", 1));
			a = bound.get(platform + ":" + key);
			if (a == null) {
				a = newAccount();
				bind(a, platform, key);
				isNew = "1";
			}
			uid = uid(platform, key);
		}
		a.device = s[0];
		JSONObject e = entry(cmd + 1, "status", 0, "platformId", platform, "0", a.aid, "1", a.pid, "2", isNew);
		if (cmd == 72) {
			put(e, "3", "");
			put(e, "4", uid);
			put(e, "5", a.pwdVersion);
		}
		return list(e);
	}

	private List<JSONObject> byPlayerId(JSONObject req) {
		Account a = players.get(req.optString("session"));
		if (a == null)
			throw new ServiceStandIn.Fail("22", "player id not found");
		return list(entry(44, "status", 0, "0", a.aid, "1", a.pid, "2", "0", "3", a.device));
	}

	/** Login (44 -> 47): a new session replaces the account's old one, so the old one answers error 17 from then on. */
	private List<JSONObject> login(JSONObject req) {
		Account a = accounts.get(req.optString("0"));
		if (a == null || !a.pid.equals(req.optString("1")))
			throw new ServiceStandIn.Fail("22", "player id not found");
		if (!a.pwdVersion.equals(req.optString("pwd_version")))
			throw new ServiceStandIn.Fail("32", "password version changed");
		a.device = req.optString("session");
		sessions.remove(a.session);
		a.session = random(24);
		sessions.put(a.session, a);
		String token = random(24);
		tokens.put(token, a);
		String passKey = random(16);
		StringBuilder names = new StringBuilder();
		for (int platform : a.binds.keySet())
			names.append(platform == 1 ? "_FB_" : platform == 16 ? "_UJ_FB_" : platform == 19 ? "_UJ_MAIL_" : "_P" + platform + "_");
		return list(entry(47, "0", token, "1", a.session, "2", passKey, "3", names), entry(51, "keys", passKey));
	}

	/** data = "device,platform,mode,key". */
	private List<JSONObject> bind(JSONObject req) {
		Account a = session(req);
		String[] d = req.optString("data").split(",", 4);
		if (d.length < 4)
			return list(entry(37, "status", 36002));
		int platform = Integer.parseInt(d[1]);
		String key = bindKey(platform, d[3]);
		if (key.isEmpty() || (platform == 19 && !mails.containsKey(key)))
			return list(entry(37, "status", 36001));
		Account other = bound.get(platform + ":" + key);
		if (other != null && other != a)
			return list(entry(37, "status", 36003));
		String mine = a.binds.get(platform);
		if (mine != null && !mine.equals(key))
			return list(entry(37, "status", 36007));
		bind(a, platform, key);
		return list(entry(37, "status", 0, "0", a.aid, "1", a.pid, "2", platform, "3", d[2], "4", uid(platform, key)));
	}

	private List<JSONObject> modifyPassword(JSONObject req) {
		Account a = session(req);
		String password = req.optString("password");
		int status = 0;
		if (!req.optString("oldpassword").equals(a.password))
			return list(entry(71, "status", 41004, "platformErrorCode", 2));
		if (password.isEmpty())
			status = 71003;
		else if (!password.equals(req.optString("confirmPassword")))
			status = 71002;
		if (status != 0)
			return list(entry(71, "status", status));
		a.password = password;
		a.pwdVersion = Integer.toString(Integer.parseInt(a.pwdVersion) + 1);
		return list(entry(71, "status", 0, "password", password, "pwd_version", a.pwdVersion));
	}

	/** 80 create, 82 login, 83 forgot (a temporary password replaces the old one), 84 modify; replies cmd*10+1 with a code. */
	private List<JSONObject> mail(int cmd, JSONObject req) {
		String account = req.optString("mobilemailaccount");
		String password = req.optString("mobilemailpassword");
		Mail m = mails.get(account);
		String code = ServiceStandIn.MAIL_OK;
		if (cmd == 80) {
			if (m != null)
				code = ServiceStandIn.MAIL_EXISTS;
			else {
				m = new Mail();
				m.password = password;
				m.uid = unique(uids.values());
				uids.put("19:" + account, m.uid);
				mails.put(account, m);
			}
		} else if (m == null)
			code = ServiceStandIn.MAIL_NOT_FOUND;
		else if (cmd == 83) {
			m.password = random(8);
			temporaryPasswords.put(account, m.password);
			mailPasswordChanged(account);
		} else if (!m.password.equals(password))
			code = ServiceStandIn.MAIL_WRONG_PASSWORD;
		else if (cmd == 84) {
			m.password = req.optString("newmobilemailpassword");
			mailPasswordChanged(account);
		}
		JSONObject e = entry(cmd * 10 + 1, "status", 0, "code", code);
		if (cmd == 82 && code.equals(ServiceStandIn.MAIL_OK))
			put(e, "gameaccount", m.uid);
		return list(e);
	}

	/** The account bound to the mail gets a new password version, so its other devices answer error 32. */
	private void mailPasswordChanged(String account) {
		Account a = bound.get("19:" + account);
		if (a != null)
			a.pwdVersion = Integer.toString(Integer.parseInt(a.pwdVersion) + 1);
	}

	private List<JSONObject> webBilling(JSONObject req) {
		Account a = session(req);
		String token = random(24);
		webTokens.put(token, a);
		return withTime(entry(87, "status", 0, "gameid", req.optString("gameid"), "playerid", req.optString("playerid"),
				"url", service.url("/web/billing?token=" + token)));
	}

	/** 88 status; 90/1 and 90/2 bind a number with a code; 92/1 and 92/2 get a verify pass with a code to the bound number. */
	private List<JSONObject> telephone(int cmd, JSONObject req) {
		Account a = session(req);
		long now = System.currentTimeMillis() / 1000;
		if (a.failCount >= MAX_FAIL_COUNT && a.failUntil <= now) {
			a.failCount = 0;
			a.failUntil = 0;
		}
		boolean locked = a.failCount >= MAX_FAIL_COUNT;
		int action = req.optInt("action");
		boolean codeOk = !a.code.isEmpty() && a.code.equals(req.optString("verifyCode")) && now < a.codeUntil;
		if (cmd == 88)
			return withTime(entry(89, "status", 0, "bind", a.phone.isEmpty() ? 0 : 1, "bindFailCount", a.failCount,
					"bindFailTime", Math.max(0, a.failUntil - now), "bindFailHistory", a.failHistory,
					"verifyCodeExpiryTime", Math.max(0, a.codeUntil - now), "passTime", Math.max(0, a.passUntil - now)));
		if (cmd == 90 && action == 1) {
			String phone = req.optString("telephoneNumber");
			Account owner = phones.get(phone);
			if (owner != null && owner != a)
				return withTime(entry(91, "status", 2));
			if (!a.phone.isEmpty() || locked || phone.isEmpty())
				return withTime(entry(91, "status", 1));
			return withTime(entry(91, "status", 0, "verifyCodeExpiryTime", issueCode(a, phone, true, now)));
		}
		if (cmd == 90 && action == 2) {
			if (!locked && codeOk && a.codeForBind) {
				Account owner = phones.get(a.codePhone);
				if (owner != null && owner != a)
					return withTime(entry(91, "status", 2));
				a.phone = a.codePhone;
				phones.put(a.phone, a);
				a.failCount = 0;
				a.failUntil = 0;
				return withTime(entry(91, "status", 0, "passTime", grantPass(a, now)));
			}
			if (!locked) {
				a.failCount++;
				a.failHistory++;
				if (a.failCount >= MAX_FAIL_COUNT)
					a.failUntil = now + service.lockSeconds;
			}
			return withTime(entry(91, "status", 1));
		}
		if (cmd == 92 && action == 1) {
			if (a.phone.isEmpty() || locked)
				return withTime(entry(93, "status", 1));
			return withTime(entry(93, "status", 0, "verifyCodeExpiryTime", issueCode(a, a.phone, false, now)));
		}
		if (cmd == 92 && action == 2 && codeOk && !a.codeForBind)
			return withTime(entry(93, "status", 0, "passTime", grantPass(a, now)));
		return withTime(entry(cmd + 1, "status", 1));
	}

	private int issueCode(Account a, String phone, boolean forBind, long now) {
		a.code = String.format("%06d", random.nextInt(1000000));
		a.codePhone = phone;
		a.codeForBind = forBind;
		a.codeUntil = now + service.codeSeconds;
		service.lastCode = a.code;
		return service.codeSeconds;
	}

	private int grantPass(Account a, long now) {
		a.code = "";
		a.codeUntil = 0;
		a.passUntil = now + service.passSeconds;
		return service.passSeconds;
	}

	/** 67: action 1 order, 2 verify (refused unless purchases are accepted), 5 paid order count, 6 product ids (refused unless the key is accepted). */
	private List<JSONObject> billing(JSONObject req) throws JSONException {
		Account a = session(req);
		int action = req.optInt("action");
		if (action == 1) {
			int itemId = req.optInt("itemId");
			if (itemId <= 0)
				return withTime(entry(68, "status", 67005));
			Order o = new Order();
			o.id = "UJ" + System.currentTimeMillis() + random(4);
			o.aid = a.aid;
			o.serverID = req.optString("serverID");
			o.characterID = req.optString("characterID");
			o.productId = "product_" + itemId;
			orders.add(o);
			return withTime(entry(68, "status", 0, "ujOrderId", o.id, "productId", o.productId));
		}
		if (action == 2) {
			Order o = null;
			if (service.acceptPurchases && req.optString("originalJson").startsWith("{"))
				o = order(a, new JSONObject(req.optString("originalJson")).optString("developerPayload"));
			if (o == null)
				return withTime(entry(68, "status", 67013));
			o.paid = true;
			return withTime(entry(68, "status", 0, "orderListCount", paidOrders(a, o.serverID, o.characterID),
					"partyTrack", new JSONObject().put("productId", o.productId)));
		}
		if (action == 5)
			return withTime(entry(68, "status", 0, "orderListCount", paidOrders(a, req.optString("serverID"), req.optString("characterID"))));
		if (action == 6) {
			if (!service.acceptRsaKey)
				return withTime(entry(68, "status", 67022));
			Set<String> ids = new LinkedHashSet<String>();
			for (Order o : orders) {
				if (o.aid.equals(a.aid))
					ids.add(o.productId);
			}
			JSONObject idList = new JSONObject();
			for (String id : ids)
				put(idList, Integer.toString(idList.length()), id);
			return withTime(entry(68, "status", 0, "list", idList));
		}
		return withTime(entry(68, "status", 1));
	}

	private Order order(Account a, String id) {
		for (Order o : orders) {
			if (o.id.equals(id) && o.aid.equals(a.aid))
				return o;
		}
		return null;
	}

	private int paidOrders(Account a, String serverID, String characterID) {
		int count = 0;
		for (Order o : orders) {
			if (o.paid && o.aid.equals(a.aid) && o.serverID.equals(serverID) && o.characterID.equals(characterID))
				count++;
		}
		return count;
	}

	/** 103: action 1 request (information only when the caller's version differs), 2 commit, 3 delete a recent image. */
	private List<JSONObject> host(JSONObject req) {
		session(req);
		String hostID = req.optString("hostID");
		Host h = hosts.get(hostID);
		int action = req.optInt("action");
		if (action == 1) {
			if (h == null)
				return withTime(entry(104, "status", 0, "version", 0));
			JSONObject e = entry(104, "status", 0, "version", h.version);
			if (req.optInt("version") != h.version) {
				put(e, "information", h.information);
				put(e, "recentImage", String.join(",", h.recentImage));
			}
			return withTime(e);
		}
		if (action == 2) {
			if (h == null) {
				h = new Host();
				hosts.put(hostID, h);
			}
			h.information = req.optString("information");
			h.version++;
			return withTime(entry(104, "status", 0, "version", h.version));
		}
		if (action == 3 && h != null && h.recentImage.remove(req.optString("fileName"))) {
			h.version++;
			return withTime(entry(104, "status", 0, "version", h.version));
		}
		return withTime(entry(104, "status", 1));
	}

	/** Replies whose result the handler reads from entry "1" get a server time entry at "0". */
	private static List<JSONObject> withTime(JSONObject result) {
		return list(entry(REPLY_SERVER_TIME, "time", System.currentTimeMillis() / 1000), result);
	}

	private Account newAccount() {
		Account a = new Account();
		a.aid = unique(accounts.keySet());
		a.pid = unique(players.keySet());
		a.password = random(8);
		accounts.put(a.aid, a);
		players.put(a.pid, a);
		return a;
	}

	private void bind(Account a, int platform, String key) {
		a.binds.put(platform, key);
		bound.put(platform + ":" + key, a);
	}

	/** The mail account is the binding key of platform 19 (whose login key is "uid,mail"); a Facebook token (1, 16) binds the user it names. */
	private static String bindKey(int platform, String key) {
		return platform == 19 ? key.substring(key.indexOf(',') + 1) : platform == 1 || platform == 16 ? key.split("\\|")[0] : key;
	}

	private String uid(int platform, String key) {
		String uid = uids.get(platform + ":" + key);
		if (uid == null) {
			uid = unique(uids.values());
			uids.put(platform + ":" + key, uid);
		}
		return uid;
	}

	private String unique(java.util.Collection<String> taken) {
		String id;
		do {
			id = random(8);
		} while (taken.contains(id));
		return id;
	}

	private String random(int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++)
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		return sb.toString();
	}
}
