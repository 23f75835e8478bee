/*
 * Stand-in for Cling 1.0 (UPnP), which no registry serves: only what this app calls. It is
 * this project's own small replacement, not Cling's code.
 */
package org.teleal.cling.android;

import android.net.wifi.WifiManager;

/** Settings of the UPnP stack on the Wi-Fi network */
public class AndroidUpnpServiceConfiguration {

	protected final WifiManager wifiManager;

	public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
		this.wifiManager = wifiManager;
	}
}
