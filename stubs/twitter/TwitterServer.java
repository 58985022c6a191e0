// Stand-in for Twitter's service (see README): a small HTTP server on localhost for twitter4j's calls.
package twitter;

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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Twitter's service, which the app's twitter_*_url string resources point at. It takes
 * the OAuth 1.0a steps that twitter4j makes: a request token for the app's consumer key; the
 * authorize page, which here stands for the sign-in and lets one plain user allow the app at once,
 * sending the browser to the callback with a verifier; the access token for that verifier; and
 * status updates, with or without media, from a holder of an access token, kept in memory. Keys,
 * tokens and verifiers are checked; the requests' signatures are not.
 */
public class TwitterServer {

	public static final int PORT = 8766;
	private static final String USER = "fennenix_user";
	private static final Pattern OAUTH = Pattern.compile("(oauth_\\w+)=\"([^\"]*)\"");
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");

	private final HttpServer server;
	/** Request token → its secret, callback and (once allowed) verifier. */
	private final Map<String, String[]> requestTokens = new HashMap<>();
	private final Map<String, String> accessTokens = new HashMap<>();
	private final List<JSONObject> statuses = new ArrayList<>();

	private TwitterServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
	}

	public static TwitterServer start(int port) throws IOException {
		TwitterServer twitter = new TwitterServer(port);
		twitter.server.start();
		return twitter;
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws IOException {
		start(PORT);
		System.out.println("Twitter stand-in on http://localhost:" + PORT + "/");
	}

	/** The posted statuses, oldest first: text, user and the bytes of media attached. */
	public synchronized List<JSONObject> statuses() {
		return new ArrayList<>(statuses);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> oauth = new HashMap<>();
		Matcher header = OAUTH.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Authorization")));
		while (header.find()) oauth.put(header.group(1), URLDecoder.decode(header.group(2), "UTF-8"));
		// twitter4j sends oauth_callback and oauth_verifier in the body, the rest in the header.
		Map<String, byte[]> fields = fields(exchange);
		for (Map.Entry<String, byte[]> field : fields.entrySet()) {
			if (field.getKey().startsWith("oauth_")) oauth.putIfAbsent(field.getKey(), new String(field.getValue(), StandardCharsets.UTF_8));
		}
		try {
			// Any non-empty consumer key is taken here; Twitter accepts only keys of registered
			// apps.
			if (path.endsWith("/oauth/request_token") && !oauth.getOrDefault("oauth_consumer_key", "").isEmpty()) {
				String token = UUID.randomUUID().toString(), secret = UUID.randomUUID().toString();
				requestTokens.put(token, new String[] {secret, oauth.get("oauth_callback"), null});
				reply(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
			} else if (path.endsWith("/oauth/authorize") && requestTokens.containsKey(query(exchange, "oauth_token"))) {
				String token = query(exchange, "oauth_token");
				String[] request = requestTokens.get(token);
				request[2] = UUID.randomUUID().toString();
				exchange.getResponseHeaders().set("Location", request[1] + "?oauth_token=" + token + "&oauth_verifier=" + request[2]);
				reply(exchange, 302, "");
			} else if (path.endsWith("/oauth/access_token") && requestTokens.containsKey(oauth.get("oauth_token"))
					&& oauth.get("oauth_verifier") != null
					&& oauth.get("oauth_verifier").equals(requestTokens.get(oauth.get("oauth_token"))[2])) {
				requestTokens.remove(oauth.get("oauth_token"));
				String token = "1-" + UUID.randomUUID(), secret = UUID.randomUUID().toString();
				accessTokens.put(token, secret);
				reply(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=1&screen_name=" + USER);
			} else if (path.matches(".*/statuses/update(_with_media)?\\.json") && accessTokens.containsKey(oauth.get("oauth_token"))) {
				String text = new String(fields.getOrDefault("status", new byte[0]), StandardCharsets.UTF_8);
				// Only empty text is refused here; Twitter also refuses statuses that are too long
				// or duplicate an earlier one.
				if (text.isEmpty()) {
					reply(exchange, 403, "{\"errors\":[{\"code\":170,\"message\":\"Missing required parameter: status.\"}]}");
					return;
				}
				// Ids run 1, 2, 3 in posting order here, unlike Twitter's, and the reply holds
				// only id, text, created_at and user.
				JSONObject status = new JSONObject().put("id", statuses.size() + 1).put("text", text)
						.put("created_at", new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ROOT).format(new Date()))
						.put("user", new JSONObject().put("id", 1).put("screen_name", USER));
				// media holds only the byte count and lives in the stored copy; unlike Twitter's,
				// the reply names no media.
				statuses.add(new JSONObject(status.toString()).put("media", fields.containsKey("media[]") ? fields.get("media[]").length : 0));
				reply(exchange, 200, status.toString());
			} else {
				// Every unmatched path or token gets 401 with code 89, where Twitter answers
				// unknown paths with 404.
				reply(exchange, 401, "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}");
			}
		} catch (JSONException e) {
			reply(exchange, 500, String.valueOf(e));
		}
	}

	private static String query(HttpExchange exchange, String name) throws IOException {
		return form(String.valueOf(exchange.getRequestURI().getRawQuery())).get(name);
	}

	private static Map<String, String> form(String text) throws IOException {
		Map<String, String> fields = new HashMap<>();
		for (String pair : text.split("&")) {
			String[] parts = pair.split("=", 2);
			if (parts.length == 2) fields.put(URLDecoder.decode(parts[0], "UTF-8"), URLDecoder.decode(parts[1], "UTF-8"));
		}
		return fields;
	}

	/** The fields of a url-encoded or multipart body, each as its bytes. */
	private static Map<String, byte[]> fields(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
		}
		String text = new String(body.toByteArray(), StandardCharsets.ISO_8859_1);
		Map<String, byte[]> fields = new HashMap<>();
		Matcher boundary = BOUNDARY.matcher(String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")));
		if (!boundary.find()) {
			form(text).forEach((name, value) -> fields.put(name, value.getBytes(StandardCharsets.UTF_8)));
			return fields;
		}
		for (String part : text.split(Pattern.quote("--" + boundary.group(1)))) {
			int start = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (start < 0 || !name.find()) continue;
			String content = part.substring(start + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
			fields.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
		}
		return fields;
	}

	private static void reply(HttpExchange exchange, int code, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", text.startsWith("{") ? "application/json" : "text/plain");
		exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
