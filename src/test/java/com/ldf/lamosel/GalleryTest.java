/*
 * Checks the photo gallery activity and the ImageLoader against a local HTTP server that serves
 * one 40x30 PNG under /img/ and counts requests per path. Words in the path steer the server:
 * "missing" gives a 404, "slow" delays the answer, and "text" serves bytes that are not an image.
 * setUp hands three articles to DataManager, the third pointing at a missing image, so the gallery
 * opens on three pages. Native graphics mode keeps decoded bitmaps at their real size, which the
 * asserts read, and the served counts show when a cache answered instead of the network.
 */
package com.ldf.lamosel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvaren.start.AppRunner;
import com.dalvaren.start.Host;
import com.ldf.lamosel.gallery.GalleryPhotos;
import com.ldf.lamosel.gallery.ImageArticle;
import com.ldf.lamosel.imageloader.ImageLoader;
import com.ldf.lamosel.manager.DataManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.ref.SoftReference;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.LockSupport;

import javax.imageio.ImageIO;

/** The photo gallery, its images served by a small HTTP server of the test */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

	private HttpServer server;
	/**
	 * A concurrent map because the server's handler threads update it while the test reads it.
	 */
	private final Map<String, Integer> served = new ConcurrentHashMap<String, Integer>();
	private String base;

	@Before
	public void setUp() throws Exception {
		final ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		// Port 0 picks a free port, which is read back into base below.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/img/", exchange -> {
			served.merge(exchange.getRequestURI().getPath(), 1, Integer::sum);
			boolean found = !exchange.getRequestURI().getPath().contains("missing");
			// 300000000 ns is 0.3 s, enough for a second load to start before this answer arrives.
			if (exchange.getRequestURI().getPath().contains("slow")) LockSupport.parkNanos(300000000L);
			byte[] body = exchange.getRequestURI().getPath().contains("text") ? "pas une image".getBytes() : png.toByteArray();
			// as Android's URL.getContent() gives a stream for any type, the JVM's does for this one
			exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
			// A 404 passes -1 as the length, meaning no body, and writes nothing.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			exchange.getResponseBody().write(found ? body : new byte[0]);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/";
		ArrayList<ImageArticle> articles = new ArrayList<ImageArticle>();
		articles.add(new ImageArticle("tv", base + "one.png", "", "Le salon", "Une TV au salon", "Agence"));
		articles.add(new ImageArticle("tv", base + "two.png", "", "La cuisine", "", ""));
		// The third article is the missing image, used for the error view and the single request
		// count.
		articles.add(new ImageArticle("tv", base + "missing.png", "", "Absente", "Image introuvable", ""));
		DataManager.getInstance().setListImageArticle(articles);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	static String text(GalleryPhotos gallery, int id) {
		return ((TextView) gallery.findViewById(id)).getText().toString();
	}

	static ImageView shownImage(GalleryPhotos gallery) {
		return (ImageView) gallery.findViewById(R.id.ImageViewBackground);
	}

	static Bitmap bitmap(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/**
	 * Down, move and up along y = 100 over 40 ms; from 400 to 50 moves to the next image, from 50
	 * to 400 to the previous one.
	 */
	static void fling(GalleryPhotos gallery, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		gallery.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		gallery.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		gallery.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	static void tap(GalleryPhotos gallery) {
		long t = SystemClock.uptimeMillis();
		gallery.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		gallery.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 100, 0));
		// Idles the main looper for 2 s so that any delayed handling of the tap runs before the
		// checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	@Test
	public void showsTheFirstImageThenMovesWithButtonsAndFlingsWithinTheEnds() {
		GalleryPhotos gallery = Robolectric.buildActivity(GalleryPhotos.class).setup().get();
		Host.run(800);
		assertEquals("1 / 3", text(gallery, R.id.textview_page));
		assertEquals("Le salon", text(gallery, R.id.textview_titre));
		assertEquals("Une TV au salon", text(gallery, R.id.textview_description));
		assertEquals("© Agence", text(gallery, R.id.copyright));
		assertEquals(40, bitmap(shownImage(gallery)).getWidth());

		// Left on the first image changes nothing; the page stays within 1 and 3.
		gallery.findViewById(R.id.ImageButtonGauche).performClick();
		assertEquals("1 / 3", text(gallery, R.id.textview_page));
		gallery.findViewById(R.id.ImageButtonDroite).performClick();
		Host.run(300);
		assertEquals("2 / 3", text(gallery, R.id.textview_page));
		// LinearLayoutCenter is gone while an image is shown and becomes visible on the missing
		// one, whose bitmap stays null.
		assertEquals(View.GONE, gallery.findViewById(R.id.LinearLayoutCenter).getVisibility());
		fling(gallery, 400, 50);
		Host.run(800);
		assertEquals("3 / 3", text(gallery, R.id.textview_page));
		assertEquals("Image introuvable", text(gallery, R.id.textview_description));
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.LinearLayoutCenter).getVisibility());
		assertNull(bitmap(shownImage(gallery)));
		// A fling past the last image keeps 3 / 3.
		fling(gallery, 400, 50);
		assertEquals("3 / 3", text(gallery, R.id.textview_page));
		fling(gallery, 50, 400);
		Host.run(300);
		assertEquals("2 / 3", text(gallery, R.id.textview_page));
		// The view list holds exactly 1, 2, 1 after these moves, and the missing image was
		// requested only once.
		assertEquals(Arrays.asList(1, 2, 1), DataManager.getInstance().listVues);
		assertEquals(1, (int) served.get("/img/missing.png"));

		// Back on key up finishes the activity.
		gallery.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(gallery.isFinishing());
	}

	@Test
	public void aTapHidesThenShowsTheOverlays() {
		// The position extra counts from zero: 1 opens "2 / 3".
		Intent second = new Intent(RuntimeEnvironment.getApplication(), GalleryPhotos.class).putExtra("position", 1);
		GalleryPhotos gallery = Robolectric.buildActivity(GalleryPhotos.class, second).setup().get();
		assertEquals("2 / 3", text(gallery, R.id.textview_page));
		tap(gallery);
		assertEquals(View.GONE, gallery.findViewById(R.id.LinearLayoutHeader).getVisibility());
		assertEquals(View.GONE, gallery.findViewById(R.id.LinearLayoutFooter).getVisibility());
		// The second tap brings the header and footer back but leaves LinearLayoutCenter gone.
		tap(gallery);
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.LinearLayoutHeader).getVisibility());
		assertEquals(View.VISIBLE, gallery.findViewById(R.id.LinearLayoutFooter).getVisibility());
		assertEquals(View.GONE, gallery.findViewById(R.id.LinearLayoutCenter).getVisibility());
	}

	@Test
	public void downloadedImagesComeBackFromTheCachesAndCopyrightsGetTheirSign() {
		ImageLoader loader = ImageLoader.getInstance();
		String url = base + "cache/one.png";
		assertNull(loader.getCacheBitmap(url));
		// download with false fills the cache that getCacheBitmap reads; the second download is
		// answered from it, so the server sees one request.
		loader.download(url, false);
		Bitmap cached = loader.getCacheBitmap(url);
		assertEquals(40, cached.getWidth());
		loader.download(url, false);
		assertEquals(1, (int) served.get("/img/cache/one.png"));

		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		String memory = base + "memory.png";
		loader.load(view, memory, true, false);
		Host.run(800);
		assertEquals(40, bitmap(view).getWidth());
		ImageView again = new ImageView(RuntimeEnvironment.getApplication());
		// A URL already in memory gives back the same Bitmap instance, with no new request.
		loader.load(again, memory, true, false);
		assertSame(bitmap(view), bitmap(again));
		Host.run(800);
		assertEquals(1, (int) served.get("/img/memory.png"));

		// a recycled view given an image in memory while its older one downloads keeps the new one
		loader.load(again, base + "older.png", true, false);
		loader.load(again, memory, true, false);
		Host.run(800);
		assertSame(bitmap(view), bitmap(again));

		// a cleared memory entry is downloaded again
		Map<String, SoftReference<Bitmap>> inMemory = ReflectionHelpers.getField(loader, "_urlToBitmap");
		inMemory.put(memory, new SoftReference<Bitmap>(null));
		final List<Integer> said = new ArrayList<Integer>();
		loader.loadMap(new Handler() {
			@Override
			public void handleMessage(Message msg) {
				said.add(msg.what);
			}
		}, memory);
		Host.run(800);
		// The handler receives exactly one message, with what 22.
		assertEquals(Arrays.asList(22), said);
	}

	@Test
	public void aReflectionIsAddedAndContentThatIsNoImageIsNotCached() {
		ImageLoader loader = ImageLoader.getInstance();
		ImageView mirrored = new ImageView(RuntimeEnvironment.getApplication());
		// This overload, given a context, adds a reflection: a 30-pixel-high image becomes 30 + 30
		// / 8 = 33 pixels high, the integer division giving 3.
		loader.load(mirrored, base + "slow/mirror.png", true, false, false, RuntimeEnvironment.getApplication());
		// a load without a context, before the slow answer comes
		loader.load(new ImageView(RuntimeEnvironment.getApplication()), base + "other.png", false, false);
		Host.run(800);
		assertEquals(30 + 30 / 8, bitmap(mirrored).getHeight());

		loader.download(base + "cache/text.png", false);
		// Content that does not decode as an image is not cached.
		assertNull(loader.getCacheBitmap(base + "cache/text.png"));
	}
}
