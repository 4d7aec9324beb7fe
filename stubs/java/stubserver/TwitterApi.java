/*
 * Serves each request under one lock on the instance. Query, POST body and OAuth header fields are
 * merged into one parameter map, with header fields overriding body fields and body fields
 * overriding query fields. The data files are loaded on the first request, then the request is
 * dispatched by path. Tweets, tokens and posted statuses live only in this object's memory, so
 * they are lost when the server stops.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for Twitter's API as twitter4j 2.2.6 calls it, under /twitter/: the search
 * (search.json?q=), a list's timeline (1/lists/statuses.json?list_id=), the signed-in account
 * (1/account/verify_credentials.json) and posting a status (1/statuses/update.json, which joins the
 * list's timeline in memory). Tweets, the list and the account come from dataDir/twitter
 * (search.json, list.json, account.json). Sign-in is a plain OAuth 1.0a stand-in: oauth/request_token
 * issues a request token, oauth/authorize signs the account in at once and redirects to the app's
 * callback with oauth_verifier, oauth/access_token trades both for an access token; the calls that
 * need a user take only an access token issued here (signatures are not checked). twitter4j is
 * pointed here by its own settings (twitter4j.restBaseURL and the others, set in pom.xml).
 */
public class TwitterApi implements HttpHandler {

	private static final String SEARCH_DATE = "EEE, dd MMM yyyy HH:mm:ss Z";
	private static final String STATUS_DATE = "EEE MMM dd HH:mm:ss Z yyyy";

	private final File mDataDir;
	private final SecureRandom mRandom = new SecureRandom();
	private List<Object> mSearch;
	private List<Object> mList;
	private Object mListId;
	private Map<String, Object> mAccount;
	/** request token -> {callback, verifier once authorized} */
	private final Map<String, String[]> mRequestTokens = new HashMap<String, String[]>();
	private final Set<String> mAccessTokens = new HashSet<String>();

	public TwitterApi(File dataDir) {
		mDataDir = new File(dataDir, "twitter");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = StubServer.parseForm(exchange.getRequestURI().getRawQuery());
		if ("POST".equals(exchange.getRequestMethod())) {
			params.putAll(StubServer.parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		}
		params.putAll(parseAuthorization(exchange.getRequestHeaders().getFirst("Authorization")));
		try {
			synchronized (this) {
				if (mList == null) {
					load("http://127.0.0.1:" + exchange.getLocalAddress().getPort());
				}
				if ((path.startsWith("/twitter/1/account/") || path.startsWith("/twitter/1/statuses/"))
						&& !mAccessTokens.contains(params.get("oauth_token"))) {
					sendError(exchange, 401, "Could not authenticate you.", path);
				} else if (path.equals("/twitter/search.json")) {
					search(exchange, params);
				} else if (path.equals("/twitter/1/lists/statuses.json")) {
					listStatuses(exchange, params);
				} else if (path.equals("/twitter/1/account/verify_credentials.json")) {
					StubServer.sendJson(exchange, 200, write(mAccount));
				} else if (path.equals("/twitter/1/statuses/update.json") && "POST".equals(exchange.getRequestMethod())) {
					update(exchange, params);
				} else if (path.equals("/twitter/oauth/request_token")) {
					requestToken(exchange, params);
				} else if (path.equals("/twitter/oauth/authorize")) {
					authorize(exchange, params);
				} else if (path.equals("/twitter/oauth/access_token")) {
					accessToken(exchange, params);
				} else {
					sendError(exchange, 404, "Not found", path);
				}
			}
		} catch (ParseException | RuntimeException e) {
			sendError(exchange, 500, e.toString(), path);
		}
	}

	@SuppressWarnings("unchecked")
	private void load(String base) throws IOException {
		Map<String, Object> list = read("list.json");
		mListId = list.get("id");
		mList = (List<Object>) list.get("statuses");
		for (Object status : mList) {
			resolveImage(((Map<String, Object>) status).get("user"), base);
		}
		mSearch = (List<Object>) read("search.json").get("results");
		for (Object tweet : mSearch) {
			resolveImage(tweet, base);
		}
		mAccount = read("account.json");
		resolveImage(mAccount, base);
	}

	@SuppressWarnings("unchecked")
	private Map<String, Object> read(String name) throws IOException {
		String json = new String(Files.readAllBytes(new File(mDataDir, name).toPath()), StandardCharsets.UTF_8);
		return (Map<String, Object>) new JsonReader(json).value();
	}

	/**
	 * Profile images in the data are paths on the stub server ("/img/x.png"); twitter4j wants a URL.
	 */
	@SuppressWarnings("unchecked")
	private static void resolveImage(Object o, String base) {
		Map<String, Object> user = (Map<String, Object>) o;
		String image = (String) user.get("profile_image_url");
		if (image.startsWith("/")) {
			user.put("profile_image_url", base + image);
		}
	}

	private static String get(Object o, String key) {
		return String.valueOf(((Map<?, ?>) o).get(key));
	}

	/**
	 * Tweets whose text holds every word of q (a word, hashtag or mention, any case), newest first, at
	 * most rpp (15 by default).
	 */
	private void search(HttpExchange exchange, Map<String, String> params) throws IOException, ParseException {
		String q = params.get("q");
		if (q == null || q.trim().isEmpty()) {
			sendError(exchange, 403, "You must enter a query.", "/search.json");
			return;
		}
		List<Object> found = new ArrayList<Object>();
		for (Object tweet : mSearch) {
			boolean all = true;
			for (String word : q.trim().split("\\s+")) {
				Pattern p = Pattern.compile("(?<![\\w#@])" + Pattern.quote(word) + "(?!\\w)", Pattern.CASE_INSENSITIVE);
				all &= p.matcher(get(tweet, "text")).find();
			}
			if (all) {
				found.add(tweet);
			}
		}
		sortNewestFirst(found, SEARCH_DATE);
		// The page parameter is ignored, and every answer reports page 1. Twitter's old search
		// served later pages of results for page.
		int rpp = params.containsKey("rpp") ? Integer.parseInt(params.get("rpp")) : 15;
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("results", found.subList(0, Math.min(rpp, found.size())));
		result.put("query", URLEncoder.encode(q, StandardCharsets.UTF_8));
		result.put("results_per_page", rpp);
		result.put("page", 1);
		StubServer.sendJson(exchange, 200, write(result));
	}

	/**
	 * The list's statuses, newest first, page by page (per_page, 20 by default).
	 */
	private void listStatuses(HttpExchange exchange, Map<String, String> params) throws IOException, ParseException {
		// The list can be found only by list_id. Twitter's list timeline also took a slug together
		// with the owner's id or screen name.
		if (!String.valueOf(mListId).equals(params.get("list_id"))) {
			sendError(exchange, 404, "Not found", "/1/lists/statuses.json");
			return;
		}
		int perPage = params.containsKey("per_page") ? Integer.parseInt(params.get("per_page")) : 20;
		int page = params.containsKey("page") ? Integer.parseInt(params.get("page")) : 1;
		sortNewestFirst(mList, STATUS_DATE);
		int from = Math.min((page - 1) * perPage, mList.size());
		StubServer.sendJson(exchange, 200, write(mList.subList(from, Math.min(from + perPage, mList.size()))));
	}

	/**
	 * Posts a status of the signed-in account to the list's timeline; 1 to 140 characters.
	 */
	private void update(HttpExchange exchange, Map<String, String> params) throws IOException {
		// Unlike Twitter, which refused a status that repeated the account's latest one, this stub
		// accepts duplicates. It also ignores every parameter other than status, such as
		// in_reply_to_status_id.
		String text = params.get("status");
		if (text == null || text.isEmpty() || text.length() > 140) {
			sendError(exchange, 403, "Status must be 1 to 140 characters.", "/1/statuses/update.json");
			return;
		}
		long id = 0;
		for (Object status : mList) {
			id = Math.max(id, Long.parseLong(get(status, "id")));
		}
		SimpleDateFormat format = new SimpleDateFormat(STATUS_DATE, Locale.ENGLISH);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		Map<String, Object> status = new LinkedHashMap<String, Object>();
		status.put("id", id + 1);
		status.put("text", text);
		status.put("created_at", format.format(new Date()));
		status.put("user", mAccount);
		mList.add(0, status);
		StubServer.sendJson(exchange, 200, write(status));
	}

	private void requestToken(HttpExchange exchange, Map<String, String> params) throws IOException {
		if (!params.containsKey("oauth_consumer_key")) {
			sendError(exchange, 401, "Failed to validate oauth signature and token", "/oauth/request_token");
			return;
		}
		String token = randomHex();
		mRequestTokens.put(token, new String[] { params.get("oauth_callback"), null });
		sendForm(exchange, "oauth_token=" + token + "&oauth_token_secret=" + randomHex() + "&oauth_callback_confirmed=true");
	}

	/**
	 * The user's part in a browser, done at once: the account allows the app, and the browser goes to
	 * the app's callback with the verifier (or shows it, for a request without callback).
	 */
	private void authorize(HttpExchange exchange, Map<String, String> params) throws IOException {
		String token = params.get("oauth_token");
		String[] request = token == null ? null : mRequestTokens.get(token);
		if (request == null) {
			StubServer.send(exchange, 404, "text/plain", "Invalid request token.".getBytes(StandardCharsets.UTF_8));
			return;
		}
		request[1] = randomHex();
		if (request[0] == null || request[0].equals("oob")) {
			StubServer.send(exchange, 200, "text/plain", ("PIN: " + request[1]).getBytes(StandardCharsets.UTF_8));
			return;
		}
		exchange.getResponseHeaders().set("Location", request[0] + (request[0].contains("?") ? "&" : "?")
				+ "oauth_token=" + token + "&oauth_verifier=" + request[1]);
		StubServer.send(exchange, 302, "text/plain", new byte[0]);
	}

	private void accessToken(HttpExchange exchange, Map<String, String> params) throws IOException {
		String[] request = mRequestTokens.get(params.get("oauth_token"));
		if (request == null || request[1] == null || !request[1].equals(params.get("oauth_verifier"))) {
			sendError(exchange, 401, "Invalid request token or verifier.", "/oauth/access_token");
			return;
		}
		mRequestTokens.remove(params.get("oauth_token"));
		String token = get(mAccount, "id") + "-" + randomHex();
		mAccessTokens.add(token);
		sendForm(exchange, "oauth_token=" + token + "&oauth_token_secret=" + randomHex() + "&user_id="
				+ get(mAccount, "id") + "&screen_name=" + get(mAccount, "screen_name"));
	}

	/**
	 * The fields of an "OAuth k1="v1", k2="v2"" header.
	 */
	private static Map<String, String> parseAuthorization(String header) {
		StringBuilder form = new StringBuilder();
		if (header != null && header.startsWith("OAuth ")) {
			Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
			while (m.find()) {
				form.append(m.group(1)).append('=').append(m.group(2)).append('&');
			}
		}
		return StubServer.parseForm(form.toString());
	}

	private static void sortNewestFirst(List<Object> items, String dateFormat) throws ParseException {
		final Map<Object, Date> dates = new IdentityHashMap<Object, Date>();
		for (Object o : items) {
			dates.put(o, new SimpleDateFormat(dateFormat, Locale.ENGLISH).parse(get(o, "created_at")));
		}
		items.sort((a, b) -> dates.get(b).compareTo(dates.get(a)));
	}

	private String randomHex() {
		return new BigInteger(80, mRandom).toString(16);
	}

	private static void sendForm(HttpExchange exchange, String form) throws IOException {
		StubServer.send(exchange, 200, "text/plain; charset=utf-8", form.getBytes(StandardCharsets.UTF_8));
	}

	private static void sendError(HttpExchange exchange, int status, String error, String request) throws IOException {
		StubServer.sendJson(exchange, status, "{\"error\":" + StubServer.quote(error) + ",\"request\":" + StubServer.quote(request) + "}");
	}

	/**
	 * Writes a value read by JsonReader (or built of the same types) as JSON.
	 */
	private static String write(Object v) {
		StringBuilder sb = new StringBuilder();
		if (v instanceof String) {
			sb.append(StubServer.quote((String) v));
		} else if (v instanceof Map) {
			for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
				sb.append(sb.length() == 0 ? '{' : ',').append(StubServer.quote((String) e.getKey())).append(':').append(write(e.getValue()));
			}
			sb.append(sb.length() == 0 ? "{}" : "}");
		} else if (v instanceof List) {
			for (Object item : (List<?>) v) {
				sb.append(sb.length() == 0 ? '[' : ',').append(write(item));
			}
			sb.append(sb.length() == 0 ? "[]" : "]");
		} else {
			sb.append(v);
		}
		return sb.toString();
	}

	/**
	 * Reads JSON: objects as LinkedHashMaps, arrays as ArrayLists, strings, numbers as Longs or
	 * Doubles, booleans, null.
	 */
	private static class JsonReader {

		private final String mJson;
		private int mPos;

		JsonReader(String json) {
			mJson = json;
		}

		/** Skips blanks and returns the next character, without taking it. */
		private char peek() {
			while (Character.isWhitespace(mJson.charAt(mPos))) {
				mPos++;
			}
			return mJson.charAt(mPos);
		}

		private char take() {
			char c = peek();
			mPos++;
			return c;
		}

		Object value() {
			char c = take();
			if (c == '{') {
				Map<String, Object> o = new LinkedHashMap<String, Object>();
				if (peek() == '}') {
					mPos++;
					return o;
				}
				do {
					String key = (String) value();
					if (take() != ':') {
						throw new IllegalArgumentException("':' expected at " + mPos);
					}
					o.put(key, value());
				} while (take() == ',');
				return o;
			} else if (c == '[') {
				List<Object> a = new ArrayList<Object>();
				if (peek() == ']') {
					mPos++;
					return a;
				}
				do {
					a.add(value());
				} while (take() == ',');
				return a;
			} else if (c == '"') {
				StringBuilder sb = new StringBuilder();
				for (c = mJson.charAt(mPos++); c != '"'; c = mJson.charAt(mPos++)) {
					if (c == '\\') {
						c = mJson.charAt(mPos++);
						int i = "bfnrt".indexOf(c);
						if (c == 'u') {
							c = (char) Integer.parseInt(mJson.substring(mPos, mPos + 4), 16);
							mPos += 4;
						} else if (i >= 0) {
							c = "\b\f\n\r\t".charAt(i);
						}
					}
					sb.append(c);
				}
				return sb.toString();
			}
			int start = --mPos;
			while (mPos < mJson.length() && ",]} \t\r\n".indexOf(mJson.charAt(mPos)) < 0) {
				mPos++;
			}
			String word = mJson.substring(start, mPos);
			if (word.equals("true") || word.equals("false")) {
				return Boolean.valueOf(word);
			} else if (word.equals("null")) {
				return null;
			}
			return word.matches("-?\\d+") ? (Object) Long.valueOf(word) : (Object) Double.valueOf(word);
		}
	}
}
