/*
 * Stand-in for the C2DM client library's base receiver (not served by any registry): this
 * project's own small version, written from PushReceiver's needs.
 */
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

/**
 * Service that receives the push service's intents and hands them on: a registration id to
 * onRegistered, "unregistered" to onUnregistered, an error to onError, a message to onMessage.
 */
public abstract class C2DMBaseReceiver extends IntentService {

	public static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	public C2DMBaseReceiver(String senderId) {
		super(senderId);
	}

	public abstract void onMessage(Context context, Intent intent);

	public abstract void onError(Context context, String errorId);

	public abstract void onRegistered(Context context, String registrationId) throws IOException;

	public abstract void onUnregistered(Context context);

	@Override
	protected void onHandleIntent(Intent intent) {
		Context context = getApplicationContext();
		if (REGISTRATION.equals(intent.getAction())) {
			String error = intent.getStringExtra("error");
			if (error != null) {
				onError(context, error);
			} else if (intent.getStringExtra("unregistered") != null) {
				onUnregistered(context);
			} else {
				try {
					onRegistered(context, intent.getStringExtra("registration_id"));
				} catch (IOException e) {
					Log.w("C2DM", "onRegistered: " + e);
					onError(context, e.getMessage());
				}
			}
		} else if (RECEIVE.equals(intent.getAction())) {
			onMessage(context, intent);
		}
	}
}
