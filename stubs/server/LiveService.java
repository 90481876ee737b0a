/*
 * Stand-in for the publisher's Rentevo Live server (live-api.example): the login that LiveNet posts,
 * the Live page the app opens in its WebView, and the friend calls the page makes through LiveNet.
 *
 *   POST /live/login      form (RentevoLive.getConnectHeader: id, password, gid, sale_cd, company,
 *                         phone, device_id, android_id, model, os_version, language, carrier)
 *                         -> 200 "uid|sess|sig|away|session" (LiveNet's five-field record): uid is the id,
 *                            sess and sig are derived from the id (and gid), away "0", session new per login;
 *                         -> 401 "denied" for an unknown id or a wrong password (LiveNet then stores no login)
 *   GET  /live/startup?uid=&sess=  -> the Live page (HTML; calls window.RentevoLive.requestFriendList() /
 *                         joinFriend(uid), shows the answers given to onFriendList(json) / onJoinFriend(json))
 *   GET  /live/app        -> the Live app's page (HTML)
 *   POST /friends_list/   form uid, sess, session, gid -> {"result":"ok","uid":..,"friends":[..]}
 *                         or {"result":"error","message":..} when the session is not the login's
 *   POST /join_friend/    form as above + friend -> {"result":"ok","friend":..,"friends":[..]} (both users
 *                         get each other) or {"result":"error","message":..} (bad session, unknown friend, self)
 * Admin (POST, form body):
 *   /live/admin/user      id, password: adds the account (or sets its password)
 *   /live/admin/friends   uid, friends (comma separated): sets that user's friend list
 *   /live/admin/reset     no accounts, friends, sessions, empty request log
 *   /live/admin/requests  the requests received so far, one per line: "<path> <body>"
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class LiveService {

	private static final Map<String, String> passwords = new HashMap<String, String>();
	private static final Map<String, Set<String>> friends = new HashMap<String, Set<String>>();
	private static final Map<String, String> sessions = new HashMap<String, String>();
	private static final List<String> requests = new ArrayList<String>();

	public static void register(HttpsServer server) {
		server.createContext("/live/", LiveService::handle);
		server.createContext("/friends_list/", LiveService::handle);
		server.createContext("/join_friend/", LiveService::handle);
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String body = StubServer.readBody(ex);
			Map<String, String> params = StubServer.formParams(body);
			if (path.startsWith("/live/admin/")) {
				admin(ex, path.substring("/live/admin/".length()), params);
				return;
			}
			synchronized (LiveService.class) {
				requests.add(path + " " + body);
			}
			if (path.equals("/live/login")) {
				login(ex, params);
			} else if (path.equals("/live/startup")) {
				html(ex, startupPage(StubServer.formParams(ex.getRequestURI().getRawQuery())));
			} else if (path.equals("/live/app")) {
				html(ex, "<html><body><h1>Rentevo Live</h1><p>The Rentevo Live app (stand-in page).</p></body></html>");
			} else if (path.startsWith("/friends_list")) {
				json(ex, friendList(params));
			} else if (path.startsWith("/join_friend")) {
				json(ex, joinFriend(params));
			} else {
				StubServer.send(ex, 404, "not found");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			StubServer.send(ex, 500, String.valueOf(e));
		}
	}

	private static void login(HttpExchange ex, Map<String, String> params) throws IOException {
		String id = params.get("id");
		String password = params.get("password");
		String session;
		synchronized (LiveService.class) {
			if (id == null || id.isEmpty() || password == null || !password.equals(passwords.get(id))) {
				StubServer.send(ex, 401, "denied");
				return;
			}
			session = UUID.randomUUID().toString();
			sessions.put(id, session);
		}
		String record = id + "|" + sess(id) + "|" + hash("sig:" + id + ":" + params.get("gid")) + "|0|" + session;
		StubServer.send(ex, 200, record);
	}

	private static synchronized String friendList(Map<String, String> params) {
		String uid = params.get("uid");
		if (!validSession(params))
			return error("not logged in");
		return "{\"result\":\"ok\",\"uid\":" + StubServer.quote(uid) + ",\"friends\":" + list(friends.get(uid)) + "}";
	}

	private static synchronized String joinFriend(Map<String, String> params) {
		String uid = params.get("uid");
		String friend = params.get("friend");
		if (!validSession(params))
			return error("not logged in");
		if (friend == null || !passwords.containsKey(friend))
			return error("no such user");
		if (friend.equals(uid))
			return error("cannot join yourself");
		friendsOf(uid).add(friend);
		friendsOf(friend).add(uid);
		return "{\"result\":\"ok\",\"friend\":" + StubServer.quote(friend) + ",\"friends\":" + list(friends.get(uid)) + "}";
	}

	private static boolean validSession(Map<String, String> params) {
		String uid = params.get("uid");
		String session = params.get("session");
		return uid != null && session != null && session.equals(sessions.get(uid)) && sess(uid).equals(params.get("sess"));
	}

	private static void admin(HttpExchange ex, String op, Map<String, String> params) throws IOException {
		synchronized (LiveService.class) {
			if (op.equals("user")) {
				String id = params.get("id");
				String password = params.get("password");
				if (id == null || id.isEmpty() || id.contains("|") || password == null || password.isEmpty()) {
					StubServer.send(ex, 400, "id (without '|') and password required");
					return;
				}
				passwords.put(id, password);
				StubServer.send(ex, 200, "OK");
			} else if (op.equals("friends")) {
				String uid = params.get("uid");
				if (uid == null || uid.isEmpty()) {
					StubServer.send(ex, 400, "uid required");
					return;
				}
				Set<String> set = friendsOf(uid);
				set.clear();
				String list = params.get("friends");
				if (list != null)
					for (String f : list.split(","))
						if (!f.trim().isEmpty())
							set.add(f.trim());
				StubServer.send(ex, 200, "OK");
			} else if (op.equals("reset")) {
				passwords.clear();
				friends.clear();
				sessions.clear();
				requests.clear();
				StubServer.send(ex, 200, "OK");
			} else if (op.equals("requests")) {
				StringBuilder sb = new StringBuilder();
				for (String line : requests)
					sb.append(line).append('\n');
				StubServer.send(ex, 200, sb.toString());
			} else {
				StubServer.send(ex, 404, "unknown admin op " + op);
			}
		}
	}

	private static Set<String> friendsOf(String uid) {
		Set<String> set = friends.get(uid);
		if (set == null) {
			set = new LinkedHashSet<String>();
			friends.put(uid, set);
		}
		return set;
	}

	private static String startupPage(Map<String, String> query) {
		String uid = query.get("uid") == null ? "" : query.get("uid");
		return "<html><head><meta charset=\"utf-8\"><title>Rentevo Live</title><script>\n"
				+ "function onFriendList(json){document.getElementById('friends').textContent=JSON.stringify(json);}\n"
				+ "function onJoinFriend(json){document.getElementById('join').textContent=JSON.stringify(json);}\n"
				+ "function join(){RentevoLive.joinFriend(document.getElementById('friend').value);}\n"
				+ "</script></head><body onload=\"RentevoLive.requestFriendList()\">\n"
				+ "<h1>Rentevo Live</h1><p>" + StubServer.escape(uid) + "</p>\n"
				+ "<button onclick=\"RentevoLive.requestFriendList()\">Friends</button><pre id=\"friends\"></pre>\n"
				+ "<input id=\"friend\"><button onclick=\"join()\">Join</button><pre id=\"join\"></pre>\n"
				+ "</body></html>";
	}

	private static void html(HttpExchange ex, String page) throws IOException {
		StubServer.sendBytes(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static void json(HttpExchange ex, String json) throws IOException {
		StubServer.sendBytes(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static String sess(String id) {
		return hash("sess:" + id);
	}

	private static String hash(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < 8; i++)
				sb.append(String.format("%02x", digest[i]));
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String error(String message) {
		return "{\"result\":\"error\",\"message\":" + StubServer.quote(message) + "}";
	}

	private static String list(Set<String> set) {
		StringBuilder sb = new StringBuilder("[");
		if (set != null)
			for (String s : set)
				sb.append(sb.length() > 1 ? "," : "").append(StubServer.quote(s));
		return sb.append(']').toString();
	}
}
