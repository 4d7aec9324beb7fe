package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the feed's push id service, where the app reports the device's push registration
 * id: POST /gcm/report (form field reg_id) answers {"id": ID}, the id it keeps it under;
 * POST /gcm/unreport (form field id) removes it, 404 for an unknown id. Sending pushes is not
 * rebuilt.
 */
class PushHandler implements HttpHandler {

	private final Map<String, String> mRegIds = new HashMap<String, String>();
	private int mNextId = 1;

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (!"POST".equals(exchange.getRequestMethod())) {
			StubServer.sendJson(exchange, 405, "{}");
			return;
		}
		Map<String, String> form = StubServer.parseForm(
				new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		String path = exchange.getRequestURI().getPath();
		synchronized (mRegIds) {
			if (path.equals("/gcm/report") && form.containsKey("reg_id")) {
				String id = String.valueOf(mNextId++);
				mRegIds.put(id, form.get("reg_id"));
				StubServer.sendJson(exchange, 200, "{\"id\":" + StubServer.quote(id) + "}");
			} else if (path.equals("/gcm/unreport") && mRegIds.remove(form.get("id")) != null) {
				StubServer.sendJson(exchange, 200, "{}");
			} else {
				StubServer.sendJson(exchange, 404, "{}");
			}
		}
	}
}
