/*
 * Stand-in for the app's servers (update.example, updates.example, downloads.example,
 * download.example, report.example and the cloud endpoint): one local HTTP server on port 80
 * (stubs/hosts points those names here), routing by the Host header. It serves fixed content
 * given by serve() and computed answers given by handle().
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandInServer {

	public static final int PORT = 80;

	private static StandInServer current;

	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final Map<String, HttpHandler> handlers = new ConcurrentHashMap<>();
	private final HttpServer server;
	private final ExecutorService executor;

	private StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.createContext("/", this::dispatch);
	}

	/** Starts the server (stopping one left running by an earlier start). */
	public static synchronized StandInServer start() {
		if (current != null) {
			current.stop();
		}
		try {
			current = new StandInServer();
		} catch (IOException e) {
			throw new IllegalStateException("cannot listen on 127.0.0.1:" + PORT, e);
		}
		current.server.start();
		return current;
	}

	/** Serves body for GET host/path (path without the query). */
	public void serve(String host, String path, byte[] body) {
		files.put(host + path, body);
	}

	/** Answers every request to host whose path starts with pathPrefix (longest prefix wins). */
	public void handle(String host, String pathPrefix, HttpHandler handler) {
		handlers.put(host + pathPrefix, handler);
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		synchronized (StandInServer.class) {
			if (current == this) {
				current = null;
			}
		}
	}

	private void dispatch(HttpExchange ex) throws IOException {
		try {
			String host = ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "");
			String key = host + ex.getRequestURI().getPath();
			byte[] body = files.get(key);
			if (body != null) {
				ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
				try (OutputStream out = ex.getResponseBody()) {
					out.write(body);
				}
				return;
			}
			String best = null;
			for (String prefix : handlers.keySet()) {
				if (key.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
					best = prefix;
				}
			}
			if (best != null) {
				handlers.get(best).handle(ex);
				return;
			}
			ex.sendResponseHeaders(404, -1);
		} finally {
			ex.close();
		}
	}
}
