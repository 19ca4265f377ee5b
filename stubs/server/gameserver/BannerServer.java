// Stand-in for the game's banner server (a game's server is not rebuilt here): a small HTTP server on
// a loopback port that answers the two requests GameBanner sends to games.example, which reach it
// through the JVM's proxy settings. getimg.php offers one banner whose placeholder image it serves
// itself; banclick.php gives user 0 a new id and returns any other id as it is.
// Run: java stubs/server/gameserver/BannerServer.java [port]
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

public class BannerServer {
	static final String HOST = "http://games.example";
	static final String BANNER_ID = "1";

	public static void main(String[] args) throws IOException {
		HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
		System.out.println("Banner server on 127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the server on 127.0.0.1 at the given port (0: any free one). */
	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		final byte[] image = placeholder();
		final AtomicInteger lastId = new AtomicInteger();
		server.createContext("/script/getimg.php", exchange ->
				send(exchange, "text/plain", (HOST + "/script/banner.png|" + HOST + "/games|" + BANNER_ID)
						.getBytes(StandardCharsets.UTF_8)));
		server.createContext("/script/banner.png", exchange -> send(exchange, "image/png", image));
		server.createContext("/script/banclick.php", exchange -> {
			String user = query(exchange).getOrDefault("user", "0");
			String id = "0".equals(user) ? String.valueOf(lastId.incrementAndGet()) : user;
			send(exchange, "text/plain", id.getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		return server;
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> params = new HashMap<>();
		String query = exchange.getRequestURI().getQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return params;
	}

	private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** A plain banner image: one solid shape. */
	private static byte[] placeholder() throws IOException {
		BufferedImage img = new BufferedImage(480, 120, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x5e35b1));
		g.fillRect(0, 0, img.getWidth(), img.getHeight());
		g.dispose();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		return png.toByteArray();
	}
}
