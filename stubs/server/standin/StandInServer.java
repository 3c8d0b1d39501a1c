// Stand-in for every http server the app names (the feeds and pages, the CDN selector, the app service).
// The app reaches it as its http proxy: each request carries the absolute URL, host included.
//   files:      http://HOST/PATH is the file DATA/HOST/PATH
//   CDN:        GetCDN.aspx?streamid=ID answers with the .mp4 address of that stream
//   app service: a POST to /amici/service.php is a device report: recorded and printed on one line
// Run on its own:  java stubs/server/standin/StandInServer.java PORT stubs/data
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public class StandInServer {

	private final HttpServer server;
	private final Path data;
	private final List<Map<String, String>> reports = new ArrayList<>();
	private volatile CountDownLatch held = new CountDownLatch(0);

	public StandInServer(int port, Path data) throws IOException {
		this.data = data;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		StandInServer s = new StandInServer(Integer.parseInt(args[0]), Paths.get(args[1]));
		System.out.println("stand-in server on 127.0.0.1:" + s.port() + ", serving " + args[1]);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		release();
		server.stop(0);
	}

	/** The device reports received so far, each as its form fields. */
	public synchronized List<Map<String, String>> reports() {
		return new ArrayList<>(reports);
	}

	/** Makes every request wait until release(): the app stays loading meanwhile. */
	public void hold() {
		held = new CountDownLatch(1);
	}

	public void release() {
		held.countDown();
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			held.await();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		URI uri = ex.getRequestURI();
		String host = uri.getHost();
		String path = uri.getPath();
		if ("POST".equals(ex.getRequestMethod()) && path.equals("/amici/service.php")) {
			record(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			reply(ex, 200, "OK".getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/GetCDN.aspx")) {
			String id = query(uri.getRawQuery()).get("streamid");
			String url = "http://prd.video.mediaset.net/mp4/" + id + "/" + id + ".mp4";
			reply(ex, 200, ("<cdn><streamid>" + id + "</streamid><url>" + url + "</url></cdn>").getBytes(StandardCharsets.UTF_8));
		} else {
			Path file = data.resolve(host + path);
			if (Files.isRegularFile(file)) {
				reply(ex, 200, Files.readAllBytes(file));
			} else {
				reply(ex, 404, ("not found: " + host + path).getBytes(StandardCharsets.UTF_8));
			}
		}
	}

	private synchronized void record(String form) {
		Map<String, String> fields = query(form);
		reports.add(fields);
		System.out.println("device report: " + fields);
	}

	private static Map<String, String> query(String form) {
		Map<String, String> fields = new LinkedHashMap<>();
		if (form == null) return fields;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	private static void reply(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
