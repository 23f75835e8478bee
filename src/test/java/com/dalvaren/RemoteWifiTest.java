package com.dalvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.dalvaren.custom.GlowImageButton;
import com.dalvaren.manager.SamsungMapping;
import com.dalvaren.manager.TeleCommandeManager;
import com.dalvaren.start.AppRunner;
import com.dalvaren.start.Host;
import com.dalvaren.view.HomeTelec;
import com.dalvaren.utils.Utils;
import com.dalvaren.view.R;
import com.ldf.lamosel.manager.CacheManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.teleal.cling.controlpoint.ControlPoint;

import java.util.Arrays;

import standin.TvStandIn;

/** The Wi-Fi remote: finding the TV and pressing its keys, with the TV stand-in on 127.0.0.2 */
@RunWith(AppRunner.class)
public class RemoteWifiTest {

	/**
	 * Created for each test but started only by the tests that call start. tearDown stops it in
	 * every case.
	 */
	private TvStandIn tv;
	/**
	 * Holds what setProperty returned: the earlier value, or null when the property was unset.
	 */
	private String ssdpAddress;

	@Before
	public void setUp() throws Exception {
		AppTest.newPhone();
		ssdpAddress = System.setProperty(ControlPoint.SSDP_ADDRESS, "127.0.0.2:19001");
		tv = new TvStandIn("127.0.0.2");
	}

	@After
	public void tearDown() throws Exception {
		tv.stop();
		// A null saved value means the property did not exist before, so it is removed rather than
		// set.
		if (ssdpAddress == null) {
			System.clearProperty(ControlPoint.SSDP_ADDRESS);
		} else {
			System.setProperty(ControlPoint.SSDP_ADDRESS, ssdpAddress);
		}
	}

	static String subtitle(HomeTelec activity) {
		return activity.getSupportActionBar().getSubtitle().toString();
	}

	/**
	 * Each Host.run(100) takes at least 100 ms of real time, so a limit of 8000 allows about 80
	 * rounds. The final assert turns a timeout into a failure showing the expected and actual
	 * subtitle.
	 */
	static void runUntil(HomeTelec activity, int subtitle, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (!activity.getString(subtitle).equals(subtitle(activity)) && System.currentTimeMillis() < end) {
			Host.run(100);
		}
		assertEquals(activity.getString(subtitle), subtitle(activity));
	}

	/**
	 * Counts adapter items rather than laid-out rows: 4 before a TV is found and 5 after, as the
	 * tests below expect.
	 */
	static int drawerEntries(HomeTelec activity) {
		return ((ListView) activity.findViewById(R.id.left_drawer_list)).getAdapter().getCount();
	}

	/**
	 * Writes the same pair the settings screen stores after a valid typed address, "Manu" under
	 * "wifi" plus the ip. The next open then finds the TV without any UPnP answer.
	 */
	static void manualAddress(String ip) {
		TeleCommandeManager manager = TeleCommandeManager.getInstance(RuntimeEnvironment.getApplication());
		manager.addPrefs("telec_samsung", "wifi", "Manu");
		manager.addPrefs("telec_samsung", "ip", ip);
	}

	/**
	 * Resolves each id name at run time and waits 150 ms after each click, so keys reach the TV in
	 * tap order.
	 */
	static void tap(HomeTelec activity, String... ids) {
		for (String id : ids) {
			activity.findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName())).performClick();
			Host.run(150);
		}
	}

	@Test
	public void findsTheTvByUpnpSavesItAndFindsItAgainOnTheNextStart() throws Exception {
		// Port 19001 matches the SSDP address set in setUp, so discovery can reach this TV.
		tv.start(19001, false);
		HomeTelec activity = AppTest.open();
		runUntil(activity, R.string.tvdetecte, 8000);
		// Finding the TV adds a fifth drawer entry. The TV's address and name are saved in the
		// cache under "samsung-connect"/"mapping".
		assertEquals(5, drawerEntries(activity));
		SamsungMapping saved = (SamsungMapping) CacheManager.loadCacheObject("samsung-connect", "mapping");
		assertEquals("127.0.0.2", saved.getBaseUrl());
		assertEquals("[TV] Salon", saved.getDeviceName());

		// next start, a new process: the saved TV answers its TCP check, with no UPnP answer to help
		System.setProperty(ControlPoint.SSDP_ADDRESS, "127.0.0.2:19002");
		AppTest.newPhone();
		HomeTelec next = AppTest.open();
		runUntil(next, R.string.tvdetecte, 2000);
	}

	@Test
	public void saysNothingWasFoundAfterTheSearchWindow() {
		HomeTelec activity = AppTest.open();
		Host.run(3000);
		// After 3000 ms the search is still running. The no-detection subtitle must then appear
		// within a further 6000 ms, with the drawer still at four entries.
		assertEquals(activity.getString(R.string.rechercheTV), subtitle(activity));
		runUntil(activity, R.string.aucuneDetection, 6000);
		assertEquals(4, drawerEntries(activity));
	}

	@Test
	public void eachButtonSendsItsKey() throws Exception {
		tv.start(0, false);
		manualAddress("127.0.0.2");
		HomeTelec activity = AppTest.open();
		// The manual address lets detection finish within 1000 ms. The extra 500 ms lets that
		// settle before the first tap.
		runUntil(activity, R.string.tvdetecte, 1000);
		Host.run(500);
		tap(activity, "samsung_arrowUp", "samsung_arrowDown", "samsung_arrowLeft", "samsung_arrowRight",
				"samsung_arrowOk", "samsung_rButton", "samsung_gButton", "samsung_yButton", "samsung_bButton",
				"samsung_play", "samsung_pause", "samsung_stop", "samsung_record", "samsung_forward",
				"samsung_reward", "samsung_smart", "samsung_power", "samsung_source", "samsung_volumePlus",
				"samsung_volumeMoins", "samsung_chainePlus", "samsung_chaineMoins", "samsung_volumeMute",
				"samsung_menu", "samsung_options", "samsung_return", "samsung_exit", "samsung_info");
		// The digit pad starts hidden. samsung_123 shows it and hides the arrow cross.
		View digits = activity.findViewById(R.id.contentChiffre);
		assertEquals(View.GONE, digits.getVisibility());
		tap(activity, "samsung_123");
		Host.run(500);
		assertEquals(View.VISIBLE, digits.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.contentCroix).getVisibility());
		tap(activity, "samsung_pad1", "samsung_pad2", "samsung_pad3", "samsung_pad4", "samsung_pad5",
				"samsung_pad6", "samsung_pad7", "samsung_pad8", "samsung_pad9", "samsung_pad0");
		Host.run(500);
		// Compares tv.keys with the key names in tap order; for example samsung_smart sends
		// KEY_W_LINK and samsung_options sends KEY_TOOLS.
		assertEquals(Arrays.asList("KEY_UP", "KEY_DOWN", "KEY_LEFT", "KEY_RIGHT", "KEY_ENTER", "KEY_RED",
				"KEY_GREEN", "KEY_YELLOW", "KEY_CYAN", "KEY_PLAY", "KEY_PAUSE", "KEY_STOP", "KEY_REC", "KEY_FF",
				"KEY_REWIND", "KEY_W_LINK", "KEY_POWEROFF", "KEY_SOURCE", "KEY_VOLUP", "KEY_VOLDOWN", "KEY_CHUP",
				"KEY_CHDOWN", "KEY_MUTE", "KEY_MENU", "KEY_TOOLS", "KEY_RETURN", "KEY_EXIT", "KEY_INFO", "KEY_1",
				"KEY_2", "KEY_3", "KEY_4", "KEY_5", "KEY_6", "KEY_7", "KEY_8", "KEY_9", "KEY_0"), tv.keys);

		// a button given another image glows with that image when touched
		GlowImageButton smart = (GlowImageButton) activity.findViewById(R.id.samsung_smart);
		// A 7×5 image. On ACTION_DOWN the drawable must be 7 pixels plus 10 dp converted for this
		// display. The later cancel ends the touch.
		smart.setImageBitmap(Bitmap.createBitmap(7, 5, Bitmap.Config.ARGB_8888));
		long touch = SystemClock.uptimeMillis();
		smart.onTouchEvent(MotionEvent.obtain(touch, touch, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(7 + Utils.convertDpToPixel(10, activity), ((BitmapDrawable) smart.getDrawable()).getBitmap().getWidth());
		smart.onTouchEvent(MotionEvent.obtain(touch, touch + 50, MotionEvent.ACTION_CANCEL, 5, 5, 0));

		// holding volume repeats it
		tv.keys.clear();
		View volume = activity.findViewById(R.id.samsung_volumePlus);
		long down = SystemClock.uptimeMillis();
		// dispatchTouchEvent goes through the view's touch listeners. Holding for 1000 ms before
		// ACTION_UP must send at least three keys, and the failure message lists them.
		volume.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Host.run(1000);
		volume.dispatchTouchEvent(MotionEvent.obtain(down, down + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
		Host.run(500);
		assertTrue(tv.keys.toString(), tv.keys.size() >= 3);
	}

	@Test
	public void aPressBeforeDetectionOrWhenTheTvIsGoneShowsItsDialog() throws Exception {
		ActivityController<HomeTelec> controller = AppTest.launch();
		HomeTelec activity = controller.get();
		tap(activity, "samsung_power");
		// A press before any detection opens "dialogConf" and sends nothing to the TV.
		assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("dialogConf"));
		assertTrue(tv.keys.isEmpty());

		// Waits for the first search to give up before starting the TV. action_refresh then starts
		// a new search that finds it through the manual address.
		runUntil(activity, R.string.aucuneDetection, 8000);
		tv.start(0, false);
		manualAddress("127.0.0.2");
		shadowOf(activity).clickMenuItem(R.id.action_refresh);
		runUntil(activity, R.string.tvdetecte, 2000);
		Host.run(500);
		// With the TV stopped after detection, a press shows "dialogNoCom" and nothing is
		// recorded.
		tv.stop();
		tap(activity, "samsung_power");
		Host.run(500);
		DialogFragment noCom = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialogNoCom");
		assertNotNull(noCom);
		assertTrue(tv.keys.isEmpty());

		// a send that fails once the screen is left shows nothing
		noCom.dismiss();
		Host.run(100);
		activity.findViewById(R.id.samsung_power).performClick();
		controller.pause().stop();
		Host.run(500);
		assertNull(activity.getSupportFragmentManager().findFragmentByTag("dialogNoCom"));
	}

	@Test
	public void wifiOffIsTurnedOnThenConnectivityBringsANewSearch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// With Wi-Fi off at start, the app shows searchWifi and Wi-Fi is enabled by the time of
		// the check.
		wifi.setWifiEnabled(false);
		HomeTelec activity = AppTest.open();
		Host.run(300);
		assertEquals(activity.getString(R.string.searchWifi), subtitle(activity));
		assertTrue(wifi.isWifiEnabled());

		tv.start(19001, false);
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network followed by CONNECTIVITY_ACTION must trigger a search that
		// finds the TV now answering on 19001.
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		runUntil(activity, R.string.tvdetecte, 8000);
	}
}
