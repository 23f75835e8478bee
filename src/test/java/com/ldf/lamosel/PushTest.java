/*
 * Exercises push through the setup activity, the registration services run by
 * Host.runStartedServices, a MakerServer that records requests and tokens, and the receiver
 * service that handles messages. The setup activity stores its current screen as a layout id under
 * savedScreenIdGCM in PushPrefs, and the tests read that value to follow the flow. PushRegister's
 * static instance is cleared and the receiver declared before each test. The last tests follow
 * notifications to the web page and back to the caller, then pin the helper rules for notification
 * ids, phone numbers and links.
 */
package com.ldf.lamosel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalvaren.start.AppRunner;
import com.dalvaren.start.Host;
import com.google.android.c2dm.C2DMBaseReceiver;
import com.ldf.lamosel.c2dm.PushLauncherUtils;
import com.ldf.lamosel.c2dm.PushPrefs;
import com.ldf.lamosel.c2dm.PushRegister;
import com.ldf.lamosel.c2dm.PushSetupActivity;
import com.ldf.lamosel.c2dm.TypeWebApp;
import com.ldf.lamosel.example.ExamplePushReceiver;
import com.ldf.lamosel.example.ExampleTabs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import standin.MakerServer;

/** Push: setup screen, registration with the maker's server on push.example, messages */
@RunWith(AppRunner.class)
public class PushTest {

	private MakerServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		ReflectionHelpers.setStaticField(PushRegister.class, "instance", null);
		// start returns the server itself, so it can be created and started in one step.
		server = new MakerServer().start(80);
		Host.declarePushReceiver(ExamplePushReceiver.class);
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private static String text(PushSetupActivity setup, int id) {
		return ((TextView) setup.findViewById(id)).getText().toString();
	}

	@Test
	public void theFirstLaunchShowsTheSetupScreenOnceAfterThreeSeconds() {
		Robolectric.buildActivity(ExampleTabs.class).setup();
		// Nothing is started at 2.5 s; by 3.3 s the setup screen has been, with firstLaunch set.
		Host.run(2500);
		assertNull(shadowOf(app).getNextStartedActivity());
		Host.run(800);
		Intent setup = shadowOf(app).getNextStartedActivity();
		assertEquals(PushSetupActivity.class.getName(), setup.getComponent().getClassName());
		assertTrue(setup.getBooleanExtra("firstLaunch", false));
		// A second launch starts no setup screen, even after 3.5 s.
		Robolectric.buildActivity(ExampleTabs.class).setup();
		Host.run(3500);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void registeringStoresTheTokenThenUnregisteringClearsItEvenWithTheServerDown() {
		PushSetupActivity setup = Robolectric.buildActivity(PushSetupActivity.class).setup().get();
		// A new setup activity opens on the account selection screen and shows the account's
		// email.
		assertEquals(R.layout.push_select_account, PushPrefs.get(app).getInt("savedScreenIdGCM", 0));
		assertTrue(text(setup, R.id.textView1).endsWith("push@example.com"));
		// Next shows the connecting view; registration completes once the started services are
		// run.
		setup.findViewById(R.id.next).performClick();
		assertEquals(View.VISIBLE, setup.findViewById(R.id.linearLayoutConnecting).getVisibility());
		assertEquals(app.getString(R.string.PUSH_connecting_text), text(setup, R.id.connecting_text));
		Host.runStartedServices(ExamplePushReceiver.class);
		assertEquals(R.layout.push_setup_complete, PushPrefs.get(app).getInt("savedScreenIdGCM", 0));
		String token = PushPrefs.get(app).getString("deviceRegistrationID", null);
		// The server got exactly one token, the one now stored under deviceRegistrationID.
		assertEquals(1, server.tokens.size());
		assertEquals(token, server.tokens.get(0));
		// The request path carries the package, the device id, the token and the default locale,
		// then fixed query values.
		assertEquals("GET https://push.example/apns/read-android-token/com.dalvaren.view/356938035643809/" + token + "/"
				+ java.util.Locale.getDefault() + "/N?deviceType=1&AppVersion=1", server.requests.get(0));
		assertEquals("push@example.com", PushPrefs.get(app).getString("accountName", null));
		setup.findViewById(R.id.finish).performClick();
		assertTrue(setup.isFinishing());

		setup = Robolectric.buildActivity(PushSetupActivity.class).setup().get();
		// With a token stored, the setup screen opens on push_connected instead.
		assertEquals(R.layout.push_connected, PushPrefs.get(app).getInt("savedScreenIdGCM", 0));
		// With the server stopped, unregistering still clears the token and the account locally.
		server.stop();
		setup.findViewById(R.id.ok).performClick();
		Host.runStartedServices(ExamplePushReceiver.class);
		assertEquals(R.layout.push_unregistered_complete, PushPrefs.get(app).getInt("savedScreenIdGCM", 0));
		assertNull(PushPrefs.get(app).getString("deviceRegistrationID", null));
		assertFalse(PushPrefs.get(app).contains("accountName"));
	}

	@Test
	public void aDeviceWithoutTelephonyRegistersWithItsAndroidId() {
		// With no telephony device id, the request path uses ANDROID_ID instead.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
		Robolectric.buildActivity(PushSetupActivity.class).setup().get().findViewById(R.id.next).performClick();
		Host.runStartedServices(ExamplePushReceiver.class);
		assertEquals(R.layout.push_setup_complete, PushPrefs.get(app).getInt("savedScreenIdGCM", 0));
		assertTrue(server.requests.get(0).contains("/com.dalvaren.view/a1b2c3d4/"));
	}

	@Test
	public void aRefusingServerShowsTheAuthError() {
		// refusePush makes the server refuse; the error console shows the auth error and no token
		// is stored.
		server.refusePush = true;
		PushSetupActivity setup = Robolectric.buildActivity(PushSetupActivity.class).setup().get();
		setup.findViewById(R.id.next).performClick();
		Host.runStartedServices(ExamplePushReceiver.class);
		assertEquals(app.getString(R.string.PUSH_auth_error_text), text(setup, R.id.error_console));
		assertEquals(View.VISIBLE, setup.findViewById(R.id.error_console).getVisibility());
		assertNull(PushPrefs.get(app).getString("deviceRegistrationID", null));
	}

	@Test
	public void aMessageNotifiesAndOpensTheWebPageOrTheCallerWhichTheWebPageReturnsTo() throws Exception {
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Three messages, each in a fresh service instance: an outside link, a link under
		// PUSH_URL, and a second outside link.
		Intent outside = new Intent(C2DMBaseReceiver.RECEIVE).putExtra("title", "Promo").putExtra("message", "Nouveau")
				.putExtra("u", "http://ailleurs.example/promo");
		Robolectric.buildService(ExamplePushReceiver.class, outside).create().startCommand(0, 1);
		Host.run(500);
		Intent inside = new Intent(C2DMBaseReceiver.RECEIVE).putExtra("title", "Info").putExtra("message", "Chez nous")
				.putExtra("u", app.getString(R.string.PUSH_URL) + "page");
		Robolectric.buildService(ExamplePushReceiver.class, inside).create().startCommand(0, 1);
		Host.run(500);
		Intent outsideToo = new Intent(C2DMBaseReceiver.RECEIVE).putExtra("title", "Soldes").putExtra("message", "Encore")
				.putExtra("u", "http://ailleurs.example/soldes");
		Robolectric.buildService(ExamplePushReceiver.class, outsideToo).create().startCommand(0, 1);
		Host.run(500);
		// Notifications get ids 0, 1 and 2 in order of arrival; the link under PUSH_URL opens the
		// caller, ExampleTabs, instead of a web page.
		Notification first = shadowOf(notifications).getNotification(0);
		assertEquals("Promo", first.extras.getCharSequence(Notification.EXTRA_TITLE));
		Intent caller = shadowOf(shadowOf(notifications).getNotification(1).contentIntent).getSavedIntent();
		assertEquals(ExampleTabs.class.getName(), caller.getComponent().getClassName());
		// each outside link keeps its own intent: tapping a notification opens its page
		shadowOf(app).clearNextStartedActivities();
		// Sent newest first; each one still carries its own url extra.
		shadowOf(notifications).getNotification(2).contentIntent.send();
		assertEquals("http://ailleurs.example/soldes", shadowOf(app).getNextStartedActivity().getStringExtra("url"));
		first.contentIntent.send();
		Intent web = shadowOf(app).getNextStartedActivity();
		assertEquals(TypeWebApp.class.getName(), web.getComponent().getClassName());
		assertEquals("http://ailleurs.example/promo", web.getStringExtra("url"));

		// TypeWebApp loads the url extra into the WebView inside main_content.
		ActivityController<TypeWebApp> controller = Robolectric.buildActivity(TypeWebApp.class, web).setup();
		TypeWebApp page = controller.get();
		android.webkit.WebView view = (android.webkit.WebView) ((android.view.ViewGroup) page.findViewById(R.id.main_content)).getChildAt(0);
		assertEquals("http://ailleurs.example/promo", shadowOf(view).getLastLoadedUrl());
		// a link that no app opens leaves the page as it is
		shadowOf(app).checkActivities(true);
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "inconnu:page"));
		shadowOf(app).checkActivities(false);
		// the screen going off keeps the page; back returns to the caller
		shadowOf(app).clearNextStartedActivities();
		controller.pause().resume();
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(page.isFinishing());
		// After back and then a pause, ExampleTabs has been started and the page is finishing.
		page.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		controller.pause();
		assertEquals(ExampleTabs.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void theRulesOfNotificationIdsPhoneNumbersAndLinks() {
		// From 31 the stored counter is 0 after one notification.
		PushPrefs.get(app).edit().putInt("notificationID", 31).commit();
		PushLauncherUtils.generateNotification(app, "m", "t", new Intent());
		assertEquals(0, PushPrefs.get(app).getInt("notificationID", -1));
		// The parser drops the label, the spaces and the (0) after the country code, keeps a
		// leading +, and strips a trailing U+200E mark; text without a number and the empty string
		// give null.
		assertEquals("+33612345678", PushLauncherUtils.parseTelephoneNumber("Tel: +33(0)6 12 34 56 78"));
		assertEquals("0612345678", PushLauncherUtils.parseTelephoneNumber("06 12 34 56 78\u200e"));
		assertNull(PushLauncherUtils.parseTelephoneNumber("pas un numero"));
		assertNull(PushLauncherUtils.parseTelephoneNumber(""));
		// isMapsURL accepts a maps host and a /maps path on the second host shown, but not /maps
		// on example.com; the video check is true for the http address and false for the https
		// one.
		assertTrue(PushLauncherUtils.isMapsURL("http://maps.google.fr/?q=paris"));
		assertTrue(PushLauncherUtils.isMapsURL("http://www.google.co.uk/maps/place"));
		assertFalse(PushLauncherUtils.isMapsURL("http://www.example.com/maps"));
		assertTrue(PushLauncherUtils.isYouTubeURL("http://www.youtube.com/watch?v=1"));
		assertFalse(PushLauncherUtils.isYouTubeURL("https://www.youtube.com/watch?v=1"));
	}
}
