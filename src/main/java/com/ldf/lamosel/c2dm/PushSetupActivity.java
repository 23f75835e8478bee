/*
 * Shows the push setup screens and follows registration through UPDATE_UI broadcasts. onCreate
 * registers the receiver, which onDestroy removes. It picks the connected screen when
 * deviceRegistrationID is stored in PushPrefs, and the account choice otherwise. setScreenContent
 * is the one place screens change: it records the layout in mScreenId and in the prefs, then wires
 * that layout's buttons. Register and unregister show the connecting panel, and the status that
 * comes back by broadcast then swaps in a completion screen or shows an error.
 */
package com.ldf.lamosel.c2dm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.c2dm.C2DMessaging;
import com.ldf.lamosel.R;

/**
 * Reglage du push : propose de recevoir les notifications avec le compte PUSH_C2DM_GOOGLE_ACCOUNT,
 * inscrit l'appareil, puis suit "com.lagardere.UPDATE_UI" ; deja inscrit, il montre l'ecran
 * connecte, d'ou l'on peut se desinscrire. L'ecran montre est garde sous "savedScreenIdGCM".
 */
public class PushSetupActivity extends Activity {

	public static final String UPDATE_UI = "com.lagardere.UPDATE_UI";
	static final String SCREEN_PREF = "savedScreenIdGCM";

	private int mScreenId;

	private final BroadcastReceiver mUpdateUIReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without a status is handled as an error.
			int status = intent.getIntExtra(PushDeviceRegistrar.STATUS_EXTRA, PushDeviceRegistrar.ERROR_STATUS);
			if (status == PushDeviceRegistrar.REGISTERED_STATUS) {
				setScreenContent(R.layout.push_setup_complete);
			} else if (status == PushDeviceRegistrar.UNREGISTERED_STATUS) {
				setScreenContent(R.layout.push_unregistered_complete);
			} else {
				// An auth error has its own text. Otherwise the current screen decides: a failure
				// while on push_connected reads as a disconnect error, and on any other screen as
				// a connect error.
				showError(status == PushDeviceRegistrar.AUTH_ERROR_STATUS ? R.string.PUSH_auth_error_text
						: mScreenId == R.layout.push_connected ? R.string.PUSH_disconnect_error_text
								: R.string.PUSH_connect_error_text);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(mUpdateUIReceiver, new IntentFilter(UPDATE_UI));
		boolean registered = PushPrefs.get(this).getString("deviceRegistrationID", null) != null;
		setScreenContent(registered ? R.layout.push_connected : R.layout.push_select_account);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mUpdateUIReceiver);
		super.onDestroy();
	}

	private void setScreenContent(int screenId) {
		mScreenId = screenId;
		setContentView(screenId);
		SharedPreferences prefs = PushPrefs.get(this);
		prefs.edit().putInt(SCREEN_PREF, screenId).commit();
		View.OnClickListener close = new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		};
		if (screenId == R.layout.push_select_account) {
			final String account = getString(R.string.PUSH_C2DM_GOOGLE_ACCOUNT);
			appendToText(account);
			findViewById(R.id.exit).setOnClickListener(close);
			findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The account is saved before registering, since the connected screen later
					// shows accountName.
					PushPrefs.get(PushSetupActivity.this).edit().putString("accountName", account).commit();
					showConnecting(R.string.PUSH_connecting_text);
					C2DMessaging.register(PushSetupActivity.this, account);
				}
			});
		} else if (screenId == R.layout.push_connected) {
			// Shows an empty line when no account was saved.
			appendToText(prefs.getString("accountName", ""));
			findViewById(R.id.exit).setOnClickListener(close);
			findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showConnecting(R.string.PUSH_disconnecting_text);
					C2DMessaging.unregister(PushSetupActivity.this);
				}
			});
		} else {
			// Every other layout, including the completion screens, wires only a finish button.
			findViewById(R.id.finish).setOnClickListener(close);
		}
	}

	private void appendToText(String text) {
		TextView message = (TextView) findViewById(R.id.textView1);
		// Appends on a new line to the layout's text. setContentView has just reset that text, so
		// each screen gets one line added.
		message.setText(message.getText() + "\n" + text);
	}

	private void showConnecting(int textId) {
		((TextView) findViewById(R.id.connecting_text)).setText(textId);
		// The error console and footer are hidden while connecting; showError brings the footer
		// back and shows the console.
		findViewById(R.id.linearLayoutConnecting).setVisibility(View.VISIBLE);
		findViewById(R.id.error_console).setVisibility(View.GONE);
		findViewById(R.id.footer).setVisibility(View.GONE);
	}

	private void showError(int textId) {
		findViewById(R.id.linearLayoutConnecting).setVisibility(View.GONE);
		findViewById(R.id.footer).setVisibility(View.VISIBLE);
		TextView error = (TextView) findViewById(R.id.error_console);
		error.setText(textId);
		error.setVisibility(View.VISIBLE);
	}
}
