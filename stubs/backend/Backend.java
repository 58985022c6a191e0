// Stand-in for the app's backend server (see README): a small HTTP server on localhost.
package backend;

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
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's backend server. It answers every method of the app's protocol at /ws
 * from its own state (users, equipment, projects, types, logs, notifications, reservations),
 * seeded from stubs/backend/seed.json, serves seeded and uploaded files under /files/ and the
 * "find out more" page at /find. Paths are relative to the project's root.
 */
public class Backend {

	public static final int PORT = 8765;
	private static final String SEED = "stubs/backend/seed.json";
	private static final String FILES = "stubs/backend/files";
	/** Language codes in the order of the app's language list; login answers the position. */
	private static final List<String> LANGUAGES = Arrays.asList("ar", "zh_CN", "zh_TW", "da", "en", "fi", "fr",
			"de", "hi", "it", "lv", "lt", "nb", "pl", "pt", "pt-rBR", "ro", "ru", "es-rES", "es", "sv", "tr");
	private static final List<String> ITEM_METHODS = Arrays.asList("take_away", "delivery", "pick_up", "change_user",
			"place", "assign_project", "info", "report_damage", "equipment_notify", "reserve_equip");
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");

	private final HttpServer server;
	private final Path uploads;
	private final JSONArray users, equipment, projects, types, logs, notifications, reservations;
	private int lastId;

	private Backend(int port) throws IOException, JSONException {
		JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8));
		users = seed.getJSONArray("users");
		equipment = seed.getJSONArray("equipment");
		projects = seed.getJSONArray("projects");
		types = seed.getJSONArray("types");
		logs = seed.getJSONArray("logs");
		notifications = seed.getJSONArray("notifications");
		reservations = new JSONArray();
		for (int i = 0; i < users.length(); i++) {
			if (!users.getJSONObject(i).has("tiles")) {
				users.getJSONObject(i).put("tiles", new JSONArray(seed.getJSONArray("tiles").toString()));
			}
		}
		for (JSONObject entry : all(logs)) lastId = Math.max(lastId, entry.getInt("equipment_log_id"));
		for (JSONObject entry : all(notifications)) lastId = Math.max(lastId, entry.getInt("notification_id"));
		uploads = Files.createTempDirectory("backend-files");
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	/** Starts a backend with the seeded state on the port. */
	public static Backend start(int port) throws IOException, JSONException {
		Backend backend = new Backend(port);
		backend.server.start();
		return backend;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		start(PORT);
		System.out.println("Backend stand-in on http://localhost:" + PORT + "/ws");
	}

	/** The equipment with the QR code, or null. Its holder is the user id under "holder", 0 when free. */
	public synchronized JSONObject equipment(String equipId) {
		for (JSONObject item : all(equipment)) if (item.optString("equip_id").equals(equipId)) return item;
		return null;
	}

	/** The user with the e-mail address, or null. */
	public synchronized JSONObject user(String email) {
		for (JSONObject user : all(users)) if (user.optString("email").equalsIgnoreCase(email.trim())) return user;
		return null;
	}

	/** All notifications of the user, read or not, oldest first. */
	public synchronized List<JSONObject> notifications(int userId) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject entry : all(notifications)) if (entry.optInt("user_id") == userId) list.add(entry);
		return list;
	}

	/** The newest log entry: what happened to which equipment, by whom and when. */
	public synchronized JSONObject lastLog() throws JSONException {
		return logs.getJSONObject(logs.length() - 1);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] reply;
		String type = "application/json; charset=UTF-8";
		int code = 200;
		try {
			if (path.startsWith("/files/") || path.equals("/find")) {
				String name = path.equals("/find") ? "find.html" : Paths.get(path).getFileName().toString();
				Path file = Files.exists(uploads.resolve(name)) ? uploads.resolve(name) : Paths.get(FILES, name);
				reply = Files.readAllBytes(file);
				type = name.endsWith(".html") ? "text/html; charset=UTF-8" : Files.probeContentType(file);
			} else {
				synchronized (this) {
					Map<String, String> fields = read(exchange);
					JSONObject request = new JSONObject(fields.get("post_data_string"));
					JSONObject body = request.optJSONObject("body");
					reply = answer(request.optString("method"), body == null ? new JSONObject() : body, fields)
							.toString().getBytes(StandardCharsets.UTF_8);
				}
			}
		} catch (Exception e) {
			code = e instanceof IOException ? 404 : 400;
			reply = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
			type = "text/plain; charset=UTF-8";
		}
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		exchange.sendResponseHeaders(code, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	/**
	 * The request's fields: a form (post_data_string=JSON) or a multipart form whose file parts are
	 * saved under uploads, their field then holding the saved file's name.
	 */
	private Map<String, String> read(HttpExchange exchange) throws IOException {
		byte[] data = readAll(exchange.getRequestBody());
		Map<String, String> fields = new HashMap<>();
		String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
		Matcher boundary = BOUNDARY.matcher(contentType);
		if (!contentType.startsWith("multipart/") || !boundary.find()) {
			for (String pair : new String(data, StandardCharsets.US_ASCII).split("&")) {
				int equals = pair.indexOf('=');
				if (equals > 0) {
					fields.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"),
							URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
				}
			}
			return fields;
		}
		byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.US_ASCII);
		int start = indexOf(data, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0) + delimiter.length - 2;
		while (start >= delimiter.length - 2 && start + 1 < data.length && data[start] != '-') {
			int headersEnd = indexOf(data, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII), start);
			int end = indexOf(data, delimiter, headersEnd + 4);
			String headers = new String(data, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(data, headersEnd + 4, end);
			String name = attribute(headers, "name"), filename = attribute(headers, "filename");
			if (filename == null) {
				fields.put(name, new String(content, StandardCharsets.UTF_8));
			} else {
				String saved = (++lastId) + "_" + Paths.get(filename).getFileName().toString().replaceAll("[^\\w.-]", "_");
				Files.write(uploads.resolve(saved), content);
				fields.put(name, saved);
			}
			start = end + delimiter.length;
		}
		return fields;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
			return i;
		}
		return -1;
	}

	private static String attribute(String headers, String key) {
		Matcher matcher = Pattern.compile("\\b" + key + "=\"([^\"]*)\"").matcher(headers);
		return matcher.find() ? matcher.group(1) : null;
	}

	private JSONObject answer(String method, JSONObject body, Map<String, String> fields) throws JSONException {
		switch (method) {
			case "login": return login(body);
			case "logout":
				return user(body.optString("email")) == null ? reply(0, "Unknown user.") : reply(1, "You are logged out.");
			case "forgot_password":
				return user(body.optString("email")) == null
						? reply(0, "No account has the e-mail address " + body.optString("email") + ".")
						: reply(1, "We have sent the instructions for a new password to " + body.optString("email") + ".");
		}
		JSONObject user = userById(body.optInt("user_id"));
		if (user == null) {
			JSONObject reply = reply(0, "Your session has ended. Please log in again.").put("is_logout", 1);
			if (method.equals("get_color")) reply.put("deskboard_colorlist", new JSONArray());
			if (method.equals("equipment_type")) reply.put("equipment_type", new JSONArray());
			if (method.equals("place")) reply.put("total_projects", 0);
			return reply;
		}
		// The device token the app sends is where the user's push messages go.
		if (body.has("device_token")) user.put("device_token", body.optString("device_token"));
		switch (method) {
			case "change_password":
				if (!user.getString("password").equals(body.optString("old_password"))) {
					return reply(0, "The old password is wrong.");
				}
				user.put("password", body.optString("password"));
				return reply(1, "Your password is changed.");
			case "get_color": return reply(1, "").put("deskboard_colorlist", user.getJSONArray("tiles"));
			case "color": return saveTiles(user, body);
			case "update_settings":
				for (String key : new String[] {"company_name", "is_external", "theme", "language"}) {
					user.put(key, body.optString(key, user.optString(key)));
				}
				return reply(1, "Your settings are saved.");
			case "settings":
				return reply(1, "").put("company_name", user.optString("company_name"))
						.put("is_external", user.optString("is_external"));
			case "take_signature": return takeSignature(user, body, fields);
			case "equipment_type": return equipmentTypes();
			case "equipment_list": return equipmentList(body);
			case "notification_list": return notificationList(user);
			case "notification":
				int read = 0;
				for (String id : body.optString("notification_id").split(",")) {
					for (JSONObject entry : notifications(user.getInt("user_id"))) {
						if (String.valueOf(entry.getInt("notification_id")).equals(id.trim())) {
							entry.put("read", true);
							read++;
						}
					}
				}
				return reply(1, read + " notification(s) marked as read.");
			case "equip_log":
				JSONArray own = new JSONArray();
				for (JSONObject entry : all(logs)) if (entry.getInt("user_id") == user.getInt("user_id")) own.put(entry);
				return reply(1, "").put("results", own);
			case "add_equipment": return addEquipment(user, body, fields);
		}
		if (!ITEM_METHODS.contains(method)) return reply(0, "Unknown method " + method + ".");
		String equipId = body.optString("equip_id");
		JSONObject item = equipment(equipId);
		if (item == null) {
			JSONObject reply = reply(0, "No equipment has the QR code " + equipId + ".");
			return method.equals("place") ? reply.put("total_projects", 0) : reply;
		}
		String name = item.getString("name");
		int id = user.getInt("user_id"), holderId = item.optInt("holder");
		JSONObject holder = userById(holderId);
		switch (method) {
			case "take_away":
				if (holderId == id) return reply(0, "You hold " + name + " already.");
				if (holder != null) {
					return reply(0, name + " is " + item.getString("status") + " by " + holder.getString("name") + ".")
							.put("status", 1).put("phone", holder.optString("phone"))
							.put("current_status", item.getString("status").equals("in use") ? "In use" : "Placed");
				}
				move(item, "in use", id, body).put("project_id", "");
				JSONObject entry = log(user, item, "take away", body.optString("take_away_date"))
						.put("is_external", body.optString("is_external")).put("batch", body.optInt("batch"));
				return reply(1, name + " is taken away.").put("equipment_name", name)
						.put("equipment_log_id", String.valueOf(entry.getInt("equipment_log_id")));
			case "delivery":
				if (holder == null) return reply(0, name + " is delivered already.");
				if (holderId != id && !"1".equals(body.optString("is_admin"))) {
					return reply(0, name + " is held by " + holder.getString("name") + ".");
				}
				move(item, "free", 0, body).put("project_id", "");
				log(user, item, "delivery", body.optString("delivery_date"));
				for (JSONObject reservation : all(reservations)) {
					if (reservation.getString("equip_id").equals(equipId) && !isPast(reservation.getString("reserve_date"))) {
						notify(reservation.getInt("user_id"), item, name + " is free again at " + item.optString("location") + ".",
								"", item.optString("latitude"), item.optString("longitude"));
					}
				}
				return reply(1, name + " is delivered.");
			case "pick_up":
				if (!item.getString("status").equals("placed")) return reply(0, name + " is not placed.");
				move(item, "in use", id, body).put("project_id", "");
				log(user, item, "pick up", body.optString("delivery_date"));
				return reply(1, name + " is picked up.");
			case "change_user":
				if (holder == null) return reply(0, name + " is free: take it away instead.");
				if (holderId == id) return reply(0, "You hold " + name + " already.");
				move(item, "in use", id, body).put("project_id", "");
				log(user, item, "change user", body.optString("delivery_date"));
				return reply(1, "You hold " + name + " now.");
			case "place": return place(user, item, holder, body);
			case "assign_project":
				JSONObject project = null;
				for (JSONObject each : all(projects)) if (each.getString("id").equals(body.optString("project_id"))) project = each;
				if (project == null) return reply(0, "No project has the id " + body.optString("project_id") + ".");
				if (holder != null && holderId != id) {
					return reply(0, name + " is held by " + holder.getString("name") + ".").put("status", 1)
							.put("phone", holder.optString("phone"));
				}
				item.put("status", "placed").put("holder", id).put("project_id", project.getString("id"));
				log(user, item, "assign project", "").put("project_id", project.getString("id"));
				return reply(1, name + " is placed at " + project.getString("name") + ".");
			case "info": return info(item, holder);
			case "report_damage":
				if (body.has("image")) return reply(1, name).put("equipid", equipId).put("name", name);
				log(user, item, "report damage", "").put("description", body.optString("description"))
						.put("image", fields.containsKey("image") ? fields.get("image") : "");
				return reply(1, "The damage of " + name + " is reported.");
			case "equipment_notify":
				if (holder == null) return reply(0, name + " is free: you can take it away.");
				if (holderId == id) return reply(0, "You hold " + name + " yourself.");
				notify(holderId, item, user.getString("name") + " would like to use " + name + ".",
						user.optString("phone"), "", "");
				return reply(1, holder.getString("name") + " is notified.");
			default: // reserve_equip
				return reserve(user, item, body.optString("reserve_date"));
		}
	}

	private JSONObject login(JSONObject body) throws JSONException {
		JSONObject user = user(body.optString("email"));
		if (user == null || !user.getString("password").equals(body.optString("password"))) {
			return reply(0, "The e-mail address or the password is wrong.");
		}
		JSONObject reply = reply(1, "Welcome, " + user.getString("name") + ".");
		for (String key : new String[] {"user_id", "added_user", "user_type", "name", "code", "phone", "created",
				"email", "is_external", "company_name", "theme"}) {
			reply.put(key, user.get(key));
		}
		String language = user.getString("language");
		return reply.put("image", fileUrl(user.optString("image")))
				.put("language", language.equals("nb") ? "nb" : String.valueOf(LANGUAGES.indexOf(language)));
	}

	/** Replaces the user's tiles with the sent ones, in the sent order. */
	private JSONObject saveTiles(JSONObject user, JSONObject body) throws JSONException {
		JSONArray details = body.optJSONArray("deskboard_details");
		if (details == null) return reply(0, "No tiles were sent.");
		JSONArray tiles = new JSONArray();
		for (JSONObject tile : all(details)) {
			tiles.put(new JSONObject().put("deskboard_getposition", tile.optString("deskboard_position"))
					.put("deskboard_color", tile.optString("deskboard_color"))
					.put("deskboard_textcolor", tile.optString("deskboard_textcolor")));
		}
		user.put("tiles", tiles);
		return reply(1, "Your dashboard is saved.");
	}

	/** Stores the contact data, photo and signature of a hand-over on the take-away logs it names. */
	private JSONObject takeSignature(JSONObject user, JSONObject body, Map<String, String> fields) throws JSONException {
		List<JSONObject> entries = new ArrayList<>();
		for (String id : body.optString("equipment_log_ids").split(",")) {
			JSONObject entry = null;
			for (JSONObject each : all(logs)) {
				if (String.valueOf(each.getInt("equipment_log_id")).equals(id.trim())
						&& each.getInt("user_id") == user.getInt("user_id")) entry = each;
			}
			if (entry == null) return reply(0, "No take-away of yours has the log id " + id + ".");
			entries.add(entry);
		}
		for (JSONObject entry : entries) {
			entry.put("handover", new JSONObject().put("is_external", body.optString("is_external"))
					.put("name", body.optString("name")).put("email", body.optString("email"))
					.put("phone", body.optString("phone")).put("comments", body.optString("comments"))
					.put("image", fields.get("image")).put("signature", fields.get("signature")));
		}
		return reply(1, "The hand-over is saved.").put("equipid", body.optString("equip_id"));
	}

	private JSONObject equipmentTypes() throws JSONException {
		JSONArray list = new JSONArray().put(new JSONObject().put("equipment_log_value", "All").put("equipment_log_id", "-1"));
		for (JSONObject type : all(types)) {
			list.put(new JSONObject().put("equipment_log_value", type.getString("name"))
					.put("equipment_log_id", type.getString("id")));
		}
		return reply(1, "").put("equipment_type", list);
	}

	/** Free, placed and in-use equipment of the type ("" or -1 for all) whose name, code or serial holds the text. */
	private JSONObject equipmentList(JSONObject body) throws JSONException {
		String type = body.optString("equipment_equip_type_id");
		String search = body.optString("equipment_search_text");
		try {
			search = URLDecoder.decode(search, "UTF-8");
		} catch (Exception e) {
			// sent without encoding
		}
		search = search.trim().toLowerCase(Locale.ROOT);
		JSONArray free = new JSONArray(), placed = new JSONArray(), inUse = new JSONArray();
		for (JSONObject item : all(equipment)) {
			boolean allTypes = type.isEmpty() || type.equals("-1") || type.equals("null");
			String text = (item.optString("name") + " " + item.optString("equip_id") + " " + item.optString("serial_number"))
					.toLowerCase(Locale.ROOT);
			if (!allTypes && !type.equals(item.optString("type_id")) || !text.contains(search)) continue;
			JSONObject row = new JSONObject().put("equipment_id", item.getString("equip_id")).put("equip_name", item.getString("name"));
			JSONObject holder = userById(item.optInt("holder"));
			if (holder == null) {
				free.put(row.put("location", item.optString("location")).put("latitude", item.optString("latitude"))
						.put("longitude", item.optString("longitude")));
			} else {
				row.put("phone", holder.optString("phone")).put("user_name", holder.getString("name"))
						.put("user_id", holder.getInt("user_id")).put("user_type", holder.getString("user_type"));
				(item.getString("status").equals("placed") ? placed : inUse).put(row);
			}
		}
		return reply(1, "").put("equipment_free", free).put("equipment_placed", placed).put("equipment_inuse", inUse);
	}

	/** The user's unread notifications. */
	private JSONObject notificationList(JSONObject user) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject entry : notifications(user.getInt("user_id"))) {
			if (entry.optBoolean("read")) continue;
			JSONObject item = equipment(entry.getString("equip_id"));
			// A missing phone goes out as null, which the app reads as "no phone".
			Object phone = entry.optString("phone").isEmpty() ? JSONObject.NULL : entry.optString("phone");
			list.put(new JSONObject().put("phone", phone).put("latitude", entry.optString("latitude"))
					.put("longitude", entry.optString("longitude")).put("message", entry.getString("message"))
					.put("notification_equipment_id", entry.getString("equip_id"))
					.put("notification_equipment_name", item == null ? "" : item.getString("name"))
					.put("notification_id", String.valueOf(entry.getInt("notification_id"))));
		}
		return reply(1, "").put("notification_results", list);
	}

	/** New equipment: the first call (with an image key) only checks that the code is free. */
	private JSONObject addEquipment(JSONObject user, JSONObject body, Map<String, String> fields) throws JSONException {
		String equipId = body.optString("equip_id");
		if (equipment(equipId) != null) return reply(0, "Equipment with the QR code " + equipId + " exists already.");
		if (body.has("image")) return reply(1, "The QR code " + equipId + " is free for new equipment.");
		JSONObject item = new JSONObject().put("equip_id", equipId).put("status", "free").put("holder", 0)
				.put("project_id", "").put("docs", new JSONArray())
				.put("image", fields.containsKey("image") ? fields.get("image") : "");
		for (String key : new String[] {"name", "serial_number", "description", "location", "latitude", "longitude"}) {
			item.put(key, body.optString(key));
		}
		equipment.put(item);
		log(user, item, "add", "");
		return reply(1, item.getString("name") + " is added.");
	}

	/** Places the equipment where the user is, and lists the projects nearest first for assign_project. */
	private JSONObject place(JSONObject user, JSONObject item, JSONObject holder, JSONObject body) throws JSONException {
		String name = item.getString("name");
		if (holder != null && holder != user) {
			return reply(0, name + " is held by " + holder.getString("name") + ".").put("status", 1)
					.put("phone", holder.optString("phone")).put("total_projects", 0);
		}
		move(item, "placed", user.getInt("user_id"), body);
		log(user, item, "place", body.optString("take_away_date"));
		double latitude = body.optDouble("latitude", 0), longitude = body.optDouble("longitude", 0);
		List<JSONObject> list = all(projects);
		list.sort((a, b) -> Double.compare(distance(a, latitude, longitude), distance(b, latitude, longitude)));
		JSONArray data = new JSONArray();
		for (JSONObject project : list) {
			data.put(new JSONObject(project.toString())
					.put("distance", String.format(Locale.ROOT, "%.1f", distance(project, latitude, longitude))));
		}
		String location = item.optString("location");
		return reply(1, name + " is placed" + (location.isEmpty() ? "" : " at " + location) + ".")
				.put("total_projects", data.length()).put("data", data);
	}

	private JSONObject info(JSONObject item, JSONObject holder) throws JSONException {
		JSONObject results = new JSONObject();
		for (String key : new String[] {"name", "serial_number", "description", "manufacturer", "warrenty_period",
				"status", "equipment_price", "equipment_supply", "latitude", "longitude"}) {
			results.put(key, item.optString(key));
		}
		String type = "";
		for (JSONObject each : all(types)) if (each.getString("id").equals(item.optString("type_id"))) type = each.getString("name");
		return reply(1, item.getString("name")).put("results", results.put("equipment_type", type)
				.put("image", fileUrl(item.optString("image")))
				.put("username", holder == null ? "" : holder.getString("name"))
				.put("phone", holder == null ? "" : holder.optString("phone"))
				.put("docs", item.has("docs") ? item.getJSONArray("docs") : new JSONArray()));
	}

	/** Reserves the equipment for the user on the day ("dd-MM-yyyy"), today or later. */
	private JSONObject reserve(JSONObject user, JSONObject item, String date) throws JSONException {
		String name = item.getString("name");
		try {
			if (isPast(date)) return reply(0, "Choose today or a later day.");
		} catch (IllegalArgumentException e) {
			return reply(0, "The date " + date + " is not valid.");
		}
		for (JSONObject reservation : all(reservations)) {
			if (reservation.getString("equip_id").equals(item.getString("equip_id"))
					&& reservation.getString("reserve_date").equals(date) && reservation.getInt("user_id") != user.getInt("user_id")) {
				return reply(0, name + " is reserved for " + date + " already.");
			}
		}
		reservations.put(new JSONObject().put("equip_id", item.getString("equip_id"))
				.put("user_id", user.getInt("user_id")).put("reserve_date", date));
		return reply(1, name + " is reserved for you on " + date + ".");
	}

	/** Whether the day ("dd-MM-yyyy") is before today; IllegalArgumentException when it is no such day. */
	private static boolean isPast(String date) {
		SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy", Locale.ROOT);
		format.setLenient(false);
		try {
			return format.parse(date).before(format.parse(format.format(new Date())));
		} catch (ParseException e) {
			throw new IllegalArgumentException(date, e);
		}
	}

	/** Gives the equipment the status and holder, at the location of the request. */
	private static JSONObject move(JSONObject item, String status, int holder, JSONObject body) throws JSONException {
		return item.put("status", status).put("holder", holder).put("location", body.optString("location"))
				.put("latitude", String.valueOf(body.optDouble("latitude", 0)))
				.put("longitude", String.valueOf(body.optDouble("longitude", 0)));
	}

	private JSONObject log(JSONObject user, JSONObject item, String action, String date) throws JSONException {
		JSONObject entry = new JSONObject().put("equipment_log_id", ++lastId).put("equip_id", item.getString("equip_id"))
				.put("action", action).put("user_id", user.getInt("user_id")).put("location", item.optString("location"))
				.put("date", date.isEmpty() ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date()) : date);
		logs.put(entry);
		return entry;
	}

	private void notify(int userId, JSONObject item, String message, String phone, String latitude, String longitude)
			throws JSONException {
		notifications.put(new JSONObject().put("notification_id", ++lastId).put("user_id", userId)
				.put("equip_id", item.getString("equip_id")).put("message", message).put("phone", phone)
				.put("latitude", latitude).put("longitude", longitude).put("read", false));
	}

	private JSONObject userById(int id) {
		for (JSONObject user : all(users)) if (id != 0 && user.optInt("user_id") == id) return user;
		return null;
	}

	private String fileUrl(String name) {
		return name.isEmpty() ? "" : "http://localhost:" + server.getAddress().getPort() + "/files/" + name;
	}

	/** Kilometres from the point to the project. */
	private static double distance(JSONObject project, double latitude, double longitude) {
		double lat1 = Math.toRadians(latitude), lat2 = Math.toRadians(project.optDouble("latitude", 0));
		double dLat = lat2 - lat1, dLon = Math.toRadians(project.optDouble("longitude", 0) - longitude);
		double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static JSONObject reply(int success, String message) throws JSONException {
		return new JSONObject().put("success", success).put("message", message);
	}

	private static List<JSONObject> all(JSONArray array) {
		List<JSONObject> list = new ArrayList<>();
		for (int i = 0; i < array.length(); i++) list.add(array.optJSONObject(i));
		return list;
	}
}
