// Stand-in for the web servers the app talks to (the .pls host, the schedule host, the podcast
// and image hosts, the analytics host): a small static server on 127.0.0.1:80 that serves
// stubs/www by path, whatever the host, and records each request it gets. stubs/hosts points the
// code's host names here. Tests may serve their own files with serve() and take files out with
// remove(); HOLD_PATH is never answered, for a source that gives no answer.
package phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class WebServer {
	public static final String HOLD_PATH = "/live/unanswered.mp3";

	private static WebServer running;

	private final HttpServer server;
	private final Path root = Paths.get("stubs/www");
	private final Map<String, byte[]> served = new HashMap<>();
	private final List<String> requests = new ArrayList<>();
	private int held;

	/** The server of this process, started at the first call. */
	public static synchronized WebServer get() throws IOException {
		if (running == null) {
			running = new WebServer();
		}
		running.reset();
		return running;
	}

	private WebServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "web");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::handle);
		server.start();
	}

	public synchronized void reset() {
		served.clear();
		requests.clear();
	}

	/** Serves body at path instead of the file under stubs/www. */
	public synchronized void serve(String path, String body) {
		served.put(path, body.getBytes(StandardCharsets.UTF_8));
	}

	/** Answers 404 at path. */
	public synchronized void remove(String path) {
		served.put(path, null);
	}

	/** The requests received since the last call, as "METHOD url". */
	public synchronized List<String> takeRequests() {
		List<String> taken = new ArrayList<>(requests);
		requests.clear();
		return taken;
	}

	/** How many requests to HOLD_PATH this server has received. */
	public synchronized int held() {
		return held;
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		String query = exchange.getRequestURI().getRawQuery();
		byte[] body;
		synchronized (this) {
			requests.add(exchange.getRequestMethod() + " http://" + exchange.getRequestHeaders().getFirst("Host")
					+ exchange.getRequestURI().getRawPath() + (query == null ? "" : "?" + query));
			// A path set by serve() or remove() takes the place of the file under stubs/www,
			// whichever host was asked.
			if (served.containsKey(path)) {
				body = served.get(path);
			} else {
				Path file = root.resolve(path.substring(1)).normalize();
				body = file.startsWith(root) && Files.isRegularFile(file) ? Files.readAllBytes(file) : null;
			}
		}
		if (HOLD_PATH.equals(path)) {
			synchronized (this) {
				held++;
			}
			try {
				// Unlike a real host, this path never answers: the handler sleeps until its thread
				// is interrupted and then returns without sending anything.
				Thread.sleep(Long.MAX_VALUE);
			} catch (InterruptedException e) {
				return;
			}
		}
		boolean head = "HEAD".equals(exchange.getRequestMethod());
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else if (head) {
			exchange.getResponseHeaders().set("Content-Length", Integer.toString(body.length));
			exchange.sendResponseHeaders(200, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		}
		exchange.close();
	}
}
