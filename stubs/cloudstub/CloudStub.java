package cloudstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's cloud service (and, behind it, the irrigation controllers), which can't be
 * had here. A small HTTP server on loopback that answers /api/rest/client/<name> in the reply
 * shapes the app's parsers read, storing what the app sends in memory and answering from that.
 * Each start begins with fresh state; the controllers it knows come from controllers.csv.
 */
public class CloudStub {

	/** One endpoint: reads the request, returns the reply (see ok / err). */
	public interface Endpoint {
		Object serve(Req req) throws Exception;
	}

	private final HttpServer server;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final Map<String, Table> tables = new HashMap<String, Table>();
	private final Map<Integer, Controller> controllers = new HashMap<Integer, Controller>();
	/** Every request served, as "name?query", oldest first. */
	public final List<String> log = new ArrayList<String>();

	/** Starts on the port of the brilanix.host setting (default localhost:8480). */
	public static CloudStub start() throws IOException {
		String host = System.getProperty("brilanix.host", "localhost:8480");
		return new CloudStub(Integer.parseInt(host.substring(host.lastIndexOf(':') + 1)));
	}

	public CloudStub(int port) throws IOException {
		for (String[] c : Data.rows("controllers.csv")) {
			table("devices").insert("devcode", c[0], "lcdcode", c[1], "model", c[2], "fwver", c[3],
					"zones", Integer.parseInt(c[4]), "gardenid", 0, "userid", 0, "online", c[5]);
		}
		AccountApi.register(this);
		GardenApi.register(this);
		DeviceApi.register(this);
		ControllerApi.register(this);
		ZoneApi.register(this);
		ScheduleApi.register(this);
		SettingsApi.register(this);
		WeatherApi.register(this);
		SupportApi.register(this);
		UpdateApi.register(this);
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", this::handle);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public void on(String name, Endpoint endpoint) {
		endpoints.put(name, endpoint);
	}

	public synchronized Table table(String name) {
		Table t = tables.get(name);
		if (t == null) {
			t = new Table();
			tables.put(name, t);
		}
		return t;
	}

	/** The simulated controller of the device row. */
	Controller controller(Table.Row dev) {
		return controllers.computeIfAbsent(dev.id(), id -> new Controller(this, dev));
	}

	/** A registered account, as sign-up makes it; returns its id. */
	public synchronized int addUser(String email, String password) {
		return table("users").insert("email", email, "passwd", Md5.hex(password), "nickname", "",
				"title", "", "phone", "", "addr", "", "zipcode", "", "servicetype", 0, "uistyle", 0).id();
	}

	/** A garden of the user, as adding a yard makes it; returns its id. */
	public synchronized int addGarden(int userId, String name, String iconType) {
		return table("gardens").insert("userid", userId, "name", name, "icontype", iconType).id();
	}

	/** Links the controller with this serial to the garden, as linking it by hand does. */
	public synchronized Table.Row link(int gardenId, String devcode) {
		Table.Row dev = table("devices").find("devcode", devcode);
		dev.put("gardenid", gardenId);
		dev.put("userid", table("gardens").get(gardenId).num("userid"));
		return dev;
	}

	public static Map<String, Object> ok(Object data) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("error", "200");
		reply.put("msg", "");
		if (data != null) {
			reply.put("data", data);
		}
		return reply;
	}

	public static Map<String, Object> ok() {
		return ok(null);
	}

	public static Map<String, Object> err(String code, String msg) {
		Map<String, Object> reply = new LinkedHashMap<String, Object>();
		reply.put("error", code);
		reply.put("msg", msg);
		return reply;
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] out;
		String type = "application/json";
		try {
			Req req = new Req(ex);
			synchronized (log) {
				log.add(req.name + (req.query == null ? "" : "?" + req.query));
			}
			Endpoint endpoint = endpoints.get(req.name);
			Object reply;
			synchronized (this) {
				reply = endpoint == null ? err("404", "unknown call " + req.name) : endpoint.serve(req);
			}
			if (reply instanceof byte[]) {
				out = (byte[]) reply;
				type = "application/octet-stream";
			} else {
				out = Json.write(reply).getBytes(StandardCharsets.US_ASCII);
			}
		} catch (Exception e) {
			e.printStackTrace();
			out = Json.write(err("500", String.valueOf(e))).getBytes(StandardCharsets.US_ASCII);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	/** A request: its endpoint name, its decoded query values and its body. */
	public static class Req {
		public final String name;
		public final String query;
		public final Map<String, String> params = new HashMap<String, String>();
		public final byte[] body;
		public final String contentType;
		public final String remoteAddr;

		Req(HttpExchange ex) throws IOException {
			String path = ex.getRequestURI().getPath();
			name = path.substring(path.lastIndexOf('/') + 1);
			query = ex.getRequestURI().getRawQuery();
			if (query != null) {
				for (String pair : query.split("&")) {
					int eq = pair.indexOf('=');
					if (pair.length() > 0 && eq != 0) {
						params.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : decode(pair.substring(eq + 1)));
					}
				}
			}
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[8192];
			for (int n; (n = in.read(chunk)) > 0;) {
				buf.write(chunk, 0, n);
			}
			body = buf.toByteArray();
			contentType = ex.getRequestHeaders().getFirst("Content-Type");
			remoteAddr = ex.getRemoteAddress().getAddress().getHostAddress();
		}

		private static String decode(String raw) {
			try {
				return URLDecoder.decode(raw, "UTF-8");
			} catch (Exception e) {
				return raw;
			}
		}

		/** The value, or "" when it was not sent. */
		public String get(String key) {
			String v = params.get(key);
			return v == null ? "" : v;
		}

		/** The value as a number, or 0 when it is missing or not a number. */
		public int num(String key) {
			try {
				return Integer.parseInt(get(key).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}
}
