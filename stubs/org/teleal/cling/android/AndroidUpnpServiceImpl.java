/*
 * Stand-in for Cling 1.0 (UPnP), which no registry serves: only what this app calls. It is
 * this project's own small replacement, not Cling's code.
 */
package org.teleal.cling.android;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;

import org.teleal.cling.controlpoint.ControlPoint;
import org.teleal.cling.registry.Registry;

/**
 * The UPnP service: its binder is the AndroidUpnpService, with the registry of the devices found
 * and the control point that searches for them.
 */
public class AndroidUpnpServiceImpl extends Service {

	protected AndroidUpnpServiceConfiguration configuration;
	protected Registry registry;
	protected ControlPoint controlPoint;
	protected final IBinder binder = new LocalBinder();

	@Override
	public void onCreate() {
		super.onCreate();
		configuration = createConfiguration((WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE));
		registry = new Registry();
		controlPoint = new ControlPoint(registry);
	}

	protected AndroidUpnpServiceConfiguration createConfiguration(WifiManager wifiManager) {
		return new AndroidUpnpServiceConfiguration(wifiManager);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onDestroy() {
		controlPoint.shutdown();
		super.onDestroy();
	}

	protected class LocalBinder extends Binder implements AndroidUpnpService {

		public Registry getRegistry() {
			return registry;
		}

		public ControlPoint getControlPoint() {
			return controlPoint;
		}
	}
}
