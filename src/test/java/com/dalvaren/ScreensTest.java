/*
 * Tests the settings, suggestion, rating and launch-notification paths of HomeTelec, each from a
 * fresh AppTest.newPhone. pref reads one key of "telec_samsung" through the manager singleton.
 * findEdit walks a view tree to reach the text field inside a dialog, and the settings test uses
 * it to type addresses and fire the field's focus-loss listener.
 */
package com.dalvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;

import com.dalvaren.fragment.ReglageFragment;
import com.dalvaren.manager.TeleCommandeManager;
import com.dalvaren.start.AppRunner;
import com.dalvaren.start.Host;
import com.dalvaren.view.HomeTelec;
import com.dalvaren.view.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.TvStandIn;

/** Settings, suggestion, rating entry and launch notification */
@RunWith(AppRunner.class)
public class ScreensTest {

	@Before
	public void setUp() {
		AppTest.newPhone();
	}

	static String pref(String name) {
		return TeleCommandeManager.getInstance(RuntimeEnvironment.getApplication()).getPrefs("telec_samsung", name);
	}

	@Test
	public void settingsStoreTheBoxesAndTheWifiModeAndAValidManualAddress() {
		HomeTelec activity = AppTest.open();
		AppTest.tapDrawer(activity, 1);
		CheckBox vibe = (CheckBox) activity.findViewById(R.id.checkBoxVibe);
		CheckBox notif = (CheckBox) activity.findViewById(R.id.checkBoxNotif);
		// Both boxes start checked, and each click stores "0" for its key.
		assertTrue(vibe.isChecked());
		assertTrue(notif.isChecked());
		vibe.performClick();
		notif.performClick();
		assertEquals("0", pref("vibe"));
		assertEquals("0", pref("notif"));
		assertEquals("Auto", pref("wifi"));
		// this phone has no IR emitter: the choice is hidden and Wi-Fi is used
		assertEquals(View.GONE, activity.findViewById(R.id.titreConnexion).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.titreConnexionWifi).getVisibility());
		assertEquals(ReglageFragment.WIFI, pref("connection"));
		EditText address = (EditText) activity.findViewById(R.id.codeValeur);
		assertEquals(View.GONE, address.getVisibility());
		activity.findViewById(R.id.radioButtonWifi2).performClick();
		assertEquals(View.VISIBLE, address.getVisibility());

		for (String typed : new String[] { "300.1.2.3", "192.168.1.20" }) {
			address.performClick();
			Host.run(200);
			AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
					.findFragmentByTag("dialog")).getDialog();
			findEdit(dialog.getWindow().getDecorView()).setText(typed);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			Host.run(300);
		}
		assertTrue(ShadowToast.showedToast("Ip 300.1.2.3 not valid !"));
		// the field losing its focus as the dialog goes
		address.performClick();
		Host.run(200);
		DialogFragment code = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog");
		EditText field = findEdit(code.getDialog().getWindow().getDecorView());
		field.getOnFocusChangeListener().onFocusChange(field, false);
		code.dismiss();
		activity.getSupportFragmentManager().executePendingTransactions();
		Host.run(200);
		assertEquals("192.168.1.20", address.getText().toString());
		assertEquals("192.168.1.20", pref("ip"));
		// A valid manual address leaves "Manu" stored under "wifi".
		assertEquals("Manu", pref("wifi"));

		// read back on the next visit
		AppTest.tapDrawer(activity, 0);
		AppTest.tapDrawer(activity, 1);
		assertFalse(((CheckBox) activity.findViewById(R.id.checkBoxVibe)).isChecked());
		assertTrue(((RadioButton) activity.findViewById(R.id.radioButtonWifi2)).isChecked());
	}

	/**
	 * Depth-first, checking each view before its children. Returns the first EditText found, or
	 * null when the tree has none, including a leaf that is not an EditText.
	 */
	static EditText findEdit(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			EditText found = findEdit(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void suggestionSendsAMailOrSaysWhatIsMissing() {
		HomeTelec activity = AppTest.open();
		AppTest.tapDrawer(activity, 2);
		shadowOf(activity).clickMenuItem(R.id.action_send);
		// Sending with empty text only shows the error toast.
		assertEquals(activity.getString(R.string.textToastTextErr), ShadowToast.getTextOfLatestToast());

		((EditText) activity.findViewById(R.id.text)).setText("  Plus de boutons  ");
		shadowOf(activity).clickMenuItem(R.id.action_send);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(activity.getString(R.string.textEmailAdress), mail.getData().getSchemeSpecificPart());
		String text = mail.getStringExtra(Intent.EXTRA_TEXT);
		// The surrounding spaces must be trimmed: the body starts with the text, then
		// textEmailFin, then the version line.
		assertTrue(text, text.startsWith("Plus de boutons" + activity.getString(R.string.textEmailFin) + "( AppVersion : 1, OsVersion : 35"));

		// With activity checking on, a start that nothing resolves fails, and the app must show
		// textEmailNoActivity.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		shadowOf(activity).clickMenuItem(R.id.action_send);
		assertEquals(activity.getString(R.string.textEmailNoActivity), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void onceATvIsFoundTheRatingEntryOpensTheStore() throws Exception {
		// No tearDown here, so the finally block stops the TV even when an assertion fails.
		TvStandIn tv = new TvStandIn("127.0.0.2").start(0, false);
		try {
			TeleCommandeManager manager = TeleCommandeManager.getInstance(RuntimeEnvironment.getApplication());
			manager.addPrefs("telec_samsung", "wifi", "Manu");
			manager.addPrefs("telec_samsung", "ip", "127.0.0.2");
			Host.installViewerFor("market://details?id=com.dalvaren.view");
			HomeTelec activity = AppTest.open();
			Host.run(300);
			// Clears earlier starts so the next one read comes from the drawer tap. With a TV
			// found, row 3 opens the store link instead of the share screen AppTest sees.
			shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
			AppTest.tapDrawer(activity, 3);
			Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, store.getAction());
			assertEquals(activity.getString(R.string.market_link), store.getDataString());
		} finally {
			tv.stop();
		}
	}

	@Test
	public void theLaunchNotificationFollowsItsSetting() {
		HomeTelec activity = AppTest.open();
		NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Opening the app posts notification 987. The last intent in its PendingIntent targets
		// HomeTelec.
		Notification launch = shadowOf(manager).getNotification(987);
		assertEquals(activity.getString(R.string.app_name), launch.extras.getCharSequence(Notification.EXTRA_TITLE));
		assertEquals(activity.getString(R.string.launchApp), launch.extras.getCharSequence(Notification.EXTRA_TEXT));
		Intent[] opens = shadowOf(launch.contentIntent).getSavedIntents();
		assertEquals(HomeTelec.class.getName(), opens[opens.length - 1].getComponent().getClassName());

		// Cleared so the null check below sees only what the second open posts once "notif" is
		// "0".
		manager.cancelAll();
		TeleCommandeManager.getInstance(activity).addPrefs(ReglageFragment.PREF_NAME, "notif", "0");
		AppTest.open();
		assertNull(shadowOf(manager).getNotification(987));
	}
}
