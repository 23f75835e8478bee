/*
 * Robolectric tests of the app's version check and rating prompt. Each test writes the version
 * JSON that the local HTTP server answers with, launches HomeTelec, and reads which "Popup"
 * activity was started. The rating state sits in the "version" preferences: visit date, visit
 * count "nombre", total time "time" and the "enable" flag. visited() seeds that state directly, so
 * a test need not sit through real visits.
 */
package com.ldf.lamosel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dalvaren.AppTest;
import com.dalvaren.start.AppRunner;
import com.dalvaren.start.Host;
import com.dalvaren.view.HomeTelec;
import com.ldf.lamosel.version.VersionApplicationPopup;
import com.ldf.lamosel.voting.VotingApplication;
import com.ldf.lamosel.voting.VotingApplicationPopup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import standin.MakerServer;

/** Version check and rating prompt, against the maker's server stand-in on version.example */
@RunWith(AppRunner.class)
public class VersionVotingTest {

	/**
	 * Records every request as "METHOD path", so tests can check which requests were sent and how
	 * many.
	 */
	private MakerServer server;
	private File version;
	private Application app;

	@Before
	public void setUp() throws Exception {
		com.dalvaren.AppTest.newPhone();
		app = RuntimeEnvironment.getApplication();
		// The server reads this file again on every GET, so serve() can change the answer between
		// launches without restarting it.
		version = File.createTempFile("version", ".json");
		server = new MakerServer();
		server.versionFile = version.getPath();
		// This also opens HTTPS on 443, and tearDown stops both servers so the next test can bind
		// the ports again.
		server.start(80);
		Host.installViewerFor(app.getString(R.string.market_link));
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void serve(String json) throws Exception {
		Files.write(version.toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	/** Starts the app, lets the check answer, then lets the popups' ten seconds pass */
	private ActivityController<HomeTelec> start() {
		ActivityController<HomeTelec> controller = AppTest.launch();
		Host.run(1500);
		// Idling the main looper for ten virtual seconds runs every delayed post that falls due in
		// that window.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		return controller;
	}

	private String nextStarted() {
		Intent next;
		// Drains the queue of started activities and returns the first one whose class name
		// contains "Popup", or null once the queue is empty. The intents it skips are consumed, so
		// later reads see only newer starts.
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getClassName().contains("Popup")) {
				return next.getComponent().getClassName();
			}
		}
		return null;
	}

	private SharedPreferences votes() {
		return app.getSharedPreferences("version", 0);
	}

	/**
	 * For example, visited(8, 3, 61000) stores a date eight days back as dd/MM/yyyy, 3 visits and
	 * 61000 ms. The last test shows the prompt due at 7 days, 3 visits and 61000 ms, and not at 6
	 * days, 2 visits or 59000 ms.
	 */
	private void visited(int days, int visits, long time) {
		Calendar then = Calendar.getInstance();
		then.add(Calendar.DAY_OF_YEAR, -days);
		votes().edit().putInt("version1", 1).putString("date", new SimpleDateFormat("dd/MM/yyyy").format(then.getTime()))
				.putInt("nombre", visits).putLong("time", time).commit();
	}

	private AlertDialog popup(Class<? extends android.app.Activity> type) {
		// setup() takes the activity through create, start and resume, so its dialog is showing
		// before the latest one is read.
		Robolectric.buildActivity(type).setup();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling lets the work posted by the click, such as starting the store activity, finish
		// before the assertions run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aNewerVersionShowsTheUpdatePopupWhoseOkOpensTheStore() throws Exception {
		// versionCode 2 brings the update popup here, while versionCode 1 in the next test brings
		// none.
		serve("{\"exception\":false,\"versionCode\":2,\"marketLink\":\"\",\"alertText\":\"Nouvelle version\"}");
		start();
		assertEquals(VersionApplicationPopup.class.getName(), nextStarted());
		assertEquals("GET /telecommande-samsung/version.json", server.requests.get(0));

		click(popup(VersionApplicationPopup.class), DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(app).getNextStartedActivity();
		assertEquals(app.getString(R.string.market_link), store.getDataString());
		AlertDialog again = popup(VersionApplicationPopup.class);
		click(again, DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theSameVersionOrAnExceptionShowsNoUpdateButTheRatingWhenDue() throws Exception {
		// "exception":true suppresses the update popup even with a higher versionCode, and no
		// rating is due yet.
		serve("{\"exception\":true,\"versionCode\":9,\"marketLink\":\"\",\"alertText\":\"\"}");
		start();
		assertNull(nextStarted());
		// an incomplete answer shows nothing, not even the rating that is due
		visited(8, 3, 61000);
		serve("{\"exception\":false,\"versionCode\":2}");
		start();
		assertNull(nextStarted());
		serve("{\"exception\":false,\"versionCode\":1,\"marketLink\":\"\",\"alertText\":\"\"}");
		visited(8, 3, 61000);
		start();
		assertEquals(VotingApplicationPopup.class.getName(), nextStarted());
	}

	@Test
	public void theRatingPopupRatesLaterOrNever() throws Exception {
		visited(8, 3, 61000);
		assertTrue(VotingApplication.getInstance().checkPopupVoting(app));
		// the popup restored in a new process, where no check ran, opens the store too
		ReflectionHelpers.setStaticField(VotingApplication.class, "instance", null);
		click(popup(VotingApplicationPopup.class), DialogInterface.BUTTON_POSITIVE);
		assertEquals(app.getString(R.string.market_link), shadowOf(app).getNextStartedActivity().getDataString());
		// Rating turns "enable" off, and checkPopupVoting then returns false even though the
		// counters are still due.
		assertFalse(votes().getBoolean("enable", true));
		assertFalse(VotingApplication.getInstance().checkPopupVoting(app));

		// "Later" turns the prompt, which the rating above turned off, on again
		visited(8, 3, 61000);
		click(popup(VotingApplicationPopup.class), DialogInterface.BUTTON_NEUTRAL);
		// "Later" resets the count and the time to 0 and sets the date to today, so the prompt
		// waits for a full new period.
		assertEquals(0, votes().getInt("nombre", -1));
		assertEquals(0, votes().getLong("time", -1));
		assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), votes().getString("date", ""));
		assertTrue(votes().getBoolean("enable", false));

		visited(8, 3, 61000);
		// "Never" turns the prompt off and opens nothing.
		click(popup(VotingApplicationPopup.class), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(votes().getBoolean("enable", true));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void backFromTheBackgroundTheVersionIsCheckedAgainAndTheChronoRestarts() throws Exception {
		serve("{\"exception\":false,\"versionCode\":1,\"marketLink\":\"\",\"alertText\":\"\"}");
		ActivityController<HomeTelec> controller = start();
		assertEquals(1, server.requests.size());
		controller.pause().stop();
		// the visit's time was added: the chrono waits for the return
		assertNull(ReflectionHelpers.getField(VotingApplication.getInstance(), "startChronoTime"));
		controller.restart().start().resume();
		Host.run(1500);
		// Only the return to the foreground could have made the second request, because the server
		// was not restarted.
		assertEquals(2, server.requests.size());
		assertNotNull(ReflectionHelpers.getField(VotingApplication.getInstance(), "startChronoTime"));
	}

	@Test
	public void visitsCountOverTenSecondsAndThePromptWaitsForItsDaysVisitsAndTime() {
		VotingApplication voting = VotingApplication.getInstance();
		visited(0, 0, 0);
		// The 9-second visit leaves "nombre" unchanged, while the 12-second one raises it to 1.
		for (long seconds : new long[] { 9, 12 }) {
			voting.startChrono(app);
			Calendar start = Calendar.getInstance();
			start.add(Calendar.SECOND, (int) -seconds);
			// Moving startChronoTime back by the given seconds lets stopChrono measure that length
			// without a real wait.
			ReflectionHelpers.setField(voting, "startChronoTime", start);
			voting.stopChrono(app);
		}
		assertEquals(1, votes().getInt("nombre", 0));
		assertTrue(votes().getLong("time", 0) >= 12000);

		visited(6, 3, 61000);
		assertFalse(voting.checkPopupVoting(app));
		visited(7, 3, 61000);
		assertTrue(voting.checkPopupVoting(app));
		visited(7, 2, 61000);
		assertFalse(voting.checkPopupVoting(app));
		visited(7, 3, 59000);
		assertFalse(voting.checkPopupVoting(app));
	}
}
