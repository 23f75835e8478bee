/*
 * Gives the Cling Android UPnP service a configuration built from the Wi-Fi manager, through an
 * empty anonymous subclass that overrides nothing and keeps every default.
 */
package com.dalvaren.manager;

import android.net.wifi.WifiManager;

import org.teleal.cling.android.AndroidUpnpServiceConfiguration;
import org.teleal.cling.android.AndroidUpnpServiceImpl;

public class BrowserUpnpService extends AndroidUpnpServiceImpl {

    @Override
        protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
            return new AndroidUpnpServiceConfiguration(wifiManager){
            	
            };
        }
}
