/*
 * Stand-in for the servers the app talks to and that cannot be had here: the app's API and
 * content servers, the ad emitter and Facebook's Graph server. One process-wide server on this
 * machine answers http on port 80 (and https on 443 once a key store is given); their host names
 * reach it through the hosts file stubs/hosts given to the JVM. Each host's handlers are registered by path
 * prefix; every request is recorded so that callers can see which hits arrived.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServer {

	/** One endpoint: answers a request already read into a {@link Request}. */
	public interface Endpoint {
		Response handle(Request request) throws Exception;
	}

	public static final class Request {
		public final String method, host, path, query, body;
		public final Map<String, String> params = new LinkedHashMap<>();

		Request(String method, String host, String path, String query, String body) {
			this.method = method;
			this.host = host;
			this.path = path;
			this.query = query;
			this.body = body;
			parse(query);
			if (body != null && !body.startsWith("{") && !body.startsWith("[")) parse(body);
		}

		private void parse(String form) {
			if (form == null || form.isEmpty()) return;
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				String key = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				params.put(decode(key), decode(value));
			}
		}

		public String param(String name) {
			return params.get(name);
		}

		@Override
		public String toString() {
			return method + " " + host + path + (query == null ? "" : "?" + query);
		}
	}

	public static final class Response {
		final int status;
		final String contentType;
		final byte[] body;

		public Response(int status, String contentType, byte[] body) {
			this.status = status;
			this.contentType = contentType;
			this.body = body;
		}

		public static Response json(Object json) {
			return text(200, "application/json; charset=utf-8", String.valueOf(json));
		}

		public static Response text(int status, String contentType, String body) {
			return new Response(status, contentType, body.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static StandInServer instance;

	private final Map<String, Map<String, Endpoint>> routes = new LinkedHashMap<>();
	private final List<Request> received = new CopyOnWriteArrayList<>();
	/** Path prefixes answered with a server error while they are here, for the failed loads a test needs. */
	public final Set<String> failing = ConcurrentHashMap.newKeySet();

	private StandInServer() {
	}

	/**
	 * Starts the server once per JVM and returns it. Each Robolectric sandbox loads this class
	 * anew; the sockets are opened once and kept in the system properties, and the latest caller's
	 * instance answers on them.
	 */
	public static synchronized StandInServer start() throws IOException {
		if (instance == null) {
			instance = new StandInServer();
			ApiEndpoints.register(instance);
		}
		Map<Object, Object> shared = System.getProperties();
		synchronized (shared) {
			if (shared.get("standin.http") == null) {
				HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
				http.start();
				shared.put("standin.http", http);
				String keyStore = System.getProperty("standin.keyStore");
				if (keyStore != null) {
					HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
					https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keyStore,
							System.getProperty("standin.keyStorePassword", "").toCharArray())));
					https.start();
					shared.put("standin.https", https);
				}
			}
			if (shared.get("standin.owner") != instance) {
				for (String key : new String[] {"standin.http", "standin.https"}) {
					HttpServer server = (HttpServer) shared.get(key);
					if (server == null) continue;
					if (shared.get("standin.owner") != null) server.removeContext("/");
					server.createContext("/", instance::serve);
				}
				shared.put("standin.owner", instance);
			}
		}
		return instance;
	}

	/** A TLS context serving the PKCS12 key the build makes for the .example names. */
	private static SSLContext sslContext(String keyStore, char[] password) throws IOException {
		try (InputStream in = Files.newInputStream(Path.of(keyStore))) {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(in, password);
			KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			factory.init(keys, password);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(factory.getKeyManagers(), null, null);
			return context;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** Registers an endpoint for a host and a path prefix; the longest prefix wins. */
	public synchronized StandInServer route(String host, String pathPrefix, Endpoint endpoint) {
		routes.computeIfAbsent(host, h -> new LinkedHashMap<>()).put(pathPrefix, endpoint);
		return this;
	}

	/** The requests received so far, oldest first. */
	public List<Request> received() {
		return Collections.unmodifiableList(new ArrayList<>(received));
	}

	/** Reads a seed data file from stubs/data. */
	public static String data(String name) throws IOException {
		return Files.readString(Path.of("stubs", "data", name), StandardCharsets.UTF_8);
	}

	static String decode(String s) {
		return URLDecoder.decode(s, StandardCharsets.UTF_8);
	}

	private Endpoint find(String host, String path) {
		Endpoint best = null;
		int bestLength = -1;
		synchronized (this) {
			Map<String, Endpoint> byPath = routes.get(host);
			if (byPath == null) return null;
			for (Map.Entry<String, Endpoint> e : byPath.entrySet()) {
				if (path.startsWith(e.getKey()) && e.getKey().length() > bestLength) {
					best = e.getValue();
					bestLength = e.getKey().length();
				}
			}
		}
		return best;
	}

	private void serve(HttpExchange exchange) throws IOException {
		String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
		Request request = new Request(exchange.getRequestMethod(), host,
				exchange.getRequestURI().getRawPath(), exchange.getRequestURI().getRawQuery(),
				readBody(exchange.getRequestBody()));
		received.add(request);
		Response response;
		try {
			Endpoint endpoint = find(host, StandInServer.decode(request.path));
			response = failing.stream().anyMatch(request.path::startsWith) ? Response.text(503, "text/plain", "unavailable")
					: endpoint == null ? Response.text(404, "text/plain", "no such address")
					: endpoint.handle(request);
		} catch (Exception e) {
			response = Response.text(500, "text/plain", String.valueOf(e));
		}
		exchange.getResponseHeaders().set("Content-Type", response.contentType);
		exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(response.body);
		}
	}

	private static String readBody(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.size() == 0 ? null : out.toString(StandardCharsets.UTF_8);
	}
}
