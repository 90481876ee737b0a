/*
 * Stand-in for the publisher's push server (push-api.example, path /push/): keeps the push tokens
 * that GcmUtils sends. State is set and read through /push/admin/.
 *
 * Client request: POST /push/register, application/x-www-form-urlencoded:
 *   token, package, app_ver, gid, android_id, platform
 *   -> {"result":"ok"}; 400 {"result":"error"} without token; 503 {"result":"error"} while refusing.
 *
 * Admin (POST, form fields):
 *   /push/admin/tokens  -> {"count":n,"tokens":[{"token":..,"package":..,"app_ver":..,"gid":..,"android_id":..,"platform":..,"times":k},...]}
 *                          (one entry per token; times = how often it was registered)
 *   /push/admin/refuse  on=true|false   answer 503 to registrations while on
 *   /push/admin/reset   clears all state
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class PushService {

	private static final Map<String, Map<String, String>> tokens = new LinkedHashMap<String, Map<String, String>>();
	private static final Map<String, Integer> times = new LinkedHashMap<String, Integer>();
	private static boolean refusing = false;

	private static final String[] FIELDS = { "token", "package", "app_ver", "gid", "android_id", "platform" };

	public static void register(HttpsServer server) {
		server.createContext("/push/", PushService::handle);
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (!"POST".equals(ex.getRequestMethod())) {
				StubServer.send(ex, 405, "{\"result\":\"error\",\"message\":\"POST only\"}");
				return;
			}
			Map<String, String> p = StubServer.formParams(StubServer.readBody(ex));
			int code = 200;
			String answer;
			synchronized (PushService.class) {
				if (path.equals("/push/register")) {
					String token = p.get("token");
					if (refusing) {
						code = 503;
						answer = "{\"result\":\"error\",\"message\":\"unavailable\"}";
					} else if (token == null || token.trim().isEmpty()) {
						code = 400;
						answer = "{\"result\":\"error\",\"message\":\"token needed\"}";
					} else {
						Map<String, String> entry = new LinkedHashMap<String, String>();
						for (String f : FIELDS)
							entry.put(f, p.getOrDefault(f, ""));
						tokens.put(token, entry);
						times.put(token, times.getOrDefault(token, 0) + 1);
						answer = "{\"result\":\"ok\"}";
					}
				} else if (path.equals("/push/admin/tokens")) {
					StringBuilder sb = new StringBuilder("{\"count\":").append(tokens.size()).append(",\"tokens\":[");
					boolean firstEntry = true;
					for (Map.Entry<String, Map<String, String>> t : tokens.entrySet()) {
						if (!firstEntry)
							sb.append(',');
						firstEntry = false;
						sb.append('{');
						for (String f : FIELDS)
							sb.append(StubServer.quote(f)).append(':').append(StubServer.quote(t.getValue().get(f))).append(',');
						sb.append("\"times\":").append(times.get(t.getKey())).append('}');
					}
					answer = sb.append("]}").toString();
				} else if (path.equals("/push/admin/refuse")) {
					refusing = Boolean.parseBoolean(p.getOrDefault("on", "true").trim());
					answer = "{\"result\":\"ok\"}";
				} else if (path.equals("/push/admin/reset")) {
					tokens.clear();
					times.clear();
					refusing = false;
					answer = "{\"result\":\"ok\"}";
				} else {
					code = 404;
					answer = "{\"result\":\"error\",\"message\":\"unknown path\"}";
				}
			}
			StubServer.sendBytes(ex, code, "application/json; charset=utf-8", answer.getBytes("UTF-8"));
		} catch (RuntimeException e) {
			StubServer.send(ex, 500, "{\"result\":\"error\",\"message\":" + StubServer.quote(String.valueOf(e)) + "}");
		}
	}
}
