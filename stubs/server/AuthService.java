/*
 * Stand-in for the publisher's auth/profile server (auth-api.example, path /auth/): terms
 * certification for the Korean terms gate (DrmView), the auth re-check at every game start
 * (GvCheckAuth) and the profile send (GvProfileSender). Answers from the form fields each request
 * carries and from state set through /auth/admin/.
 *
 * Client requests: POST, application/x-www-form-urlencoded; answers JSON.
 *   /auth/certify  gid, company, sale_cd, app_ver, android_id, device_id, model, os, language, mcc, carrier, terms
 *                  -> {"code":0|10|11|12,"message":"..."}   (10 = block, 11/12 = pass with a message)
 *   /auth/check    gid, company, sale_cd, app_ver, android_id, carrier, language, auth_state, auth_time
 *                  -> {"code":0|10|11|12,"message":"...","termsVersion":seconds}
 *   /auth/profile  the profile fields (gid, app_ver, android_id, ... , type)
 *                  -> {"result":"ok"}   (400 {"result":"error"} without gid or android_id)
 * A request without gid (or gid 0) or without android_id is blocked (code 10); a device or gid on the
 * block list is blocked; certify without terms=1 is blocked.
 *
 * Admin (POST, form fields):
 *   /auth/admin/block     android_id=... and/or gid=...        add to the block list (message=... optional)
 *   /auth/admin/unblock   android_id=... and/or gid=...        remove from it
 *   /auth/admin/warning   code=11|12, message=..., on=certify|check|both (default both); code=0 clears
 *   /auth/admin/terms     version=<seconds>                    terms version answered by /auth/check
 *   /auth/admin/profiles  -> {"count":n,"profiles":[{field:value,...},...]} (profiles received, in order)
 *   /auth/admin/requests  -> {"certify":n,"check":n,"profile":n}
 *   /auth/admin/reset     clears all state
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AuthService {

	private static final Set<String> blockedDevices = new HashSet<String>();
	private static final Set<String> blockedGids = new HashSet<String>();
	private static String blockMessage = "This game is blocked on this device.";
	private static int warningCode = 0;
	private static String warningMessage = "";
	private static boolean warningOnCertify = true;
	private static boolean warningOnCheck = true;
	private static long termsVersion = 0;
	private static final List<Map<String, String>> profiles = new ArrayList<Map<String, String>>();
	private static int certifyCount, checkCount, profileCount;

	public static void register(HttpsServer server) {
		server.createContext("/auth/", AuthService::handle);
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (!"POST".equals(ex.getRequestMethod())) {
				StubServer.send(ex, 405, "{\"result\":\"error\",\"message\":\"POST only\"}");
				return;
			}
			Map<String, String> p = StubServer.formParams(StubServer.readBody(ex));
			String answer;
			synchronized (AuthService.class) {
				if (path.startsWith("/auth/admin/")) {
					answer = admin(path.substring("/auth/admin/".length()), p);
				} else if (path.equals("/auth/certify")) {
					certifyCount++;
					answer = decide(p, !"1".equals(p.get("terms")), warningOnCertify, false);
				} else if (path.equals("/auth/check")) {
					checkCount++;
					answer = decide(p, false, warningOnCheck, true);
				} else if (path.equals("/auth/profile")) {
					profileCount++;
					if (isEmpty(p.get("gid")) || "0".equals(p.get("gid")) || isEmpty(p.get("android_id"))) {
						StubServer.send(ex, 400, "{\"result\":\"error\",\"message\":\"gid and android_id needed\"}");
						return;
					}
					profiles.add(new LinkedHashMap<String, String>(p));
					answer = "{\"result\":\"ok\"}";
				} else {
					answer = null;
				}
			}
			if (answer == null)
				StubServer.send(ex, 404, "{\"result\":\"error\",\"message\":\"unknown path\"}");
			else
				StubServer.sendBytes(ex, 200, "application/json; charset=utf-8", answer.getBytes("UTF-8"));
		} catch (RuntimeException e) {
			StubServer.send(ex, 500, "{\"result\":\"error\",\"message\":" + StubServer.quote(String.valueOf(e)) + "}");
		}
	}

	private static String decide(Map<String, String> p, boolean refuse, boolean warn, boolean withTerms) {
		String gid = p.get("gid");
		String device = p.get("android_id");
		int code = 0;
		String message = "";
		if (isEmpty(gid) || "0".equals(gid) || isEmpty(device)) {
			code = 10;
			message = "Invalid request: game id and device id are needed.";
		} else if (refuse) {
			code = 10;
			message = "The terms must be accepted.";
		} else if (blockedDevices.contains(device) || blockedGids.contains(gid)) {
			code = 10;
			message = blockMessage;
		} else if (warn && warningCode != 0) {
			code = warningCode;
			message = warningMessage;
		}
		StringBuilder sb = new StringBuilder();
		sb.append("{\"code\":").append(code).append(",\"message\":").append(StubServer.quote(message));
		if (withTerms)
			sb.append(",\"termsVersion\":").append(termsVersion);
		return sb.append('}').toString();
	}

	private static String admin(String op, Map<String, String> p) {
		switch (op) {
		case "block":
			if (!isEmpty(p.get("android_id")))
				blockedDevices.add(p.get("android_id"));
			if (!isEmpty(p.get("gid")))
				blockedGids.add(p.get("gid"));
			if (!isEmpty(p.get("message")))
				blockMessage = p.get("message");
			return "{\"result\":\"ok\"}";
		case "unblock":
			if (!isEmpty(p.get("android_id")))
				blockedDevices.remove(p.get("android_id"));
			if (!isEmpty(p.get("gid")))
				blockedGids.remove(p.get("gid"));
			return "{\"result\":\"ok\"}";
		case "warning": {
			int code = Integer.parseInt(p.getOrDefault("code", "0").trim());
			if (code != 0 && code != 11 && code != 12)
				throw new IllegalArgumentException("code must be 0, 11 or 12");
			warningCode = code;
			warningMessage = p.getOrDefault("message", "");
			String on = p.getOrDefault("on", "both");
			warningOnCertify = on.equals("both") || on.equals("certify");
			warningOnCheck = on.equals("both") || on.equals("check");
			return "{\"result\":\"ok\"}";
		}
		case "terms":
			termsVersion = Long.parseLong(p.getOrDefault("version", "0").trim());
			return "{\"result\":\"ok\"}";
		case "profiles": {
			StringBuilder sb = new StringBuilder("{\"count\":").append(profiles.size()).append(",\"profiles\":[");
			for (int i = 0; i < profiles.size(); i++) {
				if (i > 0)
					sb.append(',');
				sb.append('{');
				boolean first = true;
				for (Map.Entry<String, String> e : profiles.get(i).entrySet()) {
					if (!first)
						sb.append(',');
					first = false;
					sb.append(StubServer.quote(e.getKey())).append(':').append(StubServer.quote(e.getValue()));
				}
				sb.append('}');
			}
			return sb.append("]}").toString();
		}
		case "requests":
			return "{\"certify\":" + certifyCount + ",\"check\":" + checkCount + ",\"profile\":" + profileCount + "}";
		case "reset":
			blockedDevices.clear();
			blockedGids.clear();
			blockMessage = "This game is blocked on this device.";
			warningCode = 0;
			warningMessage = "";
			warningOnCertify = true;
			warningOnCheck = true;
			termsVersion = 0;
			profiles.clear();
			certifyCount = checkCount = profileCount = 0;
			return "{\"result\":\"ok\"}";
		default:
			return null;
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}
}
