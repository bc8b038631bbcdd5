/*
 * Runs ImageLoader through a real Volley queue against a local HTTP server under Robolectric.
 * start serves a single PNG and counts every hit, then builds a loader whose cache answers only
 * for /cached.png at 8x6 CENTER_INSIDE; stop shuts both down. Tests request images through ask,
 * then use await to pump the main looper, because the loader posts its batched results there after
 * a delay. The checks cover two requests sharing one fetch, 404 errors, cancelling, and cache
 * hits.
 */
package com.dorrevik.a.a.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView.ScaleType;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	/**
	 * Counts every request the server gets, 404s included, so a test can prove that two asks
	 * produced a single fetch.
	 */
	private final AtomicInteger fetches = new AtomicInteger();
	private HttpServer server;
	private RequestQueue volley;
	private Bitmap cached;
	private ImageLoader loader;

	/** Serves an 8x6 PNG at /icon.png and 404 elsewhere. */
	@Before
	public void start() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
		// Port 0 lets the system pick a free port, and url reads the chosen port back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			fetches.incrementAndGet();
			boolean found = exchange.getRequestURI().getPath().equals("/icon.png");
			byte[] body = found ? png.toByteArray() : "not found".getBytes();
			exchange.sendResponseHeaders(found ? 200 : 404, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// NoCache keeps Volley from answering out of its own cache, so every loader miss reaches
		// the server.
		volley = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
		volley.start();
		loader = new ImageLoader(volley, new ImageLoader.ImageCache() {
			@Override
			public Bitmap getBitmap(String cacheKey) {
				// Rebuilds the key the loader uses for /cached.png at 8x6 CENTER_INSIDE. cached
				// stays null until the last test sets it, so this lookup misses before then.
				return cacheKey.equals("#W8#H6#S" + ScaleType.CENTER_INSIDE.ordinal() + url("/cached.png")) ? cached : null;
			}

			@Override
			public void b() {
			}
		});
	}

	@After
	public void stop() {
		volley.stop();
		server.stop(0);
	}

	/** Keeps what the loader hands it: each container's bitmap, or the error. */
	private static final class Listener implements ImageLoader.ImageListener {
		/**
		 * Records each onResponse in order: for a miss, the first entry is the immediate null
		 * placeholder and the second is the delivered bitmap.
		 */
		final List<Bitmap> bitmaps = new ArrayList<>();
		VolleyError error;

		@Override
		public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
			bitmaps.add(container.getBitmap());
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			this.error = error;
		}
	}

	private String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private ImageLoader.ImageContainer ask(String path, Listener listener) {
		return loader.get(url(path), listener, 8, 6, ScaleType.CENTER_INSIDE);
	}

	/** Runs the main looper, on Robolectric's clock, until the loader has answered. */
	private static void await(BooleanSupplier answered) throws InterruptedException {
		// Each try sleeps 10 ms of real time so Volley's threads can answer, then advances the
		// looper 100 ms, which covers the loader's default 100 ms batch delay; there are at most
		// 500 tries.
		for (int i = 0; i < 500 && !answered.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(answered.getAsBoolean());
	}

	@Test
	public void asksForOneImageShareItsFetch() throws Exception {
		Listener first = new Listener();
		Listener second = new Listener();
		ask("/icon.png", first);
		ask("/icon.png", second);
		// So far only the immediate null placeholder has arrived; the bitmap comes later, on the
		// main looper.
		assertEquals(Arrays.asList((Bitmap) null), first.bitmaps);
		// Both containers belong to one batched request and are delivered in the same run, so once
		// second has two entries, first has two as well.
		await(() -> second.bitmaps.size() == 2);
		Bitmap bitmap = first.bitmaps.get(1);
		assertEquals(8, bitmap.getWidth());
		assertEquals(6, bitmap.getHeight());
		// Both containers receive the same object because they share the one batched response.
		assertSame(bitmap, second.bitmaps.get(1));
		// There is only one server hit because the second ask joined the request already in
		// flight.
		assertEquals(1, fetches.get());
	}

	@Test
	public void errorsCancelsAndCacheHits() throws Exception {
		Listener missing = new Listener();
		ask("/missing.png", missing);
		// The server's 404 reaches the listener as a VolleyError, which carries the network
		// response.
		await(() -> missing.error != null);
		assertEquals(404, missing.error.networkResponse.statusCode);

		Listener cancelled = new Listener();
		Listener later = new Listener();
		// Cancelling the only container cancels the Volley request and drops its entry, so the
		// next ask starts a fresh fetch instead of joining it.
		ask("/icon.png", cancelled).cancelRequest();
		ask("/icon.png", later);
		await(() -> later.bitmaps.size() == 2);
		// The cancelled listener keeps only its placeholder and receives no error.
		assertEquals(Arrays.asList((Bitmap) null), cancelled.bitmaps);
		assertNull(cancelled.error);

		// Setting cached now makes the loader's cache lookup hit for /cached.png.
		cached = Bitmap.createBitmap(2, 2, Bitmap.Config.RGB_565);
		Listener hit = new Listener();
		ask("/cached.png", hit);
		// A hit answers once, immediately, with the cached bitmap, and no placeholder or fetch
		// comes first.
		assertEquals(Arrays.asList(cached), hit.bitmaps);
		Listener other = new Listener();
		// A miss on another URL still fetches after a cache hit.
		ask("/icon.png", other);
		await(() -> other.bitmaps.size() == 2);
		assertEquals(8, other.bitmaps.get(1).getWidth());
	}
}
