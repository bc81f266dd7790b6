/*
 * Stand-in for the app's backend web service (the POST endpoints under /v170/webservices/): a small
 * working server on the JDK's com.sun.net.httpserver that keeps all of its state in memory. Each
 * endpoint answers with the JSON shape that utils/Parser and the endpoint's callers in the app read.
 * Uploaded pictures are kept and served back by GET at the URLs the replies give. Cities, fare rates
 * and helpline numbers come from backend-data.tsv beside this file.
 *
 * Start it from the project root: java stubs/backend/BackendServer.java [port]   (default 8080)
 * Tests start it in-process: BackendServer.start(0), then baseUrl() and stop().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class BackendServer {

	private static final String SERVICES = "/v170/webservices/";
	private static final String UPLOADS = "/v170/uploads/";
	private static final String HELPLINE_IMAGES = "/v170/images/helpline/";

	/** Login reply fields, in the order Parser.getLoginList needs (a user's entry ends at profile_picture, a driver's at city). */
	private static final List<String> USER_KEYS = Arrays.asList("email", "phone_number", "type", "name", "medical_conditions",
			"address", "allergies", "blood_group", "preferred_hospital", "doctor_name", "medications", "insurance_name",
			"insurance_policy", "profile_picture");
	private static final List<String> DRIVER_KEYS = Arrays.asList("email", "phone_number", "type", "auto_driver_name",
			"auto_number", "picture", "licence_picture", "vehicle_registration_picture", "vehicle_registration_number",
			"address", "vehicle_type", "city");
	/** Profile fields that hold the path of an uploaded picture; replies turn them into URLs. */
	private static final Set<String> PICTURES = Set.of("picture", "licence_picture", "vehicle_registration_picture",
			"profile_picture");
	private static final Set<String> TRIP_MOVES = Set.of("ARRIVED", "INPROGRESS", "COMPLETED", "CANCELED");

	private final HttpServer server;
	private final ExecutorService executor;
	private final Random random = new Random();

	// fixed lists from backend-data.tsv, each row as its tab-separated fields
	private final List<String[]> cities = new ArrayList<>(), rates = new ArrayList<>(), helplines = new ArrayList<>();

	// state
	private final Map<String, Account> accountsById = new LinkedHashMap<>();
	private final Map<String, Account> accountsByPhone = new HashMap<>();
	private final Map<String, String> otps = new HashMap<>();
	private final Map<String, Request> requests = new LinkedHashMap<>(); // waiting requests by passenger id
	private final Map<String, Trip> trips = new LinkedHashMap<>();
	private final Map<String, Upload> uploads = new HashMap<>(); // by path
	private final Map<String, List<Map<String, String>>> kept = new HashMap<>(); // posts kept as sent, by endpoint
	private int nextAccountId = 1, nextTripId = 1, nextUploadId = 1;

	private static final class Account {
		final String id, phone;
		String password, gcmId = "", pin = "", status = "OFFLINE";
		double lat, lng;
		final Map<String, String> fields = new HashMap<>(); // profile; picture fields hold upload paths

		Account(String id, String phone, String password) {
			this.id = id;
			this.phone = phone;
			this.password = password;
		}

		String get(String key) {
			return fields.getOrDefault(key, "");
		}

		boolean isDriver() {
			return "driver".equals(get("type"));
		}
	}

	/** A passenger's search (vehicle_list) waiting for a driver; its id becomes the trip's id when booked. */
	private static final class Request {
		final String id, passengerId;
		String source, destination, vehicleType;
		double srcLat, srcLng, destLat, destLng;

		Request(String id, String passengerId) {
			this.id = id;
			this.passengerId = passengerId;
		}
	}

	private static final class Trip {
		final String id, driverId, passengerId, source, destination;
		String status = "BOOKED", time = now(), canceledBy = "";

		Trip(String id, String driverId, String passengerId, String source, String destination) {
			this.id = id;
			this.driverId = driverId;
			this.passengerId = passengerId;
			this.source = source;
			this.destination = destination;
		}
	}

	private static final class Upload {
		final byte[] data;
		final String type, ext;

		Upload(byte[] data, String type, String ext) {
			this.data = data;
			this.type = type;
			this.ext = ext;
		}
	}

	/** Starts a server with fresh state on 127.0.0.1 (port 0: any free port). */
	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private BackendServer(int port) throws IOException {
		loadData();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "backend");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String baseUrl() {
		return "http://" + hostPort() + SERVICES;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	/** The last OTP made for the number (the real server texts it to the phone), or null. */
	public synchronized String lastOtp(String phone) {
		return otps.get(phone);
	}

	/** The posts kept as sent to the endpoint (protection, emergency_contact, user_feedback, contact_us, set_price), oldest first. */
	public synchronized List<Map<String, String>> posts(String endpoint) {
		return new ArrayList<>(kept.getOrDefault(endpoint, Collections.emptyList()));
	}

	public static void main(String[] args) throws InterruptedException {
		BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(backend.baseUrl());
		Thread.currentThread().join();
	}

	private String hostPort() {
		String host = server.getAddress().getAddress().getHostAddress();
		return (host.contains(":") ? "[" + host + "]" : host) + ":" + port();
	}

	/* ------------------------------------------------------------------ HTTP */

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			if ("GET".equals(ex.getRequestMethod()) && path.startsWith(UPLOADS)) {
				Upload file;
				synchronized (this) {
					file = uploads.get(path);
				}
				if (file == null)
					send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, file.type, file.data);
			} else if ("GET".equals(ex.getRequestMethod()) && path.startsWith(HELPLINE_IMAGES)) {
				byte[] png = helplineImage(path.substring(HELPLINE_IMAGES.length()));
				if (png == null)
					send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "image/png", png);
			} else if ("POST".equals(ex.getRequestMethod()) && path.startsWith(SERVICES)) {
				Map<String, String> fields = new HashMap<>();
				Map<String, Upload> files = new HashMap<>();
				readBody(ex.getRequestHeaders().getFirst("Content-Type"), body, fields, files);
				String host = ex.getRequestHeaders().getFirst("Host");
				String root = "http://" + (host == null || host.isEmpty() ? hostPort() : host);
				String json;
				synchronized (this) {
					json = answer(path.substring(SERVICES.length()), fields, files, root);
				}
				if (json == null)
					send(ex, 404, "application/json; charset=utf-8", obj("status", "Unknown endpoint").text.getBytes(StandardCharsets.UTF_8));
				else
					send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(data);
		}
	}

	/** Reads an application/x-www-form-urlencoded or multipart/form-data body into text fields and files. */
	private static void readBody(String contentType, byte[] body, Map<String, String> fields, Map<String, Upload> files) {
		String type = contentType == null ? "" : contentType.toLowerCase(Locale.ROOT);
		if (type.startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
			if (m.find())
				readMultipart(body, m.group(1).trim(), fields, files);
			return;
		}
		for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
			fields.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	/**
	 * Splits a multipart body at its boundary. A part with a filename is a file (kept when not
	 * empty); any other part is a text field. The app writes spaces in its text parts as "%20"
	 * and shows the typed text, so "%20" is read back as a space.
	 */
	private static void readMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, Upload> files) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blankLine = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break; // closing delimiter
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			int headersEnd = indexOf(body, blankLine, start);
			if (next < 0 || headersEnd < 0 || headersEnd > next)
				break;
			String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
			int dataStart = headersEnd + blankLine.length;
			byte[] data = Arrays.copyOfRange(body, dataStart, Math.max(dataStart, next - 2)); // CRLF before the delimiter
			String name = headerParam(headers, "name"), filename = headerParam(headers, "filename");
			if (name != null && filename != null) {
				if (data.length > 0)
					files.put(name, upload(data, filename));
			} else if (name != null) {
				Matcher charset = Pattern.compile("(?i)charset=([^;\\s]+)").matcher(headers);
				String text = new String(data, charset.find() ? Charset.forName(charset.group(1)) : StandardCharsets.UTF_8);
				fields.put(name, text.replace("%20", " "));
			}
			pos = next;
		}
	}

	private static String headerParam(String headers, String key) {
		Matcher m = Pattern.compile("(?i)[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] target, int from) {
		outer: for (int i = Math.max(0, from); i <= data.length - target.length; i++) {
			for (int j = 0; j < target.length; j++)
				if (data[i + j] != target[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static Upload upload(byte[] data, String filename) {
		String name = filename.toLowerCase(Locale.ROOT);
		if (name.endsWith(".png"))
			return new Upload(data, "image/png", ".png");
		if (name.endsWith(".gif"))
			return new Upload(data, "image/gif", ".gif");
		return new Upload(data, "image/jpeg", ".jpg");
	}

	/* ------------------------------------------------------------------ endpoints */

	/** The JSON reply of the endpoint, or null when there is no such endpoint. */
	private String answer(String name, Map<String, String> f, Map<String, Upload> files, String root) {
		if (Set.of("protection", "emergency_contact", "user_feedback", "contact_us").contains(name) && !accountsById.containsKey(value(f, "user_id")))
			return status(name, "Failure");
		switch (name) {
		case "login":
			return login(f, root);
		case "forgot_password":
			return forgotPassword(f);
		case "autoinfo":
			return signUp(f, files, root, "driver");
		case "signup":
			return signUp(f, files, root, "user");
		case "update_profile":
			return updateProfile(f, files, root);
		case "otp":
			return otp(f);
		case "reset_pin":
			return resetPin(f);
		case "autolocation":
			return autolocation(f);
		case "update_driver_location":
			return updateDriverLocation(f);
		case "vehicle_list":
			return vehicleList(f, root);
		case "nearby_passenger":
			return nearbyPassenger(f);
		case "passenger_list":
			return passengerList(f);
		case "set_price":
			return setPrice(f);
		case "booking_accept":
			return bookingAccept(f);
		case "update_trip_status":
			return updateTripStatus(f);
		case "passenger_booking_history":
			return bookingHistory(f);
		case "cities":
			return cities();
		case "helpline":
			return helpline(root);
		case "protection":
		case "emergency_contact":
			keep(name, f);
			return status(name, "success");
		case "user_feedback":
			keep(name, f);
			return status(name, "Success");
		case "contact_us":
			if (value(f, "user_email").trim().isEmpty())
				return status(name, "Failure");
			keep(name, f);
			return status(name, "Success");
		default:
			return null;
		}
	}

	private String login(Map<String, String> f, String root) {
		Account a = accountsByPhone.get(value(f, "phone_number").trim());
		if (a == null || !a.password.equals(value(f, "password")))
			return status("login", "Invalid username or password");
		if (f.containsKey("gcm_id"))
			a.gcmId = f.get("gcm_id");
		List<Object> kv = new ArrayList<>(Arrays.asList("status", "success", "user_id", a.id));
		for (String key : a.isDriver() ? DRIVER_KEYS : USER_KEYS) {
			kv.add(key);
			kv.add(field(a, key, root));
		}
		return obj("login", obj(kv.toArray())).text;
	}

	private String forgotPassword(Map<String, String> f) {
		Account a = accountsByPhone.get(value(f, "phone_number").trim());
		boolean match = a != null && !value(f, "email").trim().isEmpty() && a.get("email").trim().equalsIgnoreCase(value(f, "email").trim());
		return status("forgot_password", match ? "Your password has been sent to your registered email."
				: "Phone number and email do not match any account.");
	}

	/** autoinfo (a driver, multipart) and signup (a user): one account per phone number. */
	private String signUp(Map<String, String> f, Map<String, Upload> files, String root, String type) {
		String phone = value(f, "phone_number").trim(), password = value(f, "password");
		if (phone.isEmpty() || password.isEmpty())
			return status("signup", "Please fill required fields.");
		if (accountsByPhone.containsKey(phone))
			return status("signup", "Phone number already registered.");
		Account a = new Account(String.valueOf(nextAccountId++), phone, password);
		a.fields.putAll(f);
		a.fields.keySet().removeAll(PICTURES);
		a.fields.remove("password");
		a.fields.remove("gcm_id");
		a.fields.put("type", type);
		a.fields.put("phone_number", phone);
		a.gcmId = value(f, "gcm_id");
		savePictures(a, files);
		accountsById.put(a.id, a);
		accountsByPhone.put(phone, a);
		if (a.isDriver())
			return obj("signup", obj("status", "success", "user_id", a.id, "profile_picture", field(a, "picture", root),
					"licence_picture", field(a, "licence_picture", root),
					"vehicle_registration_picture", field(a, "vehicle_registration_picture", root))).text;
		return obj("signup", obj("status", "success", "user_id", a.id, "profile_picture", field(a, "profile_picture", root))).text;
	}

	private String updateProfile(Map<String, String> f, Map<String, Upload> files, String root) {
		Account a = accountsById.get(value(f, "user_id"));
		if (a == null)
			return status("update_profile", "Invalid user");
		for (Map.Entry<String, String> e : f.entrySet())
			if (!PICTURES.contains(e.getKey()) && !Set.of("user_id", "password", "type", "phone_number", "gcm_id").contains(e.getKey()))
				a.fields.put(e.getKey(), e.getValue());
		savePictures(a, files);
		String picture = field(a, a.isDriver() ? "picture" : "profile_picture", root);
		return obj("update_profile", obj("status", "success", "profile_picture", picture)).text;
	}

	/** Keeps the uploaded pictures; a user's "picture" part is the profile picture. */
	private void savePictures(Account a, Map<String, Upload> files) {
		for (Map.Entry<String, Upload> e : files.entrySet()) {
			String key = e.getKey().equals("picture") && !a.isDriver() ? "profile_picture" : e.getKey();
			if (!PICTURES.contains(key))
				continue;
			String path = UPLOADS + (nextUploadId++) + "_" + key + e.getValue().ext;
			uploads.put(path, e.getValue());
			a.fields.put(key, path);
		}
	}

	private String otp(Map<String, String> f) {
		String phone = value(f, "phone").trim();
		if (!phone.matches("\\d{10}"))
			return status("otp", "Invalid phone number");
		String code = String.format("%04d", random.nextInt(10000));
		otps.put(phone, code);
		return obj("otp", obj("status", "success", "otpass", code)).text;
	}

	private String resetPin(Map<String, String> f) {
		Account a = accountsById.get(value(f, "user_id"));
		if (a == null)
			return status("reset_pin", "Invalid user");
		a.pin = String.format("%04d", random.nextInt(10000));
		return obj("reset_pin", obj("status", "success", "new_pin", a.pin)).text;
	}

	/** ONLINE and OFFLINE set the driver's status; the tracker's "on"/"off" only move the driver. */
	private String autolocation(Map<String, String> f) {
		Account d = driver(value(f, "user_id"));
		if (d == null)
			return status("message", "Invalid driver");
		move(d, f);
		String status = value(f, "status");
		if (status.equals("ONLINE")) {
			d.status = "ONLINE";
			return status("message", "START");
		}
		if (status.equals("OFFLINE")) {
			d.status = "OFFLINE";
			return status("message", "STOP");
		}
		return status("message", "success");
	}

	private String updateDriverLocation(Map<String, String> f) {
		Account d = driver(value(f, "user_id"));
		if (d == null)
			return status("update_driver_location", "Invalid driver");
		move(d, f);
		return status("update_driver_location", "success");
	}

	private static void move(Account d, Map<String, String> f) {
		if (f.containsKey("latitude") && f.containsKey("longitude")) {
			d.lat = number(f, "latitude");
			d.lng = number(f, "longitude");
		}
	}

	/**
	 * Keeps the passenger's request (flag "1" is the screen's refresh: it only updates a request
	 * still waiting) and answers with the trip's fares and time and the free online drivers of the
	 * vehicle type, nearest first.
	 */
	private String vehicleList(Map<String, String> f, String root) {
		String passenger = value(f, "user_id"), type = value(f, "vehicle_type");
		Request r = requests.get(passenger);
		if (r != null || !"1".equals(value(f, "flag"))) {
			if (r == null) {
				r = new Request(String.valueOf(nextTripId++), passenger);
				requests.put(passenger, r);
			}
			r.source = value(f, "source");
			r.destination = value(f, "destination");
			r.vehicleType = type;
			r.srcLat = number(f, "src_lat");
			r.srcLng = number(f, "src_long");
			r.destLat = number(f, "dest_lat");
			r.destLng = number(f, "dest_long");
		}
		double srcLat = number(f, "src_lat"), srcLng = number(f, "src_long");
		double km = distanceKm(srcLat, srcLng, number(f, "dest_lat"), number(f, "dest_long"));
		String[] rate = rate(type);
		List<Account> drivers = new ArrayList<>();
		for (Account d : accountsById.values())
			if (d.isDriver() && d.status.equals("ONLINE") && sameType(d.get("vehicle_type"), type) && !busy(d))
				drivers.add(d);
		drivers.sort(Comparator.comparingDouble(d -> distanceKm(d.lat, d.lng, srcLat, srcLng)));
		List<Json> rows = new ArrayList<>();
		for (Account d : drivers) {
			double away = distanceKm(d.lat, d.lng, srcLat, srcLng);
			rows.add(obj("auto_driver_name", d.get("auto_driver_name"), "auto_number", d.get("auto_number"),
					"phone_number", d.phone, "distance", kmText(away) + " km", "price", "Rs." + fare(rate, km, isNight()),
					"profile_picture", field(d, "picture", root), "arrival_time", minutes(away, rate)));
		}
		return obj("autolist", obj("status", "success", "total_day_fare", fare(rate, km, false),
				"total_night_fare", fare(rate, km, true), "estimated_time", minutes(km, rate),
				"distance", kmText(km) + " km", "autoinfo", arr(rows))).text;
	}

	private String nearbyPassenger(Map<String, String> f) {
		double lat = number(f, "lat"), lng = number(f, "long");
		List<Json> rows = new ArrayList<>();
		for (Request r : waiting(value(f, "vehicle_type"), lat, lng))
			rows.add(obj("source_lat", String.valueOf(r.srcLat), "source_long", String.valueOf(r.srcLng),
					"distance", kmText(distanceKm(lat, lng, r.srcLat, r.srcLng)) + " km"));
		return obj("nearby_passenger", arr(Collections.singletonList(obj("status", "Success", "passenger", arr(rows))))).text;
	}

	/** The waiting requests for the driver's vehicle type, nearest pickup first, with the distance in km from the driver. */
	private String passengerList(Map<String, String> f) {
		Account d = driver(value(f, "driver_id"));
		String type = value(f, "vehicle_type");
		if (type.isEmpty() && d != null)
			type = d.get("vehicle_type");
		double lat = d == null ? 0 : d.lat, lng = d == null ? 0 : d.lng;
		List<Json> rows = new ArrayList<>();
		for (Request r : waiting(type, lat, lng)) {
			String[] rate = rate(r.vehicleType);
			double km = distanceKm(r.srcLat, r.srcLng, r.destLat, r.destLng);
			rows.add(obj("trip_id", r.id, "passenger_id", r.passengerId, "source", r.source, "destination", r.destination,
					"time", minutes(km, rate), "fare", fare(rate, km, isNight()),
					"distance", kmText(distanceKm(lat, lng, r.srcLat, r.srcLng))));
		}
		if (rows.isEmpty())
			return status("passengerlist", "No passengers found");
		return obj("passengerlist", obj("status", "success", "passenger", arr(rows))).text;
	}

	/** A driver books a waiting request from the passenger list; the trip keeps the request's id. */
	private String setPrice(Map<String, String> f) {
		Account d = driver(value(f, "driver_id"));
		Request r = null;
		for (Request waiting : requests.values())
			if (waiting.id.equals(value(f, "trip_id")))
				r = waiting;
		if (d == null || r == null)
			return status("set_price", "Request not found.");
		requests.remove(r.passengerId);
		Trip t = new Trip(r.id, d.id, r.passengerId, r.source, r.destination);
		keep("set_price", f);
		trips.put(t.id, t);
		return obj("set_price", obj("status", "success", "booked_trip_id", t.id)).text;
	}

	/** A driver accepts a pushed request: a BOOKED trip, with the id of the passenger's waiting request if there is one. */
	private String bookingAccept(Map<String, String> f) {
		Account d = driver(value(f, "driver_user_id"));
		if (d == null)
			return status("booking_request_accept", "Invalid driver");
		String passenger = value(f, "passenger_user_id");
		Request r = requests.remove(passenger);
		Trip t = new Trip(r != null ? r.id : String.valueOf(nextTripId++), d.id, passenger, value(f, "source"), value(f, "destination"));
		trips.put(t.id, t);
		return obj("booking_request_accept", obj("status", "success", "booked_trip_id", t.id)).text;
	}

	private String updateTripStatus(Map<String, String> f) {
		Trip t = trips.get(value(f, "booked_trip_id"));
		String status = value(f, "trip_status");
		if (t == null)
			return status("update_trip_status", "Trip not found.");
		if (!TRIP_MOVES.contains(status))
			return status("update_trip_status", "Unknown trip status.");
		if (t.status.equals("COMPLETED") || t.status.equals("CANCELED"))
			return status("update_trip_status", "Trip is already " + t.status + ".");
		t.status = status;
		t.time = now();
		if (status.equals("CANCELED"))
			t.canceledBy = value(f, "canceled_by");
		return status("update_trip_status", "success");
	}

	/** The passenger's trips, newest first. */
	private String bookingHistory(Map<String, String> f) {
		List<Json> rows = new ArrayList<>();
		for (Trip t : trips.values())
			if (t.passengerId.equals(value(f, "passenger_user_id")))
				rows.add(0, obj("trip_id", t.id, "src_address", t.source, "dest_address", t.destination,
						"trip_status", t.status, "trip_status_datetime", t.time));
		return obj("passenger_trip", arr(Collections.singletonList(obj("status", "Success", "trips", arr(rows))))).text;
	}

	private String cities() {
		List<Json> rows = new ArrayList<>();
		for (String[] c : cities)
			rows.add(obj("city_id", c[1], "city_name", c[2], "latitude", c[3], "longitude", c[4]));
		return obj("cities", arr(Collections.singletonList(obj("status", "Success", "city", arr(rows))))).text;
	}

	private String helpline(String root) {
		List<Json> rows = new ArrayList<>();
		for (int i = 0; i < helplines.size(); i++)
			rows.add(obj("title", helplines.get(i)[1], "helpline_no", helplines.get(i)[2],
					"image_url", root + HELPLINE_IMAGES + (i + 1) + ".png"));
		return obj("helplineinfo", arr(rows)).text;
	}

	/** A plain square in the helpline's colour, as a PNG; null for an unknown image. */
	private byte[] helplineImage(String name) {
		Matcher m = Pattern.compile("(\\d+)\\.png").matcher(name);
		if (!m.matches() || Integer.parseInt(m.group(1)) < 1 || Integer.parseInt(m.group(1)) > helplines.size())
			return null;
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.decode(helplines.get(Integer.parseInt(m.group(1)) - 1)[3]).getRGB();
		for (int x = 0; x < 64; x++)
			for (int y = 0; y < 64; y++)
				image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	/* ------------------------------------------------------------------ helpers */

	private void keep(String endpoint, Map<String, String> f) {
		kept.computeIfAbsent(endpoint, k -> new ArrayList<>()).add(new HashMap<>(f));
	}

	private Account driver(String id) {
		Account a = accountsById.get(id);
		return a != null && a.isDriver() ? a : null;
	}

	/** A profile field; picture fields become URLs on the host the request came to. */
	private static String field(Account a, String key, String root) {
		if (key.equals("phone_number"))
			return a.phone;
		String value = a.get(key);
		return PICTURES.contains(key) && !value.isEmpty() ? root + value : value;
	}

	private boolean busy(Account driver) {
		for (Trip t : trips.values())
			if (t.driverId.equals(driver.id) && !t.status.equals("COMPLETED") && !t.status.equals("CANCELED"))
				return true;
		return false;
	}

	private List<Request> waiting(String type, double lat, double lng) {
		List<Request> list = new ArrayList<>();
		for (Request r : requests.values())
			if (sameType(r.vehicleType, type))
				list.add(r);
		list.sort(Comparator.comparingDouble(r -> distanceKm(lat, lng, r.srcLat, r.srcLng)));
		return list;
	}

	/** An empty type asked for matches every vehicle type. */
	private static boolean sameType(String have, String wanted) {
		return wanted.isEmpty() || wanted.equalsIgnoreCase(have);
	}

	/** The rate row for the vehicle type: rate, type, day per km, night per km, minimum fare, km/h. */
	private String[] rate(String type) {
		for (String[] r : rates)
			if (r[1].equalsIgnoreCase(type))
				return r;
		return rates.get(0);
	}

	private static String fare(String[] rate, double km, boolean night) {
		double perKm = Double.parseDouble(night ? rate[3] : rate[2]);
		return String.valueOf(Math.round(Math.max(Double.parseDouble(rate[4]), km * perKm)));
	}

	private static String minutes(double km, String[] rate) {
		long minutes = Math.max(1, Math.round(km / Double.parseDouble(rate[5]) * 60));
		return minutes == 1 ? "1 min" : minutes + " mins";
	}

	private static boolean isNight() {
		int hour = LocalTime.now().getHour();
		return hour >= 22 || hour < 6;
	}

	private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String kmText(double km) {
		return String.format(Locale.US, "%.1f", km);
	}

	private static double number(Map<String, String> f, String key) {
		try {
			return Double.parseDouble(value(f, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String value(Map<String, String> f, String key) {
		String v = f.get(key);
		return v == null ? "" : v;
	}

	private static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	private void loadData() throws IOException {
		InputStream in = BackendServer.class.getResourceAsStream("backend-data.tsv");
		if (in == null)
			in = new FileInputStream("stubs/backend/backend-data.tsv");
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = reader.readLine()) != null;) {
				if (line.trim().isEmpty() || line.startsWith("#"))
					continue;
				String[] cols = line.split("\t");
				if (cols[0].equals("city"))
					cities.add(cols);
				else if (cols[0].equals("rate"))
					rates.add(cols);
				else if (cols[0].equals("helpline"))
					helplines.add(cols);
			}
		}
	}

	/* ------------------------------------------------------------------ JSON */

	/** JSON text already written, placed as it is inside an object or array. */
	private static final class Json {
		final String text;

		Json(String text) {
			this.text = text;
		}
	}

	private static String status(String name, String status) {
		return obj(name, obj("status", status)).text;
	}

	/** An object from key, value pairs in order; a value is a Json or else written as a string. */
	private static Json obj(Object... kv) {
		StringBuilder sb = new StringBuilder("{");
		for (int i = 0; i < kv.length; i += 2) {
			if (i > 0)
				sb.append(',');
			sb.append(quote(String.valueOf(kv[i]))).append(':');
			Object v = kv[i + 1];
			sb.append(v instanceof Json ? ((Json) v).text : quote(v == null ? "" : v.toString()));
		}
		return new Json(sb.append('}').toString());
	}

	private static Json arr(List<Json> items) {
		StringBuilder sb = new StringBuilder("[");
		for (Json item : items)
			sb.append(sb.length() > 1 ? "," : "").append(item.text);
		return new Json(sb.append(']').toString());
	}

	private static String quote(String s) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"':
				sb.append("\\\"");
				break;
			case '\\':
				sb.append("\\\\");
				break;
			case '\n':
				sb.append("\\n");
				break;
			case '\r':
				sb.append("\\r");
				break;
			case '\t':
				sb.append("\\t");
				break;
			case '\b':
				sb.append("\\b");
				break;
			case '\f':
				sb.append("\\f");
				break;
			default:
				if (c < 0x20 || c == '\u2028' || c == '\u2029')
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		return sb.append('"').toString();
	}
}
