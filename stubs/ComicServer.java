/*
 * Stand-in for the comics server, which can't be had here: it answers the comic list of
 * http://www.comics-api.example/libs/api.php?type=get_comic_covers and serves the cover icons and
 * comic zips of http://www.comic-host.example/<path>, both from one folder, on 127.0.0.1:80
 * (stubs/hosts points both names here). Run it as: java stubs/ComicServer.java <folder>
 *
 * The folder holds catalogue.txt, one comic a line: id|issue|title|description|release date|name,
 * with icons/<name>.png and comics/<name>.zip beside it; the list is built from them at each request.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class ComicServer {

	public static void main(String[] args) throws IOException {
		Path folder = Paths.get(args[0]).toAbsolutePath().normalize();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			try {
				String path = exchange.getRequestURI().getPath();
				String query = exchange.getRequestURI().getQuery();
				Path file = folder.resolve(path.substring(1)).normalize();
				if (path.equals("/libs/api.php") && query != null && query.contains("type=get_comic_covers")) {
					send(exchange, 200, comicCovers(folder).getBytes(StandardCharsets.UTF_8));
				} else if (file.startsWith(folder) && Files.isRegularFile(file)) {
					send(exchange, 200, Files.readAllBytes(file));
				} else {
					send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
				}
			} finally {
				exchange.close();
			}
		});
		server.start();
		System.out.println("ComicServer serving " + folder + " on 127.0.0.1:80");
	}

	static String comicCovers(Path folder) throws IOException {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Comics>\n");
		for (String line : Files.readAllLines(folder.resolve("catalogue.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|");
			if (f.length < 6) {
				continue;
			}
			String zip = "comics/" + f[5].trim() + ".zip";
			long size = Files.isRegularFile(folder.resolve(zip)) ? Files.size(folder.resolve(zip)) : 0;
			xml.append("<Comic>")
				.append(element("ID", f[0])).append(element("Issue", f[1]))
				.append(element("ComicSize", Long.toString(size)))
				.append(element("Title", f[2])).append(element("Description", f[3]))
				.append(element("CoverPhotoIcon", "icons/" + f[5].trim() + ".png"))
				.append(element("ComicLocation", zip))
				.append(element("ReleaseDate", f[4]))
				.append("</Comic>\n");
		}
		return xml.append("</Comics>\n").toString();
	}

	static String element(String name, String text) {
		String escaped = text.trim().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		return "<" + name + ">" + escaped + "</" + name + ">";
	}

	static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
