package com.dalvaren.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.hardware.IConsumerIrService;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dalvaren.manager.BrowserUpnpService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowServiceManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The part Android and the phone play for the app under Robolectric: binding the UPnP service,
 * an app that opens store links, an IR emitter, and time passing on the main looper.
 */
public class Host {

	/** bindService hands the app the real BrowserUpnpService's binder, as Android would */
	public static BrowserUpnpService bindUpnpService() {
		Application app = RuntimeEnvironment.getApplication();
		// Called before the activity is built, so the app's bindService in onCreate receives this
		// binder under this component name.
		BrowserUpnpService service = Robolectric.setupService(BrowserUpnpService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BrowserUpnpService.class),
				service.onBind(new Intent(app, BrowserUpnpService.class)));
		return service;
	}

	/** An installed app that opens links of this scheme (the store for "market") */
	public static void installViewerFor(String uri) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		// Any handler will do: this only lets the package manager resolve this exact view intent.
		info.activityInfo.packageName = "com.android.vending";
		info.activityInfo.name = "com.android.vending.AssetBrowserActivity";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(view, info);
	}

	/** The phone's IR emitter: records each pattern it is asked to send */
	public static class IrEmitter extends IConsumerIrService.Stub {
		/**
		 * Kept in step with carriers: entry i of each list comes from the same transmit call.
		 */
		public final List<int[]> sent = new ArrayList<int[]>();
		public final List<Integer> carriers = new ArrayList<Integer>();

		public boolean hasIrEmitter() {
			return true;
		}

		public void transmit(String packageName, int carrierFrequency, int[] pattern) {
			carriers.add(carrierFrequency);
			sent.add(pattern);
		}

		public int[] getCarrierFrequencies() {
			return new int[] { 30000, 60000 };
		}
	}

	public static IrEmitter installIrEmitter() {
		IrEmitter emitter = new IrEmitter();
		// Both steps are needed. AppTest.newPhone turns availability off, so call this after it.
		ShadowServiceManager.addBinderService(Context.CONSUMER_IR_SERVICE, IConsumerIrService.class, emitter);
		ShadowServiceManager.setServiceAvailability(Context.CONSUMER_IR_SERVICE, true);
		return emitter;
	}

	/** For push: the phone's IMEI, readable by the app, and the caller's push receiver declared */
	public static void declarePushReceiver(Class<? extends Service> receiver) {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		ComponentName component = new ComponentName(app, receiver);
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
		shadowOf(app.getPackageManager()).addIntentFilterForService(component,
				new IntentFilter("com.google.android.c2dm.intent.REGISTRATION"));
	}

	/** Android's part for the services the app started: runs each one, as the system would */
	public static void runStartedServices(Class<? extends Service> service) {
		Intent started;
		// Drains the queue, and each started intent gets a fresh service instance with startId 1.
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Robolectric.buildService(service, started).create().startCommand(0, 1);
		}
		// Gives the started services time to post their results.
		run(1500);
	}

	/** Lets real time pass while the main looper runs what falls due */
	public static void run(long millis) {
		// Example: run(1500) makes about 30 steps of 50 ms.
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// The looper clock moves in step with the real sleep, so delayed posts and real
			// background threads both advance.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				// Interrupted: returns at once, skipping the final idle.
				return;
			}
		}
		// Runs whatever fell due at the very end.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
