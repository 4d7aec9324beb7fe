package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the feed's short-link service: GET /shorten?url=LONG answers {"url": SHORT}, the
 * same short link for the same long URL; GET SHORT redirects to the long URL.
 */
class ShortLinkHandler implements HttpHandler {

	private final List<String> mLongUrls = new ArrayList<String>();

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (path.equals("/shorten")) {
			String url = StubServer.parseForm(exchange.getRequestURI().getRawQuery()).get("url");
			if (url == null || url.isEmpty()) {
				StubServer.sendJson(exchange, 400, "{}");
				return;
			}
			int code;
			synchronized (mLongUrls) {
				code = mLongUrls.indexOf(url);
				if (code < 0) {
					mLongUrls.add(url);
					code = mLongUrls.size() - 1;
				}
			}
			String shortUrl = "http://127.0.0.1:" + exchange.getLocalAddress().getPort() + "/s/" + Integer.toString(code, 36);
			StubServer.sendJson(exchange, 200, "{\"url\":" + StubServer.quote(shortUrl) + "}");
			return;
		}
		String longUrl = null;
		try {
			int code = Integer.parseInt(path.substring("/s/".length()), 36);
			synchronized (mLongUrls) {
				longUrl = code < mLongUrls.size() ? mLongUrls.get(code) : null;
			}
		} catch (RuntimeException e) {
			// not a short link: 404 below
		}
		if (longUrl == null) {
			StubServer.sendJson(exchange, 404, "{}");
			return;
		}
		exchange.getResponseHeaders().set("Location", longUrl);
		StubServer.send(exchange, 302, "text/plain", new byte[0]);
	}
}
