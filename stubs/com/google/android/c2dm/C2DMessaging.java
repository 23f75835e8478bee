/*
 * Stand-in for Google's push service (C2DM), which can't be had here: a register request is
 * answered at once with a fresh registration id, an unregister request with "unregistered".
 * The answer goes, as the push service's would, to the app's service that handles
 * com.google.android.c2dm.intent.REGISTRATION.
 */
package com.google.android.c2dm;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;
import java.util.UUID;

public class C2DMessaging {

	public static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";
	public static final String UNREGISTER = "com.google.android.c2dm.intent.UNREGISTER";

	public static void register(Context context, String senderId) {
		Intent request = request(context, REGISTER).putExtra("sender", senderId);
		answer(context, request, new Intent(C2DMBaseReceiver.REGISTRATION)
				.putExtra("registration_id", UUID.randomUUID().toString()));
	}

	public static void unregister(Context context) {
		answer(context, request(context, UNREGISTER),
				new Intent(C2DMBaseReceiver.REGISTRATION).putExtra("unregistered", context.getPackageName()));
	}

	private static Intent request(Context context, String action) {
		return new Intent(action).putExtra("app", PendingIntent.getBroadcast(context, 0, new Intent(), 0));
	}

	/** What the push service does with a request: answers the app that it names */
	private static void answer(Context context, Intent request, Intent answer) {
		String packageName = ((PendingIntent) request.getParcelableExtra("app")).getCreatorPackage();
		answer.setPackage(packageName);
		List<ResolveInfo> services = context.getPackageManager().queryIntentServices(answer, 0);
		if (!services.isEmpty()) {
			answer.setClassName(packageName, services.get(0).serviceInfo.name);
			context.startService(answer);
		}
	}
}
