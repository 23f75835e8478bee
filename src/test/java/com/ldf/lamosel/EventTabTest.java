/*
 * Drives the tab activity's event button through the bundled event, a feed served from a temp
 * file, and the cache. Each open builds a fresh ExampleTabs with the feed URL, lets the feed
 * exchange run, and reads the button's text and position; feed rewrites the file between opens to
 * change what the server answers. The DataManager singleton is cleared first so earlier events do
 * not carry over, and the cache is what lets a later open work with the server stopped. The
 * special page and the landing page are then checked directly, including their links and
 * full-screen video.
 */
package com.ldf.lamosel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvaren.start.AppRunner;
import com.dalvaren.start.Host;
import com.ldf.lamosel.c2dm.MasterWebView;
import com.ldf.lamosel.example.ExampleTabs;
import com.ldf.lamosel.manager.CacheManager;
import com.ldf.lamosel.manager.DataManager;
import com.ldf.lamosel.model.LandingPageActivity;
import com.ldf.lamosel.tab.SpecialActivity;
import com.ldf.lamosel.tab.TabGroupActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.MakerServer;

/** The event tab, fed by the bundled event and the maker's feed on evenement.example */
@RunWith(AppRunner.class)
public class EventTabTest {

	private static final String FEED = "http://evenement.example/feed";
	private MakerServer server;
	private File event;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Clears the static instance field so state left by a previous test is not reused.
		ReflectionHelpers.setStaticField(DataManager.class, "instance", null);
		event = File.createTempFile("event", ".json");
		server = new MakerServer();
		// The server is given this file's path; until feed writes it, the file is empty.
		server.eventFile = event.getPath();
		server.start(80);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void feed(int version, boolean visible, String title) throws Exception {
		// The icon URLs keep the __RESOLUTION__ token, and position 2 puts the button at child
		// index 2, as the later asserts show.
		Files.write(event.toPath(), ("{\"title\":\"" + title + "\",\"icon\":\"http://evenement.example/i/__RESOLUTION__/a.png\","
				+ "\"icon2\":\"http://evenement.example/i/__RESOLUTION__/b.png\",\"urlWebApp\":\"http://evenement.example/page.html\","
				+ "\"visible\":" + visible + ",\"position\":2,\"version\":" + version + "}").getBytes(StandardCharsets.UTF_8));
	}

	private ExampleTabs open() {
		ExampleTabs tabs = Robolectric.buildActivity(ExampleTabs.class, new Intent(app, ExampleTabs.class).putExtra("event", FEED))
				.setup().get();
		// Host.run(1500) is called before the tabs are read, so the feed request and its answer
		// are done when the asserts run.
		Host.run(1500);
		return tabs;
	}

	private static String eventButton(ExampleTabs tabs) {
		TextView button = (TextView) tabs.buttons.findViewById(R.id.lamosel_button_spe);
		// Returns text@index of the button's LinearLayout among the bar's children, for example
		// "Soldes@2", or null when the bar has no such button.
		return button == null ? null : button.getText() + "@" + tabs.buttons.indexOfChild((LinearLayout) button.getParent());
	}

	private String cachedVersion() throws Exception {
		return String.valueOf(CacheManager.loadCache("/Android/data/" + app.getPackageName(), "Evenement").getInt("version"));
	}

	@Test
	public void theBundledEventShowsItsButtonAndANewerFeedReplacesAndCachesIt() throws Exception {
		ExampleTabs tabs = open();
		// With nothing written to the feed yet, the bundled event sits at index 1 and its picture
		// URL is the hdpi icon.
		assertEquals("Événement@1", eventButton(tabs));
		assertTrue(server.requests.contains("POST /feed"));
		assertEquals("http://evenement.example/icones/hdpi/evenement.png", DataManager.getInstance().getEvenement().getPic());

		feed(2, true, "Soldes");
		tabs = open();
		assertEquals("Soldes@2", eventButton(tabs));
		// A version 2 feed replaces the button and its version is stored in the cache.
		assertEquals("2", cachedVersion());

		// an older or equal version changes nothing; with no feed, the cache is read
		feed(2, true, "Pareil");
		tabs = open();
		assertEquals("Soldes@2", eventButton(tabs));
		// With the server stopped, the open falls back to the cached Soldes event.
		server.stop();
		tabs = open();
		assertEquals("Soldes@2", eventButton(tabs));
	}

	@Test
	public void anEventNotVisibleRemovesTheButtonWhichOtherwiseSelectsTheTab() throws Exception {
		ExampleTabs tabs = open();
		// A click selects tab 4 and marks the bar's second child as selected.
		tabs.buttons.findViewById(R.id.lamosel_button_spe).performClick();
		Host.run(300);
		assertEquals(4, tabs.tabHost.getCurrentTab());
		assertTrue(tabs.buttons.getChildAt(1).isSelected());
		// Robolectric's LocalActivityManager can't start a child activity (its ActivityThread
		// lacks the SDK sandbox calls), so the special page is put by hand in an empty group
		TabGroupActivity group = Robolectric.buildActivity(TabGroupActivity.class).setup().get();
		SpecialActivity special = Robolectric.buildActivity(SpecialActivity.class).setup().get();
		shadowOf(special).setParent(group);
		WebView web = (WebView) ((ViewGroup) special.findViewById(R.id.main_content)).getChildAt(0);
		assertEquals("http://evenement.example/page.html", shadowOf(web).getLastLoadedUrl());
		// a link that no app opens leaves the page as it is
		shadowOf(app).checkActivities(true);
		// The WebViewClient still returns true when starting an activity for an unknown scheme
		// fails under checkActivities.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "inconnu:page"));
		shadowOf(app).checkActivities(false);
		// Refresh reloads the WebView once; quit leaves the parent group finishing.
		special.onMenuItemSelected(0, new RoboMenuItem(R.id.lamosel_refresh));
		assertEquals(1, shadowOf(web).getReloadInvocations());
		special.onMenuItemSelected(0, new RoboMenuItem(R.id.lamosel_quit));
		assertTrue(group.isFinishing());

		// A version 3 feed marked not visible removes the button, leaving four children in the
		// bar.
		feed(3, false, "Fini");
		tabs = open();
		assertNull(eventButton(tabs));
		assertEquals(4, tabs.buttons.getChildCount());
	}

	@Test
	public void theLandingPageLoadsItsUrlWithTheLoadingDialogAndHandsOtherLinksOn() {
		LandingPageActivity page = Robolectric.buildActivity(LandingPageActivity.class,
				new Intent(app, LandingPageActivity.class).putExtra("url", "http://evenement.example/page.html")).setup().get();
		WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.main_content)).getChildAt(0);
		assertEquals("http://evenement.example/page.html", shadowOf(web).getLastLoadedUrl());
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.onPageStarted(web, "http://evenement.example/page.html", null);
		// The WebViewClient shows dialog 0 when a page starts and removes it when the page
		// finishes.
		assertTrue(shadowOf(page).getDialogById(0).isShowing());
		client.onPageFinished(web, "http://evenement.example/page.html");
		// Robolectric's removeDialog forgets the dialog without dismissing it
		assertNull(shadowOf(page).getDialogById(0));
		// An https link returns false, so the WebView loads it itself.
		assertTrue(!client.shouldOverrideUrlLoading(web, "https://evenement.example/autre.html"));

		// a page's video goes full screen, and back brings the page again
		final boolean[] hidden = { false };
		// Showing a custom view hides the WebView and shows the full-screen container; back,
		// handled with true, hides it again and calls the callback.
		shadowOf(web).getWebChromeClient().onShowCustomView(new View(page), new WebChromeClient.CustomViewCallback() {
			public void onCustomViewHidden() {
				hidden[0] = true;
			}
		});
		assertTrue(((MasterWebView) web).inCustomView());
		assertEquals(View.VISIBLE, page.findViewById(R.id.fullscreen_custom_content).getVisibility());
		assertEquals(View.GONE, web.getVisibility());
		assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(hidden[0]);
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, page.findViewById(R.id.fullscreen_custom_content).getVisibility());

		// mailto and market links each start an ACTION_VIEW activity with the link as its data,
		// and return true.
		for (String link : new String[] { "mailto:contact@example.com", "market://details?id=x" }) {
			assertTrue(client.shouldOverrideUrlLoading(web, link));
			Intent other = shadowOf(app).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, other.getAction());
			assertEquals(link, other.getDataString());
		}
		shadowOf(app).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(web, "inconnu:page"));
		shadowOf(app).checkActivities(false);
	}
}
