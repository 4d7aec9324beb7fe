package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stands in for the league's JSON feed: a GET of a path returns the file of the data folder at
 * that path ("/23/ranking.json" is dataDir/23/ranking.json); anything else is 404.
 */
class FeedHandler implements HttpHandler {

	private final File mDataDir;

	FeedHandler(File dataDir) {
		mDataDir = dataDir.getAbsoluteFile();
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (!"GET".equals(exchange.getRequestMethod())) {
			StubServer.sendJson(exchange, 405, "{}");
			return;
		}
		File file = new File(mDataDir, exchange.getRequestURI().getPath()).getCanonicalFile();
		if (!file.isFile() || !file.getPath().startsWith(mDataDir.getCanonicalPath() + File.separator)) {
			StubServer.sendJson(exchange, 404, "{}");
			return;
		}
		String name = file.getName();
		String type = name.endsWith(".json") ? "application/json; charset=utf-8"
				: name.endsWith(".png") ? "image/png" : "application/octet-stream";
		StubServer.send(exchange, 200, type, Files.readAllBytes(file.toPath()));
	}
}
