/*
 * Tests the IR remote with Host's recording emitter installed after newPhone. decode checks the
 * timing layout of one recorded pattern and unpacks its four bytes. tap clicks views by id with
 * 100 ms between clicks. One test checks immediate detection, the 38000 carrier and the third byte
 * for each key. The other checks that the IR set chosen in the settings changes the first byte of
 * the next send.
 */
package com.dalvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.dalvaren.fragment.ReglageFragment;
import com.dalvaren.manager.TeleCommandeManager;
import com.dalvaren.start.AppRunner;
import com.dalvaren.start.Host;
import com.dalvaren.view.HomeTelec;
import com.dalvaren.view.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The IR remote, on a phone whose emitter records what it sends */
@RunWith(AppRunner.class)
public class RemoteIrTest {

	@Before
	public void setUp() {
		// Resets the manager and hides the IR service. Each test then installs its own emitter,
		// which makes the service available again.
		AppTest.newPhone();
	}

	/** Reads a Samsung32 frame back: device, device, command, inverted command */
	static int[] decode(int[] pattern) {
		assertEquals(67, pattern.length);
		assertEquals(4500, pattern[0]);
		assertEquals(4500, pattern[1]);
		assertEquals(560, pattern[66]);
		int[] bytes = new int[4];
		for (int bit = 0; bit < 32; bit++) {
			assertEquals(560, pattern[2 + 2 * bit]);
			int space = pattern[3 + 2 * bit];
			assertTrue(space == 560 || space == 1690);
			bytes[bit / 8] |= (space == 1690 ? 1 : 0) << (bit % 8);
		}
		assertEquals(bytes[0], bytes[1]);
		assertEquals(0xFF, bytes[2] ^ bytes[3]);
		return bytes;
	}

	/**
	 * Waits 100 ms after each click, so any send it triggers is recorded before the next tap.
	 */
	static void tap(HomeTelec activity, int... ids) {
		for (int id : ids) {
			activity.findViewById(id).performClick();
			Host.run(100);
		}
	}

	@Test
	public void aPhoneWithAnEmitterFindsTheTvAtOnceAndSendsEachKeysPattern() {
		Host.IrEmitter emitter = Host.installIrEmitter();
		HomeTelec activity = AppTest.open();
		Host.run(100);
		assertEquals(activity.getString(R.string.tvdetecte), activity.getSupportActionBar().getSubtitle());
		tap(activity, R.id.samsung_power, R.id.samsung_volumePlus, R.id.samsung_arrowOk, R.id.samsung_bButton,
				R.id.samsung_smart, R.id.samsung_reward);
		// The expected third byte for each tapped key, in tap order. Each tap must record exactly
		// one send.
		int[] codes = { 2, 7, 104, 22, 79, 72 };
		assertEquals(codes.length, emitter.sent.size());
		for (int i = 0; i < codes.length; i++) {
			assertEquals(38000, (int) emitter.carriers.get(i));
			int[] frame = decode(emitter.sent.get(i));
			// With no IR set chosen, every frame's first byte is 0x07.
			assertEquals(0x07, frame[0]);
			assertEquals(codes[i], frame[2]);
		}
	}

	@Test
	public void theChosenIrSetIsWhatTheNextDetectionSends() {
		Host.IrEmitter emitter = Host.installIrEmitter();
		HomeTelec activity = AppTest.open();
		AppTest.tapDrawer(activity, 1);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.titreConnexion).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.titreConnexionIR).getVisibility());
		activity.findViewById(R.id.radioButtonWifi).performClick();
		assertEquals(View.GONE, activity.findViewById(R.id.titreConnexionIR).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.titreConnexionWifi).getVisibility());
		// Choosing Wi-Fi hides the IR block and stores ReglageFragment.WIFI under "connection".
		assertEquals(ReglageFragment.WIFI, TeleCommandeManager.getInstance(activity).getPrefs("telec_samsung", "connection"));
		activity.findViewById(R.id.radioButtonIr).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.titreConnexionIR).getVisibility());
		activity.findViewById(R.id.radioButtonIr2).performClick();
		// radioButtonIr2 stores "samsung2" under "ir". The next power press then starts with 0x0B,
		// and radioButtonIr3 later gives 0x05.
		assertEquals("samsung2", TeleCommandeManager.getInstance(activity).getPrefs("telec_samsung", "ir"));
		AppTest.tapDrawer(activity, 0);
		tap(activity, R.id.samsung_power);
		// Index 0 works because nothing was sent earlier in this test, and index 1 below holds the
		// second power press.
		assertEquals(0x0B, decode(emitter.sent.get(0))[0]);
		AppTest.tapDrawer(activity, 1);
		activity.findViewById(R.id.radioButtonIr3).performClick();
		AppTest.tapDrawer(activity, 0);
		tap(activity, R.id.samsung_power);
		assertEquals(0x05, decode(emitter.sent.get(1))[0]);
	}
}
