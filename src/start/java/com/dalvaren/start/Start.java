/*
 * Runs HomeTelec under Robolectric as a standalone program. main hands Start to JUnitCore, and its
 * single test prepares the host through Host, sets up the activity, lets main-looper time pass,
 * then replays the taps named in start.clicks. After startup and after each tap, print reports the
 * action-bar title and subtitle, the drawer entries, the shown fragment, any dialog still showing,
 * started activities and notifications. At the end save renders the decor view to
 * target/start.png. Host.run provides both the real-time wait and the looper idling, so each
 * report shows what came due in that time.
 */
package com.dalvaren.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvaren.view.HomeTelec;
import com.dalvaren.view.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app as a user would: HomeTelec under Robolectric, with the host's part done
 * (Host), lets it run, then prints what the screen shows and saves a picture of it.
 * Options (system properties): start.seconds (time to run, 8), start.ir=true (the phone has an
 * IR emitter), start.clicks=id,id (views to tap in turn, by id name, "drawer:N" for an entry).
 */
@RunWith(AppRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
		run(Start.class);
	}

	/** Runs the class's one test under Robolectric, outside any test runner, then exits */
	public static void run(Class<?> program) {
		// The first failure prints its trace and ends the process with status 1, so at most one
		// trace is printed. A run with no failures never enters the loop and exits with status 0.
		for (Failure failure : new JUnitCore().run(program).getFailures()) {
			System.err.println(failure.getTrace());
			System.exit(1);
		}
		System.exit(0);
	}

	@Test
	public void start() throws Exception {
		Host.bindUpnpService();
		Host.installViewerFor("market://details?id=com.dalvaren.view");
		// Boolean.getBoolean is true only when the property equals "true", ignoring case.
		// Otherwise the emitter stays null, and the IR report after each tap is skipped.
		Host.IrEmitter emitter = Boolean.getBoolean("start.ir") ? Host.installIrEmitter() : null;
		HomeTelec activity = Robolectric.buildActivity(HomeTelec.class).setup().get();
		// start.seconds is read as a long and defaults to 8. For example, -Dstart.seconds=3 gives
		// Host.run(3000).
		Host.run(Long.getLong("start.seconds", 8) * 1000);
		print(activity, "started");
		// With the default "", split returns a single empty string, and the isEmpty check skips
		// it. The same check skips the empty item in a value like "a,,b".
		for (String click : System.getProperty("start.clicks", "").split(",")) {
			if (click.isEmpty()) {
				continue;
			}
			if (click.startsWith("drawer:")) {
				ListView list = (ListView) activity.findViewById(R.id.left_drawer_list);
				// "drawer:" is 7 characters long, so "drawer:2" yields 2. A non-numeric rest
				// throws NumberFormatException and fails the run.
				int position = Integer.parseInt(click.substring(7));
				// The value serves as both position and id, and getChildAt looks among the rows
				// the list has laid out.
				list.performItemClick(list.getChildAt(position), position, position);
			} else {
				// The click names an id resource looked up at run time. A name that matches no
				// view leaves null here, and the run fails.
				activity.findViewById(activity.getResources().getIdentifier(click, "id", activity.getPackageName()))
						.performClick();
			}
			// Gives each tap 1500 ms of real time, with the looper idling, before the state is
			// printed.
			Host.run(1500);
			print(activity, "after tapping " + click);
			// Only the last recorded pattern is reported, so a tap that sends several shows one
			// line. Since the lists are never cleared, a tap that sends nothing repeats the
			// previous send's line.
			if (emitter != null && !emitter.sent.isEmpty()) {
				System.out.println("IR sent: " + emitter.carriers.get(emitter.carriers.size() - 1) + " Hz, "
						+ emitter.sent.get(emitter.sent.size() - 1).length + " durations");
			}
		}
		// FileOutputStream does not create the target directory, so it must already exist.
		save(activity.getWindow().getDecorView(), new File("target/start.png"));
	}

	/**
	 * getNextStartedActivity removes each intent it returns, so every started activity is printed
	 * once across all calls. Notifications are listed in full on every call.
	 */
	static void print(HomeTelec activity, String when) {
		System.out.println("== HomeTelec, " + when);
		System.out.println("Title:    " + activity.getSupportActionBar().getTitle());
		System.out.println("Subtitle: " + activity.getSupportActionBar().getSubtitle());
		ListView drawer = (ListView) activity.findViewById(R.id.left_drawer_list);
		StringBuilder entries = new StringBuilder();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			// Joins the adapter's items with " | ": items A, B, C print as "A | B | C".
			entries.append(i == 0 ? "" : " | ").append(drawer.getAdapter().getItem(i));
		}
		System.out.println("Drawer:   " + entries);
		Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		System.out.println("Screen:   " + (shown == null ? "none" : shown.getClass().getSimpleName()));
		// The latest dialog may already be dismissed, hence the isShowing check. Without a
		// standard message view, the dialog's own toString is printed.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			TextView message = (TextView) dialog.findViewById(android.R.id.message);
			System.out.println("Dialog:   " + (message == null ? dialog : message.getText()));
		}
		Intent started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
			System.out.println("Started:  " + started);
		}
		NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(notifications).getAllNotifications()) {
			System.out.println("Notified: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " - "
					+ n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
	}

	static void save(View view, File file) throws Exception {
		// Measures with exact specs, then lays out at the same 480×800 pixel size as the bitmap,
		// so drawing fills it exactly whatever the window size.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// PNG is lossless, so the quality value 100 has no effect. try-with-resources closes the
		// file even if compress throws.
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture:  " + file);
	}
}
