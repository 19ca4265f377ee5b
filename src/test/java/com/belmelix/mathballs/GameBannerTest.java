/*
 * Checks the menu's cross-promotion banner against a local HTTP server, which the banner reaches
 * because the JVM's http.proxyHost and http.proxyPort point at it. One server and one headless
 * game serve every test of the class, and each test starts from a freshly made menu. The last test
 * points the proxy at a second server for its own run, then restores the shared one in a finally
 * block so that later tests still reach it.
 */
package com.belmelix.mathballs;

import static com.belmelix.mathballs.HeadlessGame.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;

import com.sun.net.httpserver.HttpServer;

import gameserver.BannerServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The cross-promotion banner on the menu, with the stand-in server reached through the proxy settings. */
public class GameBannerTest {
	private static HttpServer server;
	private static HeadlessGame h;

	@BeforeClass
	public static void startServerAndGame() throws IOException {
		server = BannerServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		// The port is read back from the server's bound address, so the property follows whatever
		// port it got.
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		h = HeadlessGame.start(Collections.emptyMap());
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
	}

	@Before
	public void freshMenu() {
		h.run(() -> h.game.goToScreen(2));
	}

	/** The banner once it has slid down: its 480x120 image above a 30-pixel strip with the close button. */
	private GameBanner shownBanner() {
		// The menu's bannerloaded flag is read on the game thread through waitFor, and only then
		// is the banner fetched from the gBanner field.
		h.waitFor("the banner", () -> h.game.getScreen() instanceof MenuScreen
				&& (boolean) field(h.game.getScreen(), "bannerloaded"));
		GameBanner banner = field(h.call(h.game::getScreen), "gBanner");
		// 800 - 120 - 30 = 650 puts the 150-pixel banner flush with the top of the 800-high world;
		// at 800 it sits wholly above the screen.
		h.waitFor("the banner to slide in", () -> banner.getY() == 800 - 120 - 30);
		return banner;
	}

	private Actor part(GameBanner banner, int index) {
		return h.call(() -> banner.getChildren().get(index));
	}

	private int storedId() {
		return h.call(() -> Gdx.app.getPreferences("MathBalls").getInteger("id", 0));
	}

	@Test
	public void theMenuShowsTheServersBannerWhoseCloseButtonSlidesItAway() {
		GameBanner banner = shownBanner();
		// Child 0 is the close strip and child 1 the image, as the clicks below use them.
		assertEquals(2, (int) h.call(() -> banner.getChildren().size));
		h.click(part(banner, 0));
		h.waitFor("the banner to slide away", () -> banner.getY() == 800);
	}

	@Test
	public void aClickReportsTheBannerAndStoresTheIdTheServerGives() {
		GameBanner banner = shownBanner();
		h.click(part(banner, 1));
		// storedId reads the preferences on the game thread and gives 0 while no id is stored.
		h.waitFor("the id", () -> storedId() == 1);
		assertEquals("http://games.example/games", h.opened.get(h.opened.size() - 1));
		h.waitFor("the banner to slide away", () -> banner.getY() == 800);

		// A pause and resume make the menu show its banner again, as a new object.
		h.run(() -> {
			h.game.pause();
			h.game.resume();
		});
		GameBanner again = shownBanner();
		assertNotSame(banner, again);
		h.click(part(again, 1));
		h.waitFor("the second click", () -> h.opened.size() == 2);
		// The second click opens the page again; the one-second pause leaves room for any id write
		// before the check that the stored id is still 1.
		HeadlessGame.sleep(1000);
		assertEquals(1, storedId());
	}

	/** A server whose banner image is larger than the banner's 100 KB buffer. */
	@Test
	public void anImageLargerThanItsBufferShowsNoBannerAndEndsTheDownload() throws Exception {
		HttpServer large = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// Paths ending in .png get 200 KB of zeros, twice the buffer; any other path gets one line
		// of image address, page address and id, separated by bars.
		large.createContext("/", exchange -> {
			byte[] body = exchange.getRequestURI().getPath().endsWith(".png") ? new byte[200 * 1024]
					: "http://games.example/large.png|http://games.example/games|1".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		large.start();
		System.setProperty("http.proxyPort", String.valueOf(large.getAddress().getPort()));
		try {
			// The banner is built directly on the game thread, so the test can take its download
			// thread from the thread field and join it with a 30-second cap.
			GameBanner banner = h.call(() -> new GameBanner(480, 800));
			Thread download = field(banner, "thread");
			download.join(30000);
			assertFalse(download.isAlive());
			assertFalse(banner.isReady);
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
			large.stop(0);
		}
	}
}
