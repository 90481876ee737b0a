/*
 * Stand-in for the publisher's offerwall gift server (gift-api.example): the offerwall flag at
 * connect, the gift session, the gifts queued for a device and their confirmation, and the
 * offerwall page. Every client form carries app_key, gid and device (GvUtils.getAndroidID).
 *
 *   POST /gift/connect        form app_key, gid, device, sale_cd, company -> {"result":"ok","offerwall":true|false}
 *   POST /gift/session/start  form app_key, gid, device -> {"result":"ok"} (the device's session is open)
 *   POST /gift/session/end    form app_key, gid, device -> {"result":"ok"} (closed; counted in "ended")
 *   POST /gift/gifts          form app_key, gid, device -> {"gift":[{"id":"1","name":"VC1","value":"10"},..]}
 *                             (the device's unconfirmed gifts, possibly none)
 *   POST /gift/confirm        form app_key, gid, device, confirm_type, gifts (the JSON the app got)
 *                             -> {"result":"ok","confirmed":n}: gifts with those ids are not returned again
 *   GET  /gift/offerwall?app_key=&gid=&device=  -> the offerwall page (HTML)
 * Admin (POST, form body):
 *   /gift/admin/offerwall     enabled=true|false (default true)
 *   /gift/admin/gift          device, name, value: queues a gift for the device -> its id
 *   /gift/admin/state         -> {"offerwall":..,"open_sessions":[devices],"ended_sessions":n,"gifts":{device:[..]}}
 *   /gift/admin/reset         offerwall on, no gifts, no sessions, empty request log
 *   /gift/admin/requests      the requests received so far, one per line: "<path> <body>"
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GiftService {

	private static final Pattern GIFT_ID = Pattern.compile("\"id\"\\s*:\\s*\"?(\\d+)");

	private static boolean offerwall;
	private static int nextId;
	private static int endedSessions;
	private static final Map<String, List<String[]>> gifts = new LinkedHashMap<String, List<String[]>>();
	private static final Set<String> openSessions = new LinkedHashSet<String>();
	private static final List<String> requests = new ArrayList<String>();

	static {
		reset();
	}

	public static void register(HttpsServer server) {
		server.createContext("/gift/", GiftService::handle);
	}

	private static synchronized void reset() {
		offerwall = true;
		nextId = 1;
		endedSessions = 0;
		gifts.clear();
		openSessions.clear();
		requests.clear();
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String body = StubServer.readBody(ex);
			Map<String, String> params = StubServer.formParams(body);
			if (path.startsWith("/gift/admin/")) {
				admin(ex, path.substring("/gift/admin/".length()), params);
				return;
			}
			synchronized (GiftService.class) {
				requests.add(path + " " + body);
			}
			if (path.equals("/gift/offerwall")) {
				Map<String, String> query = StubServer.formParams(ex.getRequestURI().getRawQuery());
				String page = "<html><body><h1>Offerwall</h1><p>Offers for device " + StubServer.escape(orEmpty(query.get("device")))
						+ "</p><ul><li>Install a partner game: 10 VC1</li></ul></body></html>";
				StubServer.sendBytes(ex, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
				return;
			}
			String device = params.get("device");
			if (device == null || device.isEmpty()) {
				json(ex, 400, "{\"result\":\"error\",\"message\":\"device required\"}");
				return;
			}
			synchronized (GiftService.class) {
				if (path.equals("/gift/connect")) {
					json(ex, 200, "{\"result\":\"ok\",\"offerwall\":" + offerwall + "}");
				} else if (path.equals("/gift/session/start")) {
					openSessions.add(device);
					json(ex, 200, "{\"result\":\"ok\"}");
				} else if (path.equals("/gift/session/end")) {
					if (openSessions.remove(device))
						endedSessions++;
					json(ex, 200, "{\"result\":\"ok\"}");
				} else if (path.equals("/gift/gifts")) {
					json(ex, 200, "{\"gift\":" + giftList(gifts.get(device)) + "}");
				} else if (path.equals("/gift/confirm")) {
					json(ex, 200, "{\"result\":\"ok\",\"confirmed\":" + confirm(device, orEmpty(params.get("gifts"))) + "}");
				} else {
					StubServer.send(ex, 404, "not found");
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			StubServer.send(ex, 500, String.valueOf(e));
		}
	}

	private static int confirm(String device, String giftJson) {
		Set<String> ids = new LinkedHashSet<String>();
		Matcher m = GIFT_ID.matcher(giftJson);
		while (m.find())
			ids.add(m.group(1));
		List<String[]> list = gifts.get(device);
		int confirmed = 0;
		if (list != null) {
			for (Iterator<String[]> it = list.iterator(); it.hasNext();) {
				if (ids.contains(it.next()[0])) {
					it.remove();
					confirmed++;
				}
			}
		}
		return confirmed;
	}

	private static void admin(HttpExchange ex, String op, Map<String, String> params) throws IOException {
		synchronized (GiftService.class) {
			if (op.equals("offerwall")) {
				offerwall = Boolean.parseBoolean(params.get("enabled"));
				StubServer.send(ex, 200, "OK");
			} else if (op.equals("gift")) {
				String device = params.get("device");
				String name = params.get("name");
				String value = params.get("value");
				if (device == null || device.isEmpty() || name == null || name.isEmpty() || value == null) {
					StubServer.send(ex, 400, "device, name and value required");
					return;
				}
				String id = String.valueOf(nextId++);
				List<String[]> list = gifts.get(device);
				if (list == null) {
					list = new ArrayList<String[]>();
					gifts.put(device, list);
				}
				list.add(new String[] { id, name, value });
				StubServer.send(ex, 200, id);
			} else if (op.equals("state")) {
				StringBuilder sb = new StringBuilder("{\"offerwall\":").append(offerwall).append(",\"open_sessions\":[");
				boolean first = true;
				for (String d : openSessions) {
					sb.append(first ? "" : ",").append(StubServer.quote(d));
					first = false;
				}
				sb.append("],\"ended_sessions\":").append(endedSessions).append(",\"gifts\":{");
				first = true;
				for (Map.Entry<String, List<String[]>> entry : gifts.entrySet()) {
					sb.append(first ? "" : ",").append(StubServer.quote(entry.getKey())).append(':').append(giftList(entry.getValue()));
					first = false;
				}
				json(ex, 200, sb.append("}}").toString());
			} else if (op.equals("reset")) {
				reset();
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

	private static String giftList(List<String[]> list) {
		StringBuilder sb = new StringBuilder("[");
		if (list != null) {
			for (String[] gift : list) {
				sb.append(sb.length() > 1 ? "," : "");
				sb.append("{\"id\":").append(StubServer.quote(gift[0])).append(",\"name\":").append(StubServer.quote(gift[1]))
						.append(",\"value\":").append(StubServer.quote(gift[2])).append('}');
			}
		}
		return sb.append(']').toString();
	}

	private static void json(HttpExchange ex, int code, String json) throws IOException {
		StubServer.sendBytes(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static String orEmpty(String s) {
		return s == null ? "" : s;
	}
}
