/*
 * Drives the library's screens end to end under Robolectric and prints what each one shows. A
 * loopback HTTP server answers every image URL with a PNG. The gallery gets three articles through
 * the DataManager singleton and is paged three times. A MakerServer, started on port 80 with a
 * temp JSON event file, answers the tab screen's feed and the push registration, so it must be up
 * before ExampleTabs is built. Host.run calls let queued work finish between steps, and the push
 * part then works through the activities started so far.
 */
package com.ldf.lamosel.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalvaren.start.AppRunner;
import com.dalvaren.start.Host;
import com.dalvaren.start.Start;
import com.ldf.lamosel.R;
import com.ldf.lamosel.c2dm.PushSetupActivity;
import com.ldf.lamosel.gallery.GalleryPhotos;
import com.ldf.lamosel.gallery.ImageArticle;
import com.ldf.lamosel.manager.DataManager;
import com.ldf.lamosel.model.LandingPageActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import standin.MakerServer;

/**
 * The library's example, run under Robolectric like the app's start: a photo gallery whose
 * images this run serves; a tab host that gets the event tab from the feed this run serves on
 * evenement.example, and a landing page; the push setup screen, registering with the maker's
 * server stand-in on push.example. Give it the hosts file: -Djdk.net.hosts.file=...
 * Option: example.position, the gallery's first image (0).
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Example {

	public static void main(String[] args) {
		Start.run(Example.class);
	}

	/**
	 * Reads a view's text. The cast throws if the id names a view that is not a TextView, and an
	 * id missing from the screen gives a NullPointerException.
	 */
	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Port 0 lets the system pick a free port, and backlog 0 takes the default; binding to
		// loopback keeps the server off other interfaces.
		HttpServer images = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// One handler serves every path: each request gets a freshly encoded 320x240 PNG, whose
		// byte count is known before the headers go out.
		images.createContext("/", exchange -> {
			BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
			image.getGraphics().setColor(new Color(exchange.getRequestURI().getPath().hashCode()));
			image.getGraphics().fillRect(0, 0, 320, 240);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			exchange.getResponseHeaders().add("Content-Type", "application/octet-stream");
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		images.start();
		// The real port is known only after binding, so the base URL is built from the started
		// server.
		String base = "http://127.0.0.1:" + images.getAddress().getPort() + "/";

		System.out.println("== Gallery");
		ArrayList<ImageArticle> articles = new ArrayList<ImageArticle>();
		articles.add(new ImageArticle("tv", base + "salon.png", "", "Le salon", "La TV du salon", "Agence"));
		articles.add(new ImageArticle("tv", base + "cuisine.png", "", "La cuisine", "", ""));
		articles.add(new ImageArticle("tv", base + "chambre.png", "", "La chambre", "Une petite TV", ""));
		DataManager.getInstance().setListImageArticle(articles);
		// Integer.getInteger gives 0 when example.position is unset or not a number.
		Intent start = new Intent(app, GalleryPhotos.class).putExtra("position", Integer.getInteger("example.position", 0));
		GalleryPhotos gallery = Robolectric.buildActivity(GalleryPhotos.class, start).setup().get();
		for (int i = 0; i < 3; i++) {
			// Lets the gallery load its image before its labels are read. Each pass then presses
			// the right arrow, so starting at position 0 the three passes cover the three
			// articles.
			Host.run(800);
			System.out.println(text(gallery, R.id.textview_page) + "  " + text(gallery, R.id.textview_titre) + "  "
					+ text(gallery, R.id.textview_description));
			gallery.findViewById(R.id.ImageButtonDroite).performClick();
		}
		System.out.println("Views per image: " + DataManager.getInstance().listVues);

		MakerServer maker = new MakerServer();
		File event = File.createTempFile("event", ".json");
		// The icons and the web app page point at the image server, so everything the event tab
		// fetches comes from this run.
		Files.write(event.toPath(), ("{\"title\":\"Soldes\",\"icon\":\"" + base + "a.png\",\"icon2\":\"" + base + "b.png\","
				+ "\"urlWebApp\":\"" + base + "page.html\",\"visible\":true,\"position\":2,\"version\":2}")
				.getBytes(StandardCharsets.UTF_8));
		maker.eventFile = event.getPath();
		maker.start(80);

		System.out.println("== Tabs");
		Host.declarePushReceiver(ExamplePushReceiver.class);
		ExampleTabs tabs = Robolectric.buildActivity(ExampleTabs.class,
				new Intent(app, ExampleTabs.class).putExtra("event", "http://evenement.example/feed")).setup().get();
		Host.run(2000);
		StringBuilder row = new StringBuilder();
		// A child that is not itself a TextView is taken as the event button's container and
		// searched for lamosel_button_spe.
		for (int i = 0; i < tabs.buttons.getChildCount(); i++) {
			TextView button = (TextView) (tabs.buttons.getChildAt(i) instanceof TextView ? tabs.buttons.getChildAt(i)
					: tabs.buttons.getChildAt(i).findViewById(R.id.lamosel_button_spe));
			row.append(" [").append(button.getText()).append("]");
		}
		System.out.println("Tab buttons:" + row);
		tabs.buttons.findViewById(R.id.lamosel_button_spe).performClick();
		System.out.println("Current tab: " + tabs.tabHost.getCurrentTab());
		LandingPageActivity landing = Robolectric.buildActivity(LandingPageActivity.class,
				new Intent(app, LandingPageActivity.class).putExtra("url", base + "page.html")).setup().get();
		// The WebView is read as the first child of main_content; its Robolectric shadow records
		// the last URL it was asked to load.
		WebView web = (WebView) ((ViewGroup) landing.findViewById(R.id.main_content)).getChildAt(0);
		System.out.println("Landing page loads: " + shadowOf(web).getLastLoadedUrl());

		System.out.println("== Push");
		Host.run(1500);
		Intent started;
		// getNextStartedActivity removes each intent it returns, so the loop empties the queue;
		// only PushSetupActivity intents are built, and the rest are dropped.
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			if (PushSetupActivity.class.getName().equals(started.getComponent().getClassName())) {
				PushSetupActivity setup = Robolectric.buildActivity(PushSetupActivity.class, started).setup().get();
				System.out.println("Setup screen: " + text(setup, R.id.textView1).replace('\n', ' '));
				setup.findViewById(R.id.next).performClick();
				// Runs the services started for ExamplePushReceiver, so the registration result
				// reaches the setup screen before its text and the server's tokens are printed.
				Host.runStartedServices(ExamplePushReceiver.class);
				System.out.println("After registering: " + text(setup, R.id.textView1) + "  tokens on the server: "
						+ maker.tokens);
			}
		}
		maker.stop();
		images.stop(0);
	}
}
