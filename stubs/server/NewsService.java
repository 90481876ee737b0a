/*
 * Stand-in for the publisher's news server (news-api.example): answers the client's connect, news
 * data and click log posts from state set through /news/admin/, and serves each banner's image
 * as a plain solid-colour PNG.
 *
 *   POST /news/connect   form (makeConnectParam; APP_ID required) ->
 *        {"IS_UPDATE","NAME","DESCRIPTION","TARGET_URL","LAST_UPDATE"[,"BANNER_SKIP_COUNT","BANNER_SKIP_HOUR"][,"BANNER_IMMEDIATE"]}
 *   POST /news/data      form (makeRequestParam; APP_ID required) ->
 *        {"BANNERS":[{"BANNER_ID","BANNER_ADDR_ID","NAME","TARGET_URL","PRIORITY","URL"}]}
 *   POST /news/log       form (makeClickLogParam + BANNER_ID) -> "OK"
 *   GET  /news/image/<BANNER_ID>.png -> the banner's PNG (404 for an unknown banner)
 * Admin (POST, form body):
 *   /news/admin/state    any of IS_UPDATE, NAME, DESCRIPTION, TARGET_URL, LAST_UPDATE, BANNER_SKIP_COUNT,
 *                        BANNER_SKIP_HOUR, BANNER_IMMEDIATE (an empty value drops an optional key)
 *   /news/admin/banner   BANNER_ID, BANNER_ADDR_ID (both required), NAME, TARGET_URL, PRIORITY,
 *                        WIDTH, HEIGHT (image size, default 320x50), COLOR (RRGGBB, default from the id);
 *                        adds the banner or replaces the one with that id
 *   /news/admin/reset    default state, no banners, empty request log
 *   /news/admin/requests the requests received so far, one per line: "<path> <form body>"
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class NewsService {

	private static final String IMAGE_BASE = "https://news-api.example/news/image/";
	private static final String[] STATE_KEYS = { "IS_UPDATE", "NAME", "DESCRIPTION", "TARGET_URL", "LAST_UPDATE",
			"BANNER_SKIP_COUNT", "BANNER_SKIP_HOUR", "BANNER_IMMEDIATE" };
	private static final String[] NUMBER_KEYS = { "BANNER_SKIP_COUNT", "BANNER_SKIP_HOUR", "BANNER_IMMEDIATE" };

	private static final Map<String, String> state = new LinkedHashMap<String, String>();
	private static final Map<String, Map<String, String>> banners = new LinkedHashMap<String, Map<String, String>>();
	private static final List<String> requests = new ArrayList<String>();

	static {
		reset();
	}

	public static void register(HttpsServer server) {
		server.createContext("/news/", NewsService::handle);
	}

	private static synchronized void reset() {
		state.clear();
		state.put("IS_UPDATE", "0");
		state.put("NAME", "");
		state.put("DESCRIPTION", "");
		state.put("TARGET_URL", "");
		state.put("LAST_UPDATE", "1");
		banners.clear();
		requests.clear();
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String body = StubServer.readBody(ex);
			if (path.startsWith("/news/admin/")) {
				admin(ex, path.substring("/news/admin/".length()), StubServer.formParams(body));
			} else if (path.startsWith("/news/image/")) {
				image(ex, path.substring("/news/image/".length()));
			} else if (path.equals("/news/connect") || path.equals("/news/data") || path.equals("/news/log")) {
				Map<String, String> params = StubServer.formParams(body);
				synchronized (NewsService.class) {
					requests.add(path + " " + body);
				}
				if (path.equals("/news/log")) {
					StubServer.send(ex, 200, "OK");
				} else if (params.get("APP_ID") == null || params.get("APP_ID").isEmpty()) {
					StubServer.send(ex, 400, "missing APP_ID");
				} else if (path.equals("/news/connect")) {
					StubServer.sendBytes(ex, 200, "application/json; charset=utf-8", connectAnswer().getBytes("UTF-8"));
				} else {
					StubServer.sendBytes(ex, 200, "application/json; charset=utf-8", dataAnswer().getBytes("UTF-8"));
				}
			} else {
				StubServer.send(ex, 404, "not found");
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			StubServer.send(ex, 500, String.valueOf(e));
		}
	}

	private static void admin(HttpExchange ex, String op, Map<String, String> params) throws IOException {
		synchronized (NewsService.class) {
			if (op.equals("state")) {
				for (String key : STATE_KEYS) {
					if (!params.containsKey(key))
						continue;
					String value = params.get(key);
					if (isNumberKey(key)) {
						if (value.isEmpty()) {
							state.remove(key);
						} else {
							Integer.parseInt(value);
							state.put(key, value);
						}
					} else {
						state.put(key, value);
					}
				}
				StubServer.send(ex, 200, "OK");
			} else if (op.equals("banner")) {
				String id = params.get("BANNER_ID");
				String addr = params.get("BANNER_ADDR_ID");
				if (id == null || id.isEmpty() || addr == null || addr.isEmpty()) {
					StubServer.send(ex, 400, "BANNER_ID and BANNER_ADDR_ID required");
					return;
				}
				Integer.parseInt(addr);
				banners.put(id, new LinkedHashMap<String, String>(params));
				StubServer.send(ex, 200, "OK");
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

	private static synchronized String connectAnswer() {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, String> entry : state.entrySet()) {
			if (sb.length() > 1)
				sb.append(',');
			sb.append(StubServer.quote(entry.getKey())).append(':');
			sb.append(isNumberKey(entry.getKey()) ? entry.getValue() : StubServer.quote(entry.getValue()));
		}
		return sb.append('}').toString();
	}

	private static synchronized String dataAnswer() {
		StringBuilder sb = new StringBuilder("{\"BANNERS\":[");
		boolean first = true;
		for (Map<String, String> banner : banners.values()) {
			if (!first)
				sb.append(',');
			first = false;
			String id = banner.get("BANNER_ID");
			sb.append("{\"BANNER_ID\":").append(StubServer.quote(id));
			sb.append(",\"BANNER_ADDR_ID\":").append(banner.get("BANNER_ADDR_ID"));
			sb.append(",\"NAME\":").append(StubServer.quote(orEmpty(banner.get("NAME"))));
			sb.append(",\"TARGET_URL\":").append(StubServer.quote(orEmpty(banner.get("TARGET_URL"))));
			sb.append(",\"PRIORITY\":").append(number(banner.get("PRIORITY"), 0));
			sb.append(",\"URL\":").append(StubServer.quote(IMAGE_BASE + id + ".png"));
			sb.append('}');
		}
		return sb.append("]}").toString();
	}

	private static void image(HttpExchange ex, String file) throws IOException {
		Map<String, String> banner;
		synchronized (NewsService.class) {
			String id = file.endsWith(".png") ? file.substring(0, file.length() - 4) : file;
			banner = banners.get(id);
		}
		if (banner == null) {
			StubServer.send(ex, 404, "no such banner");
			return;
		}
		String id = banner.get("BANNER_ID");
		int width = number(banner.get("WIDTH"), 320);
		int height = number(banner.get("HEIGHT"), 50);
		int rgb;
		String color = banner.get("COLOR");
		if (color != null && !color.isEmpty()) {
			rgb = Integer.parseInt(color, 16);
		} else {
			rgb = id.hashCode() & 0xFFFFFF;
		}

		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		StubServer.sendBytes(ex, 200, "image/png", out.toByteArray());
	}

	private static boolean isNumberKey(String key) {
		for (String k : NUMBER_KEYS)
			if (k.equals(key))
				return true;
		return false;
	}

	private static int number(String value, int fallback) {
		if (value == null || value.isEmpty())
			return fallback;
		return Integer.parseInt(value);
	}

	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}
}
