/*
 * Static helpers that read the screen size class and wifi state from a Context, start AsyncTasks
 * in parallel and convert dp to pixels.
 */
package com.dalvaren.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.TypedValue;

/**
 * Petites fonctions communes : taille d'ecran, lancement de taches, etat du wifi.
 */
public class Utils {

	private static int screenSize(Context context) {
		// Keeps only the size bits of screenLayout, so the comparisons below test exact classes:
		// an xlarge screen is not large.
		return context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
	}

	public static boolean isLarge(Context context) {
		return screenSize(context) == Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static boolean isXLarge(Context context) {
		return screenSize(context) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}

	/** Lance la tache sur le pool de threads, sans argument */
	@SuppressWarnings("unchecked")
	public static <P> void execute(AsyncTask<P, ?, ?> task) {
		// Runs on the shared thread pool rather than the serial default, passing no parameters.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static boolean isWifiActivated(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi != null && wifi.isWifiEnabled();
	}

	public static int convertDpToPixel(int dp, Context context) {
		// dp times the display density, truncated: 10 dp at density 1.5 gives 15.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}
}
