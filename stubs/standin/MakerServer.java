/*
 * Stand-in for the maker's servers (not to be had here), on one small HTTP server, also served
 * over HTTPS on port 443 (push registration goes there; such requests are recorded with
 * "https://host") with the self-signed certificate for push.example in maker-standin.p12 (made
 * with keytool -genkeypair -alias push -dname CN=push.example -ext SAN=dns:push.example
 * -storetype PKCS12 -storepass standin), which the tests' and the start's JVM trust (pom.xml):
 * - any GET: the version JSON, read from the file given with --version;
 * - GET /apns/read-android-token/...: push registration (path ending /N) or unregistration
 *   (/D); it records and prints the token and answers {"status":0}, with HTTP 200, or 400 when
 *   started with --refuse-push;
 * - any POST: the event JSON, read from the file given with --event.
 * Runs point version.example, push.example and evenement.example at it with a hosts file.
 * Run: java stubs/standin/MakerServer.java [--port 80] [--version F] [--event F] [--refuse-push]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class MakerServer {

	/** Every request, as "METHOD path" */
	public final List<String> requests = new CopyOnWriteArrayList<String>();
	/** Tokens registered and not unregistered since */
	public final List<String> tokens = new CopyOnWriteArrayList<String>();
	public String versionFile;
	public String eventFile;
	public boolean refusePush;
	private HttpServer server;
	private HttpsServer tls;
	private static SSLContext tlsContext;

	public static void main(String[] args) throws IOException {
		MakerServer maker = new MakerServer();
		int port = 80;
		for (int i = 0; i < args.length; i++) {
			if ("--port".equals(args[i])) {
				port = Integer.parseInt(args[++i]);
			} else if ("--version".equals(args[i])) {
				maker.versionFile = args[++i];
			} else if ("--event".equals(args[i])) {
				maker.eventFile = args[++i];
			} else if ("--refuse-push".equals(args[i])) {
				maker.refusePush = true;
			}
		}
		maker.start(port);
		System.out.println("Maker server stand-in on 127.0.0.1:" + port + ", HTTPS on 443");
	}

	public MakerServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> answer(exchange));
		server.start();
		tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
		tls.setHttpsConfigurator(new HttpsConfigurator(tlsContext()));
		tls.createContext("/", exchange -> answer(exchange));
		tls.start();
		return this;
	}

	public void stop() {
		server.stop(0);
		tls.stop(0);
	}

	/** The key and self-signed certificate for push.example in maker-standin.p12 */
	private static synchronized SSLContext tlsContext() throws IOException {
		if (tlsContext == null) {
			try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore",
					"stubs/standin/maker-standin.p12"))) {
				KeyStore keys = KeyStore.getInstance("PKCS12");
				keys.load(in, "standin".toCharArray());
				KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				managers.init(keys, "standin".toCharArray());
				tlsContext = SSLContext.getInstance("TLS");
				tlsContext.init(managers.getKeyManagers(), null, null);
			} catch (GeneralSecurityException e) {
				throw new IOException(e);
			}
		}
		return tlsContext;
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().toString();
		requests.add(exchange.getRequestMethod() + " " + (exchange instanceof HttpsExchange
				? "https://" + exchange.getRequestHeaders().getFirst("Host") : "") + path);
		int status = 200;
		String body;
		if (path.startsWith("/apns/read-android-token/")) {
			String[] parts = exchange.getRequestURI().getPath().split("/");
			String token = parts[5];
			if (refusePush) {
				status = 400;
			} else if ("N".equals(parts[parts.length - 1])) {
				tokens.add(token);
			} else {
				tokens.remove(token);
			}
			System.out.println("push " + (status == 400 ? "refused " : "N".equals(parts[parts.length - 1])
					? "registered " : "unregistered ") + token);
			body = "{\"status\":0}";
		} else {
			String file = "POST".equals(exchange.getRequestMethod()) ? eventFile : versionFile;
			if (file == null) {
				status = 404;
				body = "";
			} else {
				body = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
			}
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().add("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
		exchange.close();
	}
}
