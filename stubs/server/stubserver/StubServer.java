/*
 * Stand-in for the app's remote servers and for the directions web service, for tests.
 * It replaces the /Mobile/... JSON endpoints and images of data-server.example, announce.example,
 * api.example, news-portal.example and coupon-server.example, the trail service of
 * tour-hualien.hl.gov.tw (all on port 8080), and maps.googleapis.com /maps/api/directions/json
 * (port 80). stubs/hosts points those host names at 127.0.0.1.
 *
 * The answers are picked from the data files in <stubs.dir>/server/data/ (read on every request):
 *   dbver.json     {"db_ver": ...}                      GetDBVer; also db_ver of GetAnno
 *   scenic.json    [ {id, name, intro, opentime, ...} ] GetUpdateScenicData (all languages)
 *   shop.json      [ {id, name, category, ...} ]        GetUpdateShopData (all languages)
 *   traffic.json   [ {type, title, tel, eng} ]          GetUpdateTrafficData
 *   anno.json      [ {_lang, id, date, title, url} ]    GetAnno?lang=zh-tw|en-us
 *   homead.json    [ {ad_url} ]                         GetHomeAd
 *   news.json      [ {_lang, n_id, ...} ]               GetAllNews?lang=0|2
 *   activity.json  [ {_lang, n_id, ...} ]               GetAllActivity?lang=0|2
 *   coupon.json    [ {_lang, type, name, ...} ]         GetCoupon?lang=0|2
 *   trail.json     [ {_type, TrailName, ...} ]          GetTarokoTrail?type=1..4
 * Keys starting with "_" select the items and are not sent. Images: /Mobile/images/<name>.png from
 * <stubs.dir>/server/images/. <stubs.dir> is the system property stubs.dir (default "stubs").
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public final class StubServer {

	public static final String HOST = "127.0.0.1";
	public static final int DATA_PORT = 8080;
	public static final int DIRECTIONS_PORT = 80;

	private static boolean started = false;

	private StubServer() {
	}

	/** Starts both listeners once; later calls do nothing. A port already in use is logged and skipped. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		// Bind from a daemon thread, so the server threads (which inherit it) never keep the JVM alive.
		Thread binder = new Thread(new Runnable() {
			public void run() {
				bind(DATA_PORT, "/Mobile/", new MobileHandler());
				bind(DIRECTIONS_PORT, "/maps/api/directions/json", new DirectionsHandler());
			}
		}, "StubServer-bind");
		binder.setDaemon(true);
		binder.start();
		try {
			binder.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Object forever = new Object();
		synchronized (forever) {
			while (true) {
				forever.wait();
			}
		}
	}

	private static void bind(int port, String path, HttpHandler handler) {
		try {
			HttpServer server = HttpServer.create(new InetSocketAddress(HOST, port), 0);
			server.createContext(path, handler);
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "StubServer-" + port);
				t.setDaemon(true);
				return t;
			}));
			server.start();
			log("listening on " + HOST + ":" + port + path);
		} catch (IOException e) {
			// usually another instance (another class loader or process) already serves this port
			log("cannot bind " + HOST + ":" + port + " (" + e + "), assuming it is already served");
		}
	}

	private static void log(String msg) {
		System.out.println("[StubServer] " + msg);
	}

	static File serverDir() {
		return new File(System.getProperty("stubs.dir", "stubs") + "/server");
	}

	private static String readData(String name) throws IOException {
		return new String(Files.readAllBytes(new File(serverDir(), "data/" + name).toPath()), StandardCharsets.UTF_8);
	}

	private static JSONObject readObject(String name) throws IOException, JSONException {
		return new JSONObject(readData(name));
	}

	private static JSONArray readArray(String name) throws IOException, JSONException {
		return new JSONArray(readData(name));
	}

	/** Items whose selection key equals the value (all items when key is null), without the "_" keys. */
	private static JSONArray select(JSONArray items, String key, String value) throws JSONException {
		JSONArray out = new JSONArray();
		for (int i = 0; i < items.length(); i++) {
			JSONObject item = items.getJSONObject(i);
			if (key == null || (value != null && value.equals(item.optString(key, null)))) {
				out.put(strip(item));
			}
		}
		return out;
	}

	private static JSONObject strip(JSONObject item) throws JSONException {
		JSONObject out = new JSONObject();
		Iterator<String> keys = item.keys();
		while (keys.hasNext()) {
			String k = keys.next();
			if (!k.startsWith("_")) {
				out.put(k, item.get(k));
			}
		}
		return out;
	}

	private static JSONObject wrap(String arrayKey, JSONArray items) throws JSONException {
		JSONObject o = new JSONObject();
		o.put(arrayKey, items);
		return o;
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> params = new HashMap<String, String>();
		String q = ex.getRequestURI().getRawQuery();
		if (q == null) {
			return params;
		}
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				k = URLDecoder.decode(k, "UTF-8");
				v = URLDecoder.decode(v, "UTF-8");
			} catch (IllegalArgumentException | IOException e) {
				// a malformed escape: keep the raw text
			}
			params.put(k, v);
		}
		return params;
	}

	static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	static void sendJson(HttpExchange ex, int status, JSONObject json) throws IOException {
		send(ex, status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
	}

	private static void sendError(HttpExchange ex, int status, String msg) throws IOException {
		try {
			sendJson(ex, status, new JSONObject().put("error", msg));
		} catch (JSONException e) {
			send(ex, status, "text/plain; charset=UTF-8", msg.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** The /Mobile/ endpoints of all the app's data hosts (they share port 8080 and differ only by path). */
	static class MobileHandler implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			try {
				String path = ex.getRequestURI().getPath();
				Map<String, String> p = query(ex);
				if (path.startsWith("/Mobile/images/")) {
					sendImage(ex, path.substring("/Mobile/images/".length()));
				} else if (path.equals("/Mobile/GetDBVer")) {
					JSONObject ver = readObject("dbver.json");
					sendJson(ex, 200, new JSONObject().put("db_ver", ver.getString("db_ver")));
				} else if (path.equals("/Mobile/GetUpdateScenicData")) {
					sendJson(ex, 200, wrap("data", select(readArray("scenic.json"), null, null)));
				} else if (path.equals("/Mobile/GetUpdateShopData")) {
					sendJson(ex, 200, wrap("data", select(readArray("shop.json"), null, null)));
				} else if (path.equals("/Mobile/GetUpdateTrafficData")) {
					sendJson(ex, 200, wrap("data", select(readArray("traffic.json"), null, null)));
				} else if (path.equals("/Mobile/GetAnno")) {
					JSONObject anno = new JSONObject();
					JSONArray found = select(readArray("anno.json"), "_lang", p.get("lang"));
					if (found.length() > 0) {
						anno = found.getJSONObject(0);
					}
					anno.put("db_ver", readObject("dbver.json").getString("db_ver"));
					sendJson(ex, 200, anno);
				} else if (path.equals("/Mobile/GetHomeAd")) {
					sendJson(ex, 200, wrap("data", select(readArray("homead.json"), null, null)));
				} else if (path.equals("/Mobile/GetAllNews")) {
					sendJson(ex, 200, wrap("data", select(readArray("news.json"), "_lang", p.get("lang"))));
				} else if (path.equals("/Mobile/GetAllActivity")) {
					sendJson(ex, 200, wrap("data", select(readArray("activity.json"), "_lang", p.get("lang"))));
				} else if (path.equals("/Mobile/GetCoupon")) {
					sendJson(ex, 200, wrap("data", select(readArray("coupon.json"), "_lang", p.get("lang"))));
				} else if (path.equals("/Mobile/GetTarokoTrail")) {
					sendJson(ex, 200, wrap("Data", select(readArray("trail.json"), "_type", p.get("type"))));
				} else {
					sendError(ex, 404, "no such endpoint: " + path);
				}
			} catch (JSONException | IOException e) {
				log("error on " + ex.getRequestURI() + ": " + e);
				sendError(ex, 500, e.toString());
			} finally {
				ex.close();
			}
		}

		private void sendImage(HttpExchange ex, String name) throws IOException {
			File f = new File(serverDir(), "images/" + name);
			if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.startsWith(".") || !f.isFile()) {
				sendError(ex, 404, "no such image: " + name);
				return;
			}
			send(ex, 200, "image/png", Files.readAllBytes(f.toPath()));
		}
	}

	/** Directions: a route origin, corner, destination as one encoded polyline, or ZERO_RESULTS off the island. */
	static class DirectionsHandler implements HttpHandler {
		public void handle(HttpExchange ex) throws IOException {
			try {
				Map<String, String> p = query(ex);
				double[] from = parsePoint(p.get("origin"));
				double[] to = parsePoint(p.get("destination"));
				JSONObject answer = new JSONObject();
				JSONArray routes = new JSONArray();
				// A missing or unparsable point gives ZERO_RESULTS here; the directions service
				// answers a missing origin or destination with INVALID_REQUEST and also accepts
				// place names and addresses.
				if (from == null || to == null) {
					answer.put("status", "ZERO_RESULTS");
				} else {
					List<double[]> path = new ArrayList<double[]>();
					path.add(from);
					// The only route runs through one corner (origin latitude, destination
					// longitude) and carries just overview_polyline; the directions service
					// follows roads and also sends legs, bounds and other fields.
					path.add(new double[] { from[0], to[1] });
					path.add(to);
					JSONObject polyline = new JSONObject().put("points", encodePolyline(path));
					routes.put(new JSONObject().put("overview_polyline", polyline));
					answer.put("status", "OK");
				}
				answer.put("routes", routes);
				sendJson(ex, 200, answer);
			} catch (JSONException e) {
				sendError(ex, 500, e.toString());
			} finally {
				ex.close();
			}
		}
	}

	/** "lat,lng" inside Taiwan's main island box, or null. */
	static double[] parsePoint(String s) {
		if (s == null) {
			return null;
		}
		String[] parts = s.split(",");
		if (parts.length != 2) {
			return null;
		}
		try {
			double lat = Double.parseDouble(parts[0].trim());
			double lng = Double.parseDouble(parts[1].trim());
			if (lat < 21.8 || lat > 25.4 || lng < 119.9 || lng > 122.1) {
				return null;
			}
			return new double[] { lat, lng };
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** The standard encoded polyline algorithm (1e5 precision, deltas, 5-bit chunks + 63). */
	static String encodePolyline(List<double[]> points) {
		StringBuilder sb = new StringBuilder();
		long lastLat = 0;
		long lastLng = 0;
		for (double[] pt : points) {
			long lat = Math.round(pt[0] * 1e5);
			long lng = Math.round(pt[1] * 1e5);
			encodeValue(sb, lat - lastLat);
			encodeValue(sb, lng - lastLng);
			lastLat = lat;
			lastLng = lng;
		}
		return sb.toString();
	}

	private static void encodeValue(StringBuilder sb, long v) {
		v = v < 0 ? ~(v << 1) : (v << 1);
		while (v >= 0x20) {
			sb.append((char) ((0x20 | (v & 0x1f)) + 63));
			v >>= 5;
		}
		sb.append((char) (v + 63));
	}
}
