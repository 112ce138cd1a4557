// Stand-in for the ad server of com.garlelio (not rebuilt): a plain HTTP server on 127.0.0.1 that
// serves the ads, files and recalls it is handed, with the envelope of com.garlelio.sync.ADSyncManager.
package adstub;

import com.garlelio.utils.CryptionHelper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes:
 * - POST /mobileadserver/adserver/encryptjson: the sync. Records the request, gives a new handset a
 *   handset id, and answers with the ads held now, the complete id list of each preset, the
 *   recalled ids and the ttl.
 * - POST /subscribe: the subscription of ad types 7/8/9 (use url("/subscribe") as their redirect).
 *   Records the request and answers {"state":"1"}.
 * - GET /media/NAME: a file handed over by putMedia (use url("/media/NAME") as a meta url).
 * The manifest's garlelio_serverurl names port PORT.
 */
public class AdServer {
	public static final int PORT = 18090;

	/** Decrypted sync and subscription requests, in arrival order. */
	public final List<JSONObject> syncs = Collections.synchronizedList(new ArrayList<JSONObject>());
	public final List<JSONObject> subscriptions = Collections.synchronizedList(new ArrayList<JSONObject>());
	/** Seconds until the client may sync again; 0 lets it sync at once. */
	public volatile long ttl = 3600;

	private final Map<String, JSONObject> ads = new LinkedHashMap<String, JSONObject>();
	private final List<String> recalled = new ArrayList<String>();
	private final Map<String, byte[]> media = new HashMap<String, byte[]>();
	private final HttpServer server;

	public AdServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/mobileadserver/adserver/encryptjson", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				JSONObject req = decode(ex);
				syncs.add(req);
				reply(ex, 200, "application/json; charset=UTF-8", syncReply(req.optString("handset_id")).toString().getBytes("UTF-8"));
			}
		});
		server.createContext("/subscribe", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				subscriptions.add(decode(ex));
				reply(ex, 200, "application/json; charset=UTF-8", "{\"state\":\"1\",\"message\":\"ok\"}".getBytes("UTF-8"));
			}
		});
		server.createContext("/media/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				byte[] data;
				synchronized (AdServer.this) {
					data = media.get(ex.getRequestURI().getPath().substring("/media/".length()));
				}
				reply(ex, data == null ? 404 : 200, "application/octet-stream", data == null ? new byte[0] : data);
			}
		});
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** Adds or replaces an ad record (the ad_prop fields, with its "meta" and "lbs" arrays). */
	public synchronized void putAd(JSONObject ad) {
		ads.put(ad.optString("ad_id"), ad);
	}

	/** Stops serving the ad and lists it as recalled from now on. */
	public synchronized void recall(String adId) {
		ads.remove(adId);
		recalled.add(adId);
	}

	public synchronized void putMedia(String name, byte[] data) {
		media.put(name, data);
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized JSONObject syncReply(String handsetId) {
		try {
			JSONObject rsp = new JSONObject();
			rsp.put("state", "1");
			rsp.put("message", "");
			rsp.put("handset_id", handsetId.length() == 0 || handsetId.equals("-1") ? UUID.randomUUID().toString() : handsetId);
			rsp.put("ttl", ttl);
			JSONArray list = new JSONArray();
			JSONObject enabled = new JSONObject().put("0", "").put("1", "");
			for (JSONObject ad : ads.values()) {
				list.put(ad);
				String preset = String.valueOf(ad.optInt("preset"));
				String ids = enabled.getString(preset);
				enabled.put(preset, ids.length() == 0 ? ad.getString("ad_id") : ids + "," + ad.getString("ad_id"));
			}
			rsp.put("ads", list);
			rsp.put("enabled", enabled);
			StringBuilder r = new StringBuilder();
			for (String id : recalled) {
				r.append(r.length() == 0 ? "" : ",").append(id);
			}
			rsp.put("recalled", r.toString());
			return rsp;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The body is Base64 (with line breaks) of the CryptionHelper-encrypted JSON. */
	private static JSONObject decode(HttpExchange ex) throws IOException {
		try {
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			byte[] plain = new CryptionHelper().decrypt(Base64.getMimeDecoder().decode(body.toByteArray()));
			return new JSONObject(new String(plain, "UTF-8"));
		} catch (Exception e) {
			reply(ex, 400, "text/plain", new byte[0]);
			throw new IOException(e);
		}
	}

	private static void reply(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
