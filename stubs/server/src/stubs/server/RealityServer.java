/*
 * Replacement of the app's server. It stands in for the reality server (server.example: adverts,
 * detail, contact, feedback and the advert pictures), the code-list host (keys.example) and the
 * Google Geocoding web service (maps.googleapis.com), answering from the JSON files and pictures in
 * stubs/server/data. The app reaches it through the JVM proxy setting http.proxyHost/http.proxyPort,
 * so requests arrive in proxy form (absolute URI, Host header) and are routed on host and path.
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.ToDoubleFunction;

public class RealityServer {

	private static final Path DATA = Paths.get("stubs/server/data");
	private static final String API = "/reality-server/public/admin/get/";
	private static final String IMAGES = "http://server.example/images/";

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final List<String> requests = new ArrayList<>();
	private final JsonObject keys;
	private final List<Advert> adverts;
	private final List<Place> places;
	private HttpServer server;

	/** One advert of adverts.json: list fields, filter fields and detail fields. */
	static class Advert {
		String id = "", type = "", name = "", price = "", priceMin = "", priceMax = "", currency = "Kč";
		String address = "", offertype = "", estatetype = "", disposition = "", ownership = "";
		String tradetype = "nabidka", status = "active", text = "", etage = "", balcony = "", terrace = "";
		String equipped = "", available = "", cellar = "", elevator = "", neighbourhood = "";
		String email = "", phone = "", icq = "", skype = "";
		double charges, gpsLat, gpsLng;
		long created;
		int surface;
		String[] images = {};
		Broker broker = new Broker();

		/** Lowest and highest price: the price itself, else the priceMin..priceMax range. */
		double[] priceRange() {
			if (!price.isEmpty()) {
				double p = Double.parseDouble(price);
				return new double[] { p, p };
			}
			double lo = priceMin.isEmpty() ? 0 : Double.parseDouble(priceMin);
			double hi = !priceMax.isEmpty() ? Double.parseDouble(priceMax) : priceMin.isEmpty() ? 0 : Double.MAX_VALUE;
			return new double[] { lo, hi };
		}
	}

	static class Broker {
		String name = "", image = "";
	}

	/** One place of places.json; viewport is north, east, south, west. */
	static class Place {
		String name, formatted, type;
		double lat, lng;
		double[] viewport;
	}

	private RealityServer() throws IOException {
		keys = read("keys.json", JsonObject.class);
		adverts = read("adverts.json", new TypeToken<List<Advert>>() { }.getType());
		places = read("places.json", new TypeToken<List<Place>>() { }.getType());
	}

	private <T> T read(String file, java.lang.reflect.Type type) throws IOException {
		try (Reader r = Files.newBufferedReader(DATA.resolve(file), StandardCharsets.UTF_8)) {
			return gson.fromJson(r, type);
		}
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port. */
	public static RealityServer start(int port) throws IOException {
		RealityServer s = new RealityServer();
		s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		s.server.createContext("/", s::handle);
		s.server.start();
		return s;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Every request received, oldest first, as host + path + "?" + decoded query. */
	public List<String> getRequests() {
		synchronized (requests) {
			return new ArrayList<>(requests);
		}
	}

	public void clearRequests() {
		synchronized (requests) {
			requests.clear();
		}
	}

	public static void main(String[] args) throws IOException {
		RealityServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("RealityServer on 127.0.0.1:" + s.getPort());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
			String path = uri.getPath();
			Map<String, String> q = parseQuery(uri.getRawQuery());
			StringBuilder line = new StringBuilder(host + path + "?");
			q.forEach((k, v) -> line.append(line.charAt(line.length() - 1) == '?' ? "" : "&").append(k).append('=').append(v));
			synchronized (requests) {
				requests.add(line.toString());
			}
			System.out.println(ex.getRequestMethod() + " " + line.toString().replace("\n", "\\n"));
			Object answer = route(host, path, q);
			if (answer == null) {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			boolean png = answer instanceof byte[];
			byte[] body = png ? (byte[]) answer : gson.toJson(answer).getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", png ? "image/png" : "application/json; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(body);
			}
		} finally {
			ex.close();
		}
	}

	/**
	 * The JDK server reads the request line as ISO-8859-1, while the app sends raw UTF-8 bytes: turn
	 * the query back into bytes, read them as UTF-8, then form-decode each name and value.
	 */
	private static Map<String, String> parseQuery(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw == null || raw.isEmpty()) {
			return q;
		}
		String query = new String(raw.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty()) {
				q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
			}
		}
		return q;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private Object route(String host, String path, Map<String, String> q) throws IOException {
		if (host.equals("keys.example") && path.equals(API + "keys")) {
			String name = q.getOrDefault("keys", "");
			return keys.has(name) ? keys.get(name) : new JsonArray();
		}
		if (host.equals("server.example") && path.startsWith(API)) {
			switch (path.substring(API.length())) {
			case "adverts":
				return search(q);
			case "detail":
				return detail(q.getOrDefault("id", ""), q.getOrDefault("type", ""));
			case "contact":
				return contact(q);
			case "feedback":
				return obj("status", "OK");
			default:
				return null;
			}
		}
		if (host.equals("maps.googleapis.com") && path.equals("/maps/api/geocode/json")) {
			// Only the address parameter is read. Others the Google Geocoding service takes into
			// account, such as key, language, region or components, are ignored here, so a request
			// without a key still gets an answer.
			return geocode(q.getOrDefault("address", ""));
		}
		if (path.startsWith("/images/") && path.endsWith(".png") && path.indexOf('/', 8) < 0) {
			Path file = DATA.resolve("images").resolve(path.substring(8));
			return Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
		}
		return null;
	}

	private Map<String, Object> search(Map<String, String> q) {
		List<Advert> found = new ArrayList<>();
		for (Advert a : adverts) {
			if (matches(a, q)) {
				found.add(a);
			}
		}
		found.sort(Comparator.comparingLong((Advert a) -> a.created).reversed());
		Double lat = num(q, "orderLat"), lng = num(q, "orderLng");
		ToDoubleFunction<Advert> key = null;
		switch (q.getOrDefault("orderKey", "")) {
		case "age":
			key = a -> a.created;
			break;
		case "price":
			key = a -> a.priceRange()[0];
			break;
		case "surface":
			key = a -> a.surface;
			break;
		case "distance":
			if (lat != null && lng != null) {
				double cos = Math.cos(Math.toRadians(lat));
				key = a -> Math.hypot(a.gpsLat - lat, (a.gpsLng - lng) * cos);
			}
			break;
		}
		if (key != null) {
			Comparator<Advert> c = Comparator.comparingDouble(key);
			found.sort("desc".equalsIgnoreCase(q.get("orderDirection")) ? c.reversed() : c);
		}
		Double limit = num(q, "limit"), offset = num(q, "offset");
		int from = Math.max(0, offset == null ? 0 : offset.intValue());
		int to = Math.min(found.size(), from + Math.max(0, limit == null ? 25 : limit.intValue()));
		List<Object> page = new ArrayList<>();
		for (int i = from; i < to; i++) {
			page.add(listItem(found.get(i)));
		}
		return obj("count", found.size(), "adverts", page);
	}

	private static boolean matches(Advert a, Map<String, String> q) {
		double[] p = a.priceRange();
		return within(a.gpsLat, num(q, "gpsSwlat"), num(q, "gpsNelat"))
				&& within(a.gpsLng, num(q, "gpsSwlng"), num(q, "gpsNelng"))
				&& (num(q, "priceFrom") == null || p[1] >= num(q, "priceFrom"))
				&& (num(q, "priceTo") == null || p[0] <= num(q, "priceTo"))
				&& within(a.surface, num(q, "surfaceFrom"), num(q, "surfaceTo"))
				&& oneOf(a.disposition, q, "disposition") && oneOf(a.estatetype, q, "estatetype")
				&& oneOf(a.ownership, q, "ownership") && oneOf(a.type, q, "advertisertype")
				&& (!q.containsKey("tradetype") || a.tradetype.equalsIgnoreCase(q.get("tradetype")))
				&& (!q.containsKey("offertype") || a.offertype.equalsIgnoreCase(q.get("offertype")));
	}

	private static boolean within(double v, Double lo, Double hi) {
		return (lo == null || v >= lo) && (hi == null || v <= hi);
	}

	/** True when no name[i] parameter is given or one of them equals the value. */
	private static boolean oneOf(String value, Map<String, String> q, String name) {
		boolean any = false;
		for (Map.Entry<String, String> e : q.entrySet()) {
			if (e.getKey().startsWith(name + "[")) {
				any = true;
				if (e.getValue().equalsIgnoreCase(value)) {
					return true;
				}
			}
		}
		return !any;
	}

	private static Double num(Map<String, String> q, String name) {
		try {
			return q.containsKey(name) ? Double.valueOf(q.get(name)) : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Map<String, Object> listItem(Advert a) {
		return obj("id", a.id, "type", a.type, "name", a.name, "price", a.price, "priceMin", a.priceMin,
				"priceMax", a.priceMax, "charges", a.charges, "currency", a.currency, "address", a.address,
				"image", a.images.length > 0 ? IMAGES + a.images[0] : "", "gpsLat", a.gpsLat, "gpsLng", a.gpsLng,
				"created", a.created, "disposition", a.disposition, "estatetype", a.estatetype,
				"offertype", a.offertype, "surface", String.valueOf(a.surface), "url", url(a));
	}

	private static String url(Advert a) {
		return a.id.isEmpty() ? "" : "http://server.example/inzerat/" + a.id;
	}

	private Advert find(String id, String type) {
		for (Advert a : adverts) {
			if (a.id.equals(id) && a.type.equalsIgnoreCase(type)) {
				return a;
			}
		}
		return null;
	}

	/** An unknown id and type give an inactive detail with empty texts. */
	private Map<String, Object> detail(String id, String type) {
		Advert found = find(id, type);
		Advert a = found != null ? found : new Advert();
		List<String> images = new ArrayList<>();
		for (String image : a.images) {
			images.add(IMAGES + image);
		}
		Map<String, Object> text = obj("id", id, "type", type, "name", a.name, "address", a.address, "url", url(a),
				"text", a.text, "price", a.price, "priceMin", a.priceMin, "priceMax", a.priceMax,
				"currency", found != null ? a.currency : "", "charges", a.charges, "surface", a.surface,
				"etage", a.etage, "balcony", a.balcony, "terrace", a.terrace, "equipped", a.equipped,
				"available", a.available, "cellar", a.cellar, "elevator", a.elevator,
				"neighbourhood", a.neighbourhood, "email", a.email, "phone", a.phone, "icq", a.icq, "skype", a.skype);
		return obj("status", found != null ? a.status : "inactive",
				"broker", obj("name", a.broker.name, "image", a.broker.image.isEmpty() ? "" : IMAGES + a.broker.image),
				"gps", obj("lat", a.gpsLat, "lng", a.gpsLng),
				"keys", obj("offertype", a.offertype, "estatetype", a.estatetype, "disposition", a.disposition),
				"text", text, "images", images, "mainImage", images.isEmpty() ? "" : images.get(0));
	}

	private Map<String, Object> contact(Map<String, String> q) {
		String error = q.getOrDefault("email", "").trim().isEmpty() ? "Vyplňte prosím svůj e-mail."
				: q.getOrDefault("message", "").trim().isEmpty() ? "Vyplňte prosím text zprávy."
				: find(q.getOrDefault("id", ""), q.getOrDefault("type", "")) == null ? "Inzerát nebyl nalezen."
				: null;
		return error == null ? obj("status", "OK", "info", "Zpráva byla odeslána.") : obj("status", "ERROR", "info", error);
	}

	/** Finds the place with the longest name contained in the address, ignoring case and accents. */
	private Map<String, Object> geocode(String address) {
		if (address.trim().isEmpty()) {
			return obj("status", "INVALID_REQUEST", "results", List.of());
		}
		String plain = plain(address);
		Place best = null;
		for (Place p : places) {
			// Matching is a substring test against the fixed place list, not Google's address
			// parsing. An address naming no listed place gives ZERO_RESULTS even where the Google
			// service would find a match.
			if (plain.contains(plain(p.name)) && (best == null || p.name.length() > best.name.length())) {
				best = p;
			}
		}
		if (best == null) {
			return obj("status", "ZERO_RESULTS", "results", List.of());
		}
		double[] v = best.viewport;
		Map<String, Object> box = obj("northeast", obj("lat", v[0], "lng", v[1]), "southwest", obj("lat", v[2], "lng", v[3]));
		List<String> types = Arrays.asList(best.type, "political");
		// The result always carries location_type APPROXIMATE, the same box for viewport and
		// bounds, and just two address components: the place and the Czech Republic. The Google
		// service varies all of these with the address it resolves.
		Map<String, Object> result = obj("formatted_address", best.formatted, "types", types,
				"address_components", List.of(obj("long_name", best.name, "short_name", best.name, "types", types),
						obj("long_name", "Česká republika", "short_name", "CZ", "types", List.of("country", "political"))),
				"geometry", obj("location", obj("lat", best.lat, "lng", best.lng), "location_type", "APPROXIMATE",
						"viewport", box, "bounds", box));
		// The Google Geocoding service may answer with several results; this one gives at most
		// one, the place with the longest matching name.
		return obj("status", "OK", "results", List.of(result));
	}

	private static String plain(String s) {
		return Normalizer.normalize(s.toLowerCase(Locale.ROOT), Normalizer.Form.NFD).replaceAll("\\p{M}", "");
	}

	/** A JSON object from name, value pairs, in the given order. */
	private static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}
}
