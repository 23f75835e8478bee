/*
 * Answers every broadcast it receives with WIFI_OK if the active network is Wi-Fi, and WIFI_KO
 * otherwise, including when there is no active network.
 */
package com.dalvaren.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class WifiReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	    ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = conMan.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
	        context.sendBroadcast(new Intent(TeleCommandeManager.WIFI_OK));
	    } else {
	        context.sendBroadcast(new Intent(TeleCommandeManager.WIFI_KO));
	    }
	}
}
