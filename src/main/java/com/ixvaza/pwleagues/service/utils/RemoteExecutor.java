package com.ixvaza.pwleagues.service.utils;

import android.content.ContentResolver;

import com.ixvaza.pwleagues.service.json.JsonHandler;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Runs GET requests against the feed and hands each response body to a JsonHandler, which either
 * stores it through the content resolver or builds a model from it.
 */
public class RemoteExecutor {

	/**
	 * Reads the whole body as UTF-8 text; a status other than 2xx throws, so only a good answer
	 * reaches a handler.
	 */
	private static final ResponseHandler<String> BODY_HANDLER = new ResponseHandler<String>() {
		@Override
		public String handleResponse(HttpResponse response) throws IOException {
			HttpEntity entity = response.getEntity();
			// A response without an entity gives an empty body. The body is read before the status
			// check, so the entity is consumed even when the status throws.
			String body = entity == null ? "" : EntityUtils.toString(entity, "UTF-8");
			int status = response.getStatusLine().getStatusCode();
			if (status < 200 || status >= 300) {
				throw new HttpResponseException(status, response.getStatusLine().getReasonPhrase());
			}
			return body;
		}
	};

	private final HttpClient mHttpClient;
	private final ContentResolver mResolver;

	/**
	 * An executor built this way has no resolver, so it is meant only for model requests
	 * (toObject true).
	 */
	public RemoteExecutor(HttpClient httpClient) {
		this(httpClient, null);
	}

	public RemoteExecutor(HttpClient httpClient, ContentResolver resolver) {
		mHttpClient = httpClient;
		mResolver = resolver;
	}

	/**
	 * Fetches url and parses the body: into a model when toObject is true (read it with the
	 * handler's getResult), else into the content provider. A failed request, a status other than
	 * 2xx and a body the handler cannot parse all throw PWLJsonException.
	 */
	public void executeGet(String url, JsonHandler handler, boolean toObject) throws PWLJsonException {
		String body;
		try {
			// The client runs BODY_HANDLER and then releases the connection itself, whether it
			// returns or throws.
			body = mHttpClient.execute(new HttpGet(url), BODY_HANDLER);
		} catch (IOException e) {
			// Covers transport failures and the HttpResponseException thrown for a bad status. The
			// URL goes into the message.
			throw new PWLJsonException("Problem requesting " + url, e);
		}
		if (toObject) {
			handler.parseAndGet(body);
		} else {
			handler.parseAndApply(body, mResolver);
		}
	}

	/**
	 * A remote request or its answer failed; the message says which step.
	 */
	public static class PWLJsonException extends Exception {

		public PWLJsonException(String message, Throwable cause) {
			super(message, cause);
		}
	}
}
