/*
 * Finds a way to drive a TV, either the phone's infrared emitter or a Samsung TV found on the
 * network by UPnP, and keeps the result as a SamsungMapping cached under
 * "samsung-connect"/"mapping". Progress is reported to the app through broadcasts whose actions
 * are the string constants below. getInstance keeps one shared instance and loads the cached
 * mapping on the first call. scanCompatibleBox picks a path from the preferences: infrared, a
 * manual IP, a recheck of the cached mapping, or a UPnP search that a 5 second timer in stopScan
 * ends. scanningRunning is shared by the tasks, the handler and the listener so that a second scan
 * is not started while one runs.
 */
package com.dalvaren.manager;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.hardware.ConsumerIrManager;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.SparseArray;

import com.dalvaren.fragment.ReglageFragment;
import com.dalvaren.utils.Utils;
import com.ldf.lamosel.manager.CacheManager;

import java.lang.reflect.Method;

import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.Device;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.registry.DefaultRegistryListener;
import org.teleal.cling.registry.Registry;

public class TeleCommandeManager
{

	public static final String TELECOMMANDE_FOUND = "teleComFound";
	public static final String TELECOMMANDE_NOT_FOUND = "teleComNotFound";
	public static final String TELECOMMANDE_SEARCH = "teleSearch";
	public static final String WIFI_KO = "wifiKo";
	public static final String WIFI_OK = "wifiOk";
	public static final String WIFI_LOADING = "wifiLoading";

	private static TeleCommandeMapping savedMap;
	public static TeleCommandeMapping getSavedMap() {
		return savedMap;
	}
	public static void setSavedMap(TeleCommandeMapping map) {
		savedMap = map;
	}

	private static Context context;
	private static TeleCommandeManager instance;

	public static TeleCommandeManager getInstance(Context mcontext) {
		// The static context is replaced on every call, so later broadcasts and preference reads
		// use the most recent caller's context.
		context = mcontext;
		if (instance == null) {
			instance = new TeleCommandeManager();
			savedMap = getSavedMap(context);
		}
		return instance;
	}

	private static TeleCommandeMapping getSavedMap(Context ctx) {
		// A missing cache entry gives null, which becomes a default SamsungMapping, so savedMap is
		// never null after getInstance.
		SamsungMapping savedMap = (SamsungMapping) CacheManager.loadCacheObject("samsung-connect", "mapping");
		if (savedMap == null) {
			savedMap = new SamsungMapping();
		}
		return savedMap;
	}

	public void saveMap(){
    	CacheManager.createCacheObject(savedMap, "samsung-connect", "mapping");
    }

	private ConsumerIrManager mCIR;
	private Object irdaService;
	private Method irWrite;
	private SparseArray<String> irData;


	public ConsumerIrManager getmCIR(){
		return mCIR;
	}

	public void addPrefs(String cat, String name, String value) {
		SharedPreferences settings = context.getSharedPreferences(cat, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		editor.putString(name, ""+value);
		editor.commit();
	}

	public String getPrefs(String cat, String name) {
		String result = "";
		try {
			SharedPreferences settings = context.getSharedPreferences(cat, Context.MODE_PRIVATE);
			// A missing key reads as "1", so callers treat "1" and "" (left only when a
			// NullPointerException is caught) as "no value stored".
			result  = settings.getString(name, "1");
		} catch(NullPointerException npe) {}
		return result;
	}


	/**
	 * Runs the same probe as irInit but saves nothing and sends no broadcast; any exception from
	 * the probe means false.
	 */
	public boolean isIrCompatible(){
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				irInit4KitKat();
			}else{
				irInit4JellyBean();
			}
			return true;
		} catch(Exception e) {
			return false;
		}
	}

	private GetFavBoxTask getFavBoxTask;

	public synchronized void scanCompatibleBox(){

        // The search broadcast goes out before any decision, so listeners see it on every path,
        // including the ones that then do nothing.
        context.sendBroadcast(new Intent(TELECOMMANDE_SEARCH));
		String connection = getPrefs(ReglageFragment.PREF_NAME, "connection");
		// With && binding tighter than ||, irInit() runs only when the stored connection is "1",
		// "" or "ir". For example, "wifi" enters the block without probing infrared, while "ir"
		// probes infrared and enters only if that probe fails.
		if (!"1".equals(connection) && !"".equals(connection) && !"ir".equals(connection) || !irInit()) {

            if ("ir".equals(connection)) {

            } else if(isScanning()) {

            } else {
                if (!Utils.isWifiActivated(context)) {
                    final WifiManager mainWifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

                    // When Wi-Fi is off, it is turned on and the scan stops here, after
                    // WIFI_LOADING; a later call is needed to scan.
                    mainWifi.setWifiEnabled(true);
                    context.sendBroadcast(new Intent(WIFI_LOADING));
                } else {
                    if (getFavBoxTask != null) {
                        // A cancelled AsyncTask does not get onPostExecute, so the flag is cleared
                        // here, and only when the cancel succeeded.
                        if (getFavBoxTask.cancel(true)) {
                            scanningRunning = false;
                        }
                    }
                    String knowIP = getPrefs(ReglageFragment.PREF_NAME, "ip");
                    String wifi = getPrefs(ReglageFragment.PREF_NAME, "wifi");

                    // si l'ip est connu et en manu alors faire sans la detection upnp
                    if (!"1".equals(knowIP) && !"".equals(knowIP) && "Manu".equals(wifi)) {
                        // The mapping is trusted as given: no network check is made before it is
                        // saved and reported as found.
                        SamsungMapping sammap = new SamsungMapping("Samsung", knowIP);
                        sammap.setIRMode(false, context);

                        setSavedMap(sammap);
                        saveMap();

						context.sendBroadcast(new Intent(TELECOMMANDE_FOUND));
                    }else{
						getFavBoxTask = new GetFavBoxTask();
						Utils.execute(getFavBoxTask);
                    }

                }

            }
		}

    }

	/**
	 * On success, a default mapping in infrared mode replaces the saved one, is persisted and
	 * reported. Any exception from the probe or these steps gives false and a KO event instead.
	 */
	public boolean irInit(){
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				irInit4KitKat();
			}else{
				irInit4JellyBean();
			}

			SamsungMapping sammap = new SamsungMapping();
            sammap.setIRMode(true, context);

            setSavedMap(sammap);
            saveMap();

            context.sendBroadcast(new Intent(TELECOMMANDE_FOUND));
            Tracking.trackEvent(context, "Detection", "Detection IR OK", "irInit ok", "Ir");
            return true;
		} catch(Exception e) {
            Tracking.trackEvent(context, "Detection", "Detection IR KO", "irInit ko"+e.getMessage());
            return false;
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void irInit4KitKat() throws Exception{
		mCIR = (ConsumerIrManager) context.getSystemService(Context.CONSUMER_IR_SERVICE);
        // A device with the service but no emitter is reported as a failure, as if the service
        // were absent.
        if (!mCIR.hasIrEmitter()) {
        	throw new Exception("irInit4KitKat");
        }
	}

    public void irInit4JellyBean() throws Exception{
    	// The older "irda" service is reached by reflection through its write_irsend(String)
    	// method; if that method is absent, getMethod throws and the caller catches it.
    	irdaService = context.getSystemService("irda");
		if (irdaService == null){
			throw new Exception("irInit4JellyBean");
		}

		Class<?> irdaSS = irdaService.getClass();
		irWrite = irdaSS.getMethod("write_irsend", new Class[]{String.class});

		if (irWrite == null){
			throw new Exception("irInit4JellyBean");
		}
    }

    public Method getIrWrite(){
    	return irWrite;
    }
    public Object getIrdaService(){
    	return irdaService;
    }

	/**
	 * Set by GetFavBoxTask and FindBoxThreadTask; cleared when a task ends, a TV is matched or the
	 * timeout fires.
	 */
	private boolean scanningRunning = false;
	public boolean isScanning() {
		return scanningRunning;
	}



	/**
	 * Rechecks in the background that the cached mapping still answers. If it does, FOUND is sent
	 * at once; otherwise a UPnP search starts on a new thread, which sets the flag again.
	 */
	private class GetFavBoxTask extends AsyncTask<Object, Object, Boolean> {
        @Override
        protected void onPreExecute() {
			scanningRunning = true;
        	super.onPreExecute();
        }


        @Override
        protected Boolean doInBackground(final Object... params) {
        	return savedMap.isDetected(context);
        }
        @Override
		public void onPostExecute(final Boolean result) {
			scanningRunning = false;
			if (!result) {
          		Thread t = new Thread(new FindBoxThreadTask());
          		t.start();
			}else{
				context.sendBroadcast(new Intent(TELECOMMANDE_FOUND));
			}
		}
    }

		/**
		 * Gives the final verdict after a search ends without a match, based on whether the cached
		 * mapping is reachable.
		 */
		private class TestDetect extends AsyncTask<Object, Object, Boolean> {


			@Override
			protected Boolean doInBackground(final Object... object) {
				return savedMap.isDetected(context);
			}

			@Override
			public void onPostExecute(final Boolean result) {
				if (!result) {
					context.sendBroadcast(new Intent(TELECOMMANDE_NOT_FOUND));
				} else {
					context.sendBroadcast(new Intent(TELECOMMANDE_FOUND));
				}
			}
		}

	/**
	 * Device discovery and additions all go to recupMappingFromService; removals and failures are
	 * ignored.
	 */
	protected class BrowseRegistryListener extends DefaultRegistryListener {

		@Override
		public synchronized void remoteDeviceDiscoveryStarted(Registry registry,RemoteDevice device) {
			deviceAdded(device);
		}

		@Override
		public synchronized void remoteDeviceDiscoveryFailed(Registry registry,final RemoteDevice device,final Exception ex) {
		}

		@Override
		public synchronized void remoteDeviceAdded(Registry registry, RemoteDevice device) {
			deviceAdded(device);
		}

		@Override
		public synchronized void remoteDeviceRemoved(Registry registry, final RemoteDevice device) {

		}

		@Override
		public synchronized void localDeviceAdded(Registry registry, LocalDevice device) {
			deviceAdded(device);
		}

		@Override
		public synchronized void localDeviceRemoved(Registry registry, LocalDevice device) {

		}

		public void deviceAdded(final Device device) {
			recupMappingFromService(device);
		}
	}

	private AndroidUpnpService upnpService;
	private BrowseRegistryListener registryListener = new BrowseRegistryListener();
	private ServiceConnection serviceConnection = new ServiceConnection() {

		public synchronized void onServiceConnected(ComponentName className,
				IBinder service) {
			upnpService = (AndroidUpnpService) service;

			// Devices already in the registry are checked before the listener is added, so ones
			// found earlier are not missed; search() then asks for new ones.
			for (Device d : upnpService.getRegistry().getDevices()) {
				recupMappingFromService(d);
			}

			upnpService.getRegistry().addListener(registryListener);
			upnpService.getControlPoint().search();
		}

		public synchronized void onServiceDisconnected(ComponentName className) {
			if (upnpService != null) {
				// The timeout message is sent now instead of waiting, so the scan ends as soon as
				// the service goes away.
				upnpService = null;
				stopScan.sendEmptyMessage(0);
			}
		}
	};

	private synchronized void recupMappingFromService(Device device){
		// A null upnpService means the service is unbound, so late callbacks after a match or
		// timeout do nothing.
		if (null == upnpService || null == device) {
			return ;
		}
		try{
			String deviceBuffer = "Manufacturer : "+device.getDetails().getManufacturerDetails().getManufacturer().toLowerCase();
			deviceBuffer += " ::: Model : "+device.getDetails().getModelDetails().getModelDescription().toLowerCase();

			// Both checks ignore case: the manufacturer "Samsung Electronics" with the model
			// description "Samsung TV DMR" matches. Any exception from missing details is printed
			// and the device is skipped.
			if(device.getDetails().getManufacturerDetails().getManufacturer().toLowerCase().contains("samsung") && (device.getDetails().getModelDetails().getModelDescription().toLowerCase().contains("tv"))) {

				scanningRunning = false;
				context.getApplicationContext().unbindService(serviceConnection);
				// The pending timeout is removed so that TestDetect cannot later report NOT_FOUND
				// after this match.
				stopScan.removeMessages(0);

				String name  = device.getDetails().getFriendlyName();
				// The IP is the host of the device descriptor URL.
				String ip = ((RemoteDeviceIdentity) device.getIdentity()).getDescriptorURL().getHost();

				SamsungMapping sammap = new SamsungMapping(name, ip);
				sammap.setIRMode(false, context);

				setSavedMap(sammap);
				saveMap();

				context.sendBroadcast(new Intent(TELECOMMANDE_FOUND));

				Tracking.trackEvent(context, "Detection", "Detection WIFI OK", deviceBuffer, "WIFI");
			}else{
				Tracking.trackEvent(context, "Detection", "Detection WIFI KO", deviceBuffer, "NOTHING");
			}
		}catch( Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The Handler is bound to the Looper of the thread that creates the manager, so this runs
	 * there. Because dispatchMessage is overridden, any message ends the scan: it clears the flag,
	 * reports through TestDetect and unbinds, printing the error if the service is already
	 * unbound.
	 */
	private Handler stopScan = new Handler() {
		public void dispatchMessage(Message msg) {
			scanningRunning = false;

	        Utils.execute(new TestDetect());

			try {
				context.getApplicationContext().unbindService(serviceConnection);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	};

	private class FindBoxThreadTask implements Runnable {
		@Override
		public void run() {
			scanningRunning = true;
			// The 5000 ms timeout is queued before binding, so the scan ends even if the service
			// never connects. The application context keeps the binding independent of the
			// caller's lifetime.
			stopScan.sendEmptyMessageDelayed(0, 5000);
			context.getApplicationContext().bindService(
					new Intent(context, BrowserUpnpService.class),
					serviceConnection, Context.BIND_AUTO_CREATE);
		}
	}

}
