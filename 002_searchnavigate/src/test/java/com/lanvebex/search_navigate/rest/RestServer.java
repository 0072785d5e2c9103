package com.lanvebex.search_navigate.rest;

import com.lanvebex.platform.restServices.Launcher;

import jakarta.json.Json;
import jakarta.json.JsonArray;
import jakarta.json.JsonObject;

import java.io.File;
import java.io.StringReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;

import matrix.db.Context;

/**
 * Starts the server once for all tests as the launcher does, on a free port with its own store
 * file under target/, and calls it over HTTP.
 */
final class RestServer {

	static final String STORE = "target/rest-test-store.ser";
	private static String base;
	private static final HttpClient client = HttpClient.newHttpClient();

	/** A status and a body. */
	record Answer(int status, String body) {
		JsonObject json() {
			return Json.createReader(new StringReader(body)).readObject();
		}

		JsonArray array() {
			return Json.createReader(new StringReader(body)).readArray();
		}
	}

	/** Starts the server when needed, and empties the store. */
	static synchronized void reset() throws Exception {
		System.setProperty("snapi.store", STORE);
		new File(STORE).delete();
		if (base == null) {
			Server server = Launcher.start(0);
			base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/resources/SNAPI";
		}
	}

	/** A context of the stand-in host, for setting up or checking data beside the server. */
	static Context context(String user) {
		return new Context(user, "", Locale.ROOT);
	}

	static Answer get(String user, String path) throws Exception {
		return send(user, path, HttpRequest.BodyPublishers.noBody(), "GET");
	}

	static Answer post(String user, String path, String body, String... headers) throws Exception {
		return send(user, path, HttpRequest.BodyPublishers.ofString(body), "POST", headers);
	}

	private static Answer send(String user, String path, HttpRequest.BodyPublisher body, String method, String... headers) throws Exception {
		HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).method(method, body)
				.header("Content-Type", "application/json");
		if (user != null) {
			request.header("Authorization", "Basic " + Base64.getEncoder().encodeToString((user + ":x").getBytes(StandardCharsets.UTF_8)));
		}
		for (int i = 0; i < headers.length; i += 2) {
			request.header(headers[i], headers[i + 1]);
		}
		HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
		return new Answer(response.statusCode(), response.body());
	}
}
