/*
 * Stand-in for the app's two servers, which can't be had: the account server behind ApiInt
 * (regist.json, login.json, addsuggest.json, accounts kept in memory) and the update server behind
 * FirmwareUpdater (/api/iot/connect, /api/iot/data and the firmware file it was given), on one
 * loopback port.
 */
package server;

import com.sdk.util.CodecUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer implements HttpHandler {

	private final File firmware;
	private final String firmwareVersion;
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final List<Map<String, String>> suggestions = new ArrayList<Map<String, String>>();
	private final List<JSONObject> reports = new ArrayList<JSONObject>();
	private HttpServer server;

	/** firmware and its version are what /api/iot/connect offers to older devices. */
	public StandInServer(File firmware, String firmwareVersion) {
		this.firmware = firmware;
		this.firmwareVersion = firmwareVersion;
	}

	/** Listens on the loopback port given, any free one for 0, and gives its address. */
	public String start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
		server.start();
		return getUrl();
	}

	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized List<JSONObject> getReports() {
		return new ArrayList<JSONObject>(reports);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body = read(exchange.getRequestBody());
		try {
			if (path.equals("/firmware")) {
				answer(exchange, 200, Files.readAllBytes(firmware.toPath()));
			} else if (path.startsWith("/api/iot/")) {
				JSONObject request = new JSONObject(CodecUtils.StringCodec.decode(body));
				JSONObject response = path.equals("/api/iot/connect") ? connect(request) : report(request);
				answer(exchange, 200, CodecUtils.StringCodec.encode(response.toString()));
			} else if (path.startsWith("/omatex/api/")) {
				Map<String, String> form = parseForm(new String(body, "UTF-8"));
				answer(exchange, 200, account(path, form).toString().getBytes("UTF-8"));
			} else {
				answer(exchange, 404, new byte[0]);
			}
		} catch (JSONException e) {
			answer(exchange, 400, new byte[0]);
		} catch (NumberFormatException e) {
			answer(exchange, 400, new byte[0]);
		}
	}

	private synchronized JSONObject account(String path, Map<String, String> form) throws JSONException {
		String email = form.get("email");
		boolean ok = false;
		JSONObject response = new JSONObject();
		if (path.endsWith("/member/regist.json")) {
			ok = filled(form, "email") && filled(form, "password") && !passwords.containsKey(email);
			if (ok) {
				passwords.put(email, form.get("password"));
			}
		} else if (path.endsWith("/member/login.json")) {
			ok = passwords.containsKey(email) && passwords.get(email).equals(form.get("password"));
		} else if (path.endsWith("/suggestion/addsuggest.json")) {
			ok = filled(form, "email") && filled(form, "suggestContext");
			if (ok) {
				suggestions.add(form);
				response.put("data", String.valueOf(suggestions.size()));
			}
		}
		return response.put("code", ok ? "1" : "0");
	}

	private JSONObject connect(JSONObject device) throws JSONException {
		JSONObject response = new JSONObject().put("status", "ok");
		if (compareVersions(firmwareVersion, device.getString("swVersion")) > 0) {
			response.put("firmware", new JSONObject()
					.put("version", firmwareVersion)
					.put("size", firmware.length())
					.put("md5", md5(firmware))
					.put("url", getUrl() + "/firmware"));
		}
		return response;
	}

	private synchronized JSONObject report(JSONObject report) throws JSONException {
		reports.add(report);
		return new JSONObject().put("status", "ok");
	}

	private static boolean filled(Map<String, String> form, String name) {
		return form.get(name) != null && form.get(name).length() > 0;
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	private static String md5(File file) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(file.toPath()));
			return String.format("%032X", new BigInteger(1, digest));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return form;
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) > 0) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

}
