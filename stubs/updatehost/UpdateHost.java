/*
 * Stand-in for the vendor's update host (update.vendor.example), which can't be had here.
 * It serves the files of one folder by their path: GET /newversion/update_x.xml answers with
 * DIR/newversion/update_x.xml, or 404. Point the app at it with Java's proxy properties
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT); see README.md.
 *
 *   java stubs/updatehost/UpdateHost.java PORT DIR
 *
 * Tests start it in-process with UpdateHost.start(port, dir) (port 0 takes a free one).
 */
package updatehost;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

public class UpdateHost {

	public static HttpServer start(int port, final File dir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			File file = new File(dir, exchange.getRequestURI().getPath());
			boolean inside = file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
			byte[] body = inside && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
			System.out.println("UpdateHost: " + exchange.getRequestMethod() + " "
					+ exchange.getRequestURI() + " -> " + (body != null ? 200 : 404));
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.getResponseHeaders().set("Content-Type", "text/xml");
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("UpdateHost: serving " + args[1] + " on 127.0.0.1:"
				+ server.getAddress().getPort());
	}
}
