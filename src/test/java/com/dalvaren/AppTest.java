/*
 * Drives HomeTelec through its drawer and supplies the helpers the other test classes share.
 * newPhone resets the manager singleton and hides the IR service. launch registers the UPnP binder
 * and then sets up the activity, and open returns that activity. shown reads the fragment in
 * content_frame, and tapDrawer clicks a row and lets 300 ms pass. The tests check the opening
 * remote screen and the drawer rows' fit, the handling of failed ad loads, and the screen and
 * title behind each entry.
 */
package com.dalvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalvaren.fragment.PartageActivity;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.dalvaren.fragment.ReglageFragment;
import com.dalvaren.fragment.SuggestionFragment;
import com.dalvaren.fragment.TeleComFragment;
import com.dalvaren.manager.TeleCommandeManager;
import com.dalvaren.start.AppRunner;
import com.dalvaren.start.Host;
import com.dalvaren.view.HomeTelec;
import com.dalvaren.view.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.util.ReflectionHelpers;


/** Opening the app and moving through its drawer */
@RunWith(AppRunner.class)
public class AppTest {

	/**
	 * Runs before every test so that state held statically by an earlier test does not leak in.
	 */
	@Before
	public void setUp() {
		newPhone();
	}

	/** A new app process (no manager yet, nothing saved) on a phone with no IR emitter */
	public static void newPhone() {
		// The static field is set by its name through reflection, so renaming it in
		// TeleCommandeManager breaks this only at run time.
		ReflectionHelpers.setStaticField(TeleCommandeManager.class, "instance", null);
		// Tests that want an emitter call Host.installIrEmitter after this, which makes the
		// service available again.
		ShadowServiceManager.setServiceAvailability(Context.CONSUMER_IR_SERVICE, false);
	}

	public static ActivityController<HomeTelec> launch() {
		// The binder is registered before setup, so any bindService made while the activity is
		// created receives the service.
		Host.bindUpnpService();
		// setup takes the activity through create, start, resume and becoming visible.
		return Robolectric.buildActivity(HomeTelec.class).setup();
	}

	public static HomeTelec open() {
		return launch().get();
	}

	static Fragment shown(HomeTelec activity) {
		return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static void tapDrawer(HomeTelec activity, int position) {
		ListView list = (ListView) activity.findViewById(R.id.left_drawer_list);
		// Passes the index as both position and id, and uses the laid-out child at that index as
		// the clicked view.
		list.performItemClick(list.getChildAt(position), position, position);
		// Lets the fragment change and title update posted by the click come due before callers
		// check them.
		Host.run(300);
	}

	@Test
	public void opensOnTheRemoteWithFourEntriesWhileSearching() {
		HomeTelec activity = open();
		Host.run(200);
		// Checks title and subtitle while the TV search is still running, only 200 ms after
		// opening.
		assertEquals("Télécommande", activity.getSupportActionBar().getTitle());
		assertEquals(activity.getString(R.string.rechercheTV), activity.getSupportActionBar().getSubtitle());
		assertTrue(shown(activity) instanceof TeleComFragment);
		// the home button opens the drawer, its four rows shown above the +1 button
		shadowOf(activity).clickMenuItem(android.R.id.home);
		Host.run(500);
		ListView list = (ListView) activity.findViewById(R.id.left_drawer_list);
		assertEquals(4, list.getChildCount());
		// The fourth row's bottom must lie within the list's height, so the row is fully visible
		// and not pushed off by what sits below the list.
		assertTrue(list.getChildAt(3).getBottom() <= list.getHeight());
		assertTrue(list.getChildAt(3).getHeight() > 0);
	}

	@Test
	public void aFailedAdLoadHidesTheBannerAndLetsTheInterstitialBeAskedAgain() {
		ActivityController<HomeTelec> controller = launch();
		HomeTelec activity = controller.get();
		LinearLayout banner = (LinearLayout) activity.findViewById(R.id.pubLayout);
		AdView adView = (AdView) banner.getChildAt(0);
		// what the ads client reports when no ad server answers (it does so after some seconds here)
		adView.getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
		assertEquals(View.GONE, banner.getVisibility());
		assertEquals(0, banner.getChildCount());
		// Reads the private field by name. It is read again at the end to compare object identity.
		InterstitialAd interstitial = ReflectionHelpers.getField(activity, "interstitial");
		interstitial.getAdListener().onAdFailedToLoad(AdRequest.ERROR_CODE_NETWORK_ERROR);
		// back from the background, a new interstitial is asked for
		controller.pause().stop();
		controller.restart().start().resume();
		// A different object in the field shows that a new interstitial was created on return.
		assertNotSame(interstitial, ReflectionHelpers.getField(activity, "interstitial"));
	}

	@Test
	public void eachDrawerEntryShowsItsScreenAndTitle() {
		HomeTelec activity = open();
		tapDrawer(activity, 1);
		assertTrue(shown(activity) instanceof ReglageFragment);
		assertEquals("Réglages", activity.getSupportActionBar().getTitle());
		tapDrawer(activity, 2);
		assertTrue(shown(activity) instanceof SuggestionFragment);
		assertEquals("Suggestion", activity.getSupportActionBar().getTitle());
		tapDrawer(activity, 3);
		assertTrue(shown(activity) instanceof PartageActivity);
		assertEquals("Partager", activity.getSupportActionBar().getTitle());
		// Row 3 also starts a chooser whose EXTRA_INTENT carries the share intent checked below.
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.dalvaren.view"));
		tapDrawer(activity, 0);
		assertTrue(shown(activity) instanceof TeleComFragment);
	}
}
