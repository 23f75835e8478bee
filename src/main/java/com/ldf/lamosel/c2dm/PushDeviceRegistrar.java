/*
 * Registers and unregisters the device's push token with a remote server by HTTP GET, each on its
 * own background thread, and reports the outcome by broadcasting the UPDATE_UI intent with a
 * status code under STATUS_EXTRA. Both paths go through makeRequest, which fills the URL template
 * with device id, token, bundle id and locale, and throws unless the JSON body has status 0. A
 * successful registration stores the token under "deviceRegistrationID" in PushPrefs;
 * unregistering removes it and "accountName" whatever the server answered.
 */
package com.ldf.lamosel.c2dm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.ldf.lamosel.R;

import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.URLEncoder;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;

public class PushDeviceRegistrar {

    /**
     * Indique token valide/a jour
     */
    public static final int REGISTERED_STATUS = 1;

    /**
     * Indique token non a jour
     */
    public static final int AUTH_ERROR_STATUS = 2;

    /**
     * Indique token unregistered
     */
    public static final int UNREGISTERED_STATUS = 3;

    /**
     * Indique une erreur
     */
    public static final int ERROR_STATUS = 4;

    /**
     * Cle du status dans l'intent de mise a jour de l'UI
     */
    public static final String STATUS_EXTRA = "Status";

    private static final String TAG = "DeviceRegistrar";

    /**
     * The words BundleId, DeviceUniqueId, DeviceToken and Lang are replaced in makeRequest; the
     * trailing "?" lets the query string be appended directly.
     */
    static final String REGISTER_PATH = "https://push.example/apns/read-android-token/BundleId/DeviceUniqueId/DeviceToken/Lang/N?";
    /**
     * Has no Lang segment, so the locale replacement leaves this template unchanged.
     */
    static final String UNREGISTER_PATH = "https://push.example/apns/read-android-token/BundleId/DeviceUniqueId/DeviceToken/D?";

    /**
     * Enregistre le device sur le serveur
     */
    public static void registerWithServer(final Context context, final String deviceRegistrationID) {
        // makeRequest does blocking network I/O, so it runs on a new thread; the caller returns at
        // once and learns the result only through the broadcast.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent updateUIIntent = new Intent("com.lagardere.UPDATE_UI");
            	
                try {
                	
                    // makeRequest has already thrown unless the JSON status is 0, so these
                    // branches only see such responses: 200 means registered, 400 an auth error,
                    // anything else a generic error.
                    HttpResponse res = makeRequest(context, deviceRegistrationID, REGISTER_PATH);
                    // handle the response
                    if (res.getStatusLine().getStatusCode() == 200) {
                        
                    	// PushReceiver.onUnregistered later reads this key back to unregister the
                    	// same token.
                    	SharedPreferences settings = PushPrefs.get(context);
                    	SharedPreferences.Editor editor = settings.edit();
                    	editor.putString("deviceRegistrationID", deviceRegistrationID);
                    	editor.commit();
                    	
                    	updateUIIntent.putExtra(STATUS_EXTRA, REGISTERED_STATUS);
                    	
                    }else if(res.getStatusLine().getStatusCode() == 400 ) {
                    	
                    	updateUIIntent.putExtra(STATUS_EXTRA, AUTH_ERROR_STATUS);
                    	
                    }else {
                        Log.w(TAG, "Registration error" + res.getStatusLine().getStatusCode());
                        updateUIIntent.putExtra(STATUS_EXTRA, ERROR_STATUS);
                    }
                    context.sendBroadcast(updateUIIntent);
                    
                } catch (Exception e) {
                    // Network failures, a body that is not JSON, a missing status field or a
                    // non-zero status all end up here as ERROR_STATUS.
                    Log.w(TAG, "Registration error "+e.getMessage());
                    updateUIIntent.putExtra(STATUS_EXTRA, ERROR_STATUS);
                    context.sendBroadcast(updateUIIntent);
                }
                
            }
        }).start();
    }

    /**
     * Unregister device from server.
     *
     * @param context
     *            the application context
     * @param deviceRegistrationID
     *            the device registration ID
     */
    public static void unregisterWithServer(final Context context, final String deviceRegistrationID) {

        new Thread(new Runnable() {
            @Override
            public void run() {
            	Intent updateUIIntent = new Intent("com.lagardere.UPDATE_UI");
                try {
                    // The HTTP outcome only affects logging; the finally block clears the stored
                    // token either way, so the device counts as unregistered even if the server
                    // call failed.
                    HttpResponse res = makeRequest(context, deviceRegistrationID, UNREGISTER_PATH);
                    // handle the response
                    if (res.getStatusLine().getStatusCode() != 200) {
                        Log.w(TAG, "Unregistration error " + res.getStatusLine().getStatusCode());
                    } 
                } catch (Exception e) {
                    Log.w(TAG, "Unregistration error " +e.getMessage());
                } finally {
                    SharedPreferences settings = PushPrefs.get(context);
                	SharedPreferences.Editor editor = settings.edit();
                	editor.remove("deviceRegistrationID");
                	editor.remove("accountName");
                	editor.commit();
                	updateUIIntent.putExtra(STATUS_EXTRA, UNREGISTERED_STATUS);
                }
                context.sendBroadcast(updateUIIntent);
            }
        }).start();
    }

    private static HttpResponse makeRequest(Context context, String deviceRegistrationID, String urlPath) throws Exception {
    	
    	String deviceType;
    	String versionCodeAppli;
    	
    	if(isTablet(context)) {
    		deviceType = "Android_Tablet";
    	}else {
    		deviceType = "Android_Phone";
    	}
    	// getPackageInfo throws if the package is not found, which reaches the caller's catch
    	// block.
    	versionCodeAppli = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
    	
    	// Instantiate an HttpClient
        HttpClient httpclient = new DefaultHttpClient();

        TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		
		String url;
		// deviceType only picks the identifier source: xlarge screens send ANDROID_ID, others the
		// telephony device id; the query always sends deviceType=1.
		if( deviceType.equals("Android_Tablet")) {
			String android_id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID); 
			url = urlPath.replace("DeviceUniqueId", android_id);
		}else {
			String deviceId = telephonyManager.getDeviceId();
			// A device without telephony has no device id: its ANDROID_ID stands in, as for tablets.
			if (deviceId == null) deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			url = urlPath.replace("DeviceUniqueId", URLEncoder.encode(deviceId));
		}
		url = url.replace("DeviceToken", URLEncoder.encode(deviceRegistrationID));
		url = url.replace("BundleId", URLEncoder.encode(context.getString(R.string.PUSH_BUNDLE_ID)));
		url = url.replace("Lang", URLEncoder.encode(Locale.getDefault().toString()));
		// Example: for locale fr_FR and versionCode 1 the register URL ends in
		// /fr_FR/N?deviceType=1&AppVersion=1.
		url +=  "deviceType=1";
		url += "&AppVersion=" + versionCodeAppli;
		
		URI nsUri = new URI(url);
		
		
		HttpGet method = new HttpGet(nsUri);
		
		HttpParams getParams = new BasicHttpParams();
		// Redirects are not followed, so a 3xx response goes straight to the JSON check.
		HttpClientParams.setRedirecting(getParams, false);
		method.setParams(getParams);
		
		// Execute the GET method
	    HttpResponse res =  httpclient.execute(method);
	    
	    // Checker si OK
	    ByteArrayOutputStream os = new ByteArrayOutputStream();
	    // The whole body is buffered before parsing; the client is not reused, so its connection
	    // manager is shut down here.
	    res.getEntity().writeTo(os);
	    httpclient.getConnectionManager().shutdown();
	    JSONObject json = new JSONObject(os.toString());
	    if( json.getInt("status") == 0 ) {
	    	// Tout s'est bien passer, on retourne le status
	    	return res;
	    }else {
	    	//Tout ne s'est pas bien passer
	    	throw new Exception("Status different de 0");
	    }
    }


    /**
     * Masks with the xlarge size value: an xlarge screen (size 4) gives 4 and passes, a large one
     * (size 3) gives 0 and counts as a phone.
     */
    static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_XLARGE) == Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }


}
