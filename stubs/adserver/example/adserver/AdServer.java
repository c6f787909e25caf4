/*
 * Stand-in for the in-house ad network's servers (ads.example, adserver.example and promo.example,
 * which stubs/hosts points at 127.0.0.1), run in-process by the tests on 127.0.0.1:80. Its answers
 * come from inventory.txt beside this folder and from the request:
 *   GET  /promotion/banner.php?requestcount=n   the n-th app (in turn) as an image banner of two frames
 *   GET  /promotion/pagerad.php?adtype=t&requestcount=n, /promotion/interstitialad.php (same)
 *                                               all apps, starting at the n-th, at the size of type t
 *   GET  /images/<package>-<frame>.png?w=&h=     a solid PNG in that app's colour (frame 2 darker)
 *   POST /adnetwork/downloads.php?package_name=  "success", and the query is kept in downloads
 */
package example.adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

public final class AdServer implements HttpHandler {

	private static AdServer running;

	private final HttpServer server;
	private final Map<String, int[]> sizes = new HashMap<String, int[]>();
	private final List<String> packages = new ArrayList<String>();
	private final Map<String, Integer> colours = new HashMap<String, Integer>();
	private int interval;
	/** The query of every downloads.php POST, in the order they came. */
	public final List<Map<String, String>> downloads = new CopyOnWriteArrayList<Map<String, String>>();
	/** The path and query of every request, in the order they came. */
	public final List<String> requests = new CopyOnWriteArrayList<String>();

	private AdServer() throws IOException {
		for (String line : Files.readAllLines(Paths.get("stubs/adserver/inventory.txt"), StandardCharsets.UTF_8)) {
			String[] word = line.trim().split("\\s+");
			if (word[0].equals("size")) {
				sizes.put(word[1], new int[] { Integer.parseInt(word[2]), Integer.parseInt(word[3]) });
			} else if (word[0].equals("interval")) {
				interval = Integer.parseInt(word[1]);
			} else if (word[0].equals("app")) {
				packages.add(word[1]);
				colours.put(word[1], Integer.parseInt(word[2], 16));
			}
		}
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this);
		server.start();
	}

	/** Starts the server once, or gives the one already running. */
	public static synchronized AdServer start() throws IOException {
		if (running == null) {
			running = new AdServer();
		}
		return running;
	}

	/** Stops the server, so the next start() begins afresh. */
	public static synchronized void stop() {
		if (running != null) {
			running.server.stop(0);
			running = null;
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
		requests.add(exchange.getRequestURI().toString());
		int count = Math.max(1, Integer.parseInt(value(query, "requestcount", "1")));
		String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
		if (path.equals("/promotion/banner.php")) {
			String pkg = packages.get((count - 1) % packages.size());
			int[] size = sizes.get("banner");
			answer(exchange, 200, "application/json", ("{\"adtype\":\"image\",\"interval\":" + interval
					+ ",\"package\":\"" + pkg + "\",\"width\":" + size[0] + ",\"height\":" + size[1]
					+ ",\"images\":[\"" + image(host, pkg, 1, size) + "\",\"" + image(host, pkg, 2, size)
					+ "\"]}").getBytes(StandardCharsets.UTF_8));
		} else if (path.equals("/promotion/pagerad.php") || path.equals("/promotion/interstitialad.php")) {
			int[] size = sizes.get(value(query, "adtype", ""));
			if (size == null) {
				answer(exchange, 404, "text/plain", "unknown adtype".getBytes(StandardCharsets.UTF_8));
				return;
			}
			StringBuilder apps = new StringBuilder();
			for (int i = 0; i < packages.size(); i++) {
				String pkg = packages.get((count - 1 + i) % packages.size());
				apps.append(i == 0 ? "" : ",").append("{\"pkg_name\":\"").append(pkg)
						.append("\",\"featureurl\":\"").append(image(host, pkg, 1, size)).append("\"}");
			}
			answer(exchange, 200, "application/json", ("{\"width\":" + size[0] + ",\"height\":" + size[1]
					+ ",\"apps\":[" + apps + "]}").getBytes(StandardCharsets.UTF_8));
		} else if (path.startsWith("/images/") && path.endsWith(".png")) {
			String name = path.substring(8, path.length() - 4);
			Integer colour = colours.get(name.substring(0, name.lastIndexOf('-')));
			if (colour == null) {
				answer(exchange, 404, "text/plain", "no such app".getBytes(StandardCharsets.UTF_8));
				return;
			}
			Color solid = new Color(colour);
			if (name.endsWith("-2")) {
				solid = solid.darker();
			}
			BufferedImage png = new BufferedImage(Integer.parseInt(query.get("w")),
					Integer.parseInt(query.get("h")), BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < png.getWidth(); x++) {
				for (int y = 0; y < png.getHeight(); y++) {
					png.setRGB(x, y, solid.getRGB());
				}
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ImageIO.write(png, "png", bytes);
			answer(exchange, 200, "image/png", bytes.toByteArray());
		} else if (path.equals("/adnetwork/downloads.php") && exchange.getRequestMethod().equals("POST")) {
			boolean named = query.containsKey("package_name");
			if (named) {
				downloads.add(query);
			}
			answer(exchange, 200, "text/plain",
					(named ? "success" : "error: package_name missing").getBytes(StandardCharsets.UTF_8));
		} else {
			answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		}
	}

	private static String image(String host, String pkg, int frame, int[] size) {
		return host + "/images/" + pkg + "-" + frame + ".png?w=" + size[0] + "&h=" + size[1];
	}

	private static String value(Map<String, String> query, String name, String otherwise) {
		return query.containsKey(name) ? query.get(name) : otherwise;
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> query = new LinkedHashMap<String, String>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] nameValue = pair.split("=", 2);
				query.put(URLDecoder.decode(nameValue[0], "UTF-8"),
						nameValue.length > 1 ? URLDecoder.decode(nameValue[1], "UTF-8") : "");
			}
		}
		return query;
	}

	private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
