/*
 * Handles push service callbacks: registration and unregistration go to PushDeviceRegistrar,
 * errors trigger a bare UPDATE_UI broadcast, and each incoming message becomes a notification via
 * PushLauncherUtils. The activity a notification opens is built from mPackageName and mClassName,
 * so the setters need to run before messages arrive.
 */
package com.ldf.lamosel.c2dm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;

import java.io.IOException;

public class PushReceiver extends C2DMBaseReceiver {

    static final String TAG = "PushC2DMReceiver";
    private String mPackageName;
    private String mClassName;
    
    public PushReceiver(String param) {
        super(param);
        Log.e(TAG, "PushC2DMReceiver : "+param);
    }
    
    @Override
    public void onError(Context context, String errorId) {
    	// No STATUS_EXTRA is attached, so receivers get no status value for errors reported here.
    	Intent updateUIIntent = new Intent("com.lagardere.UPDATE_UI");
    	context.sendBroadcast(updateUIIntent);
    }

    @Override
    public void onRegistered(Context context, String registrationId) throws IOException {
        PushDeviceRegistrar.registerWithServer(context, registrationId);
    }

    @Override
    public void onUnregistered(Context context) {
        SharedPreferences prefs = PushPrefs.get(context);
        // The id stored by registerWithServer, or null if registration never succeeded; it is
        // passed on either way.
        String deviceRegistrationID = prefs.getString("deviceRegistrationID", null);
        PushDeviceRegistrar.unregisterWithServer(context, deviceRegistrationID);
    }

	@Override
	public void onMessage(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if( bundle != null ) {
			
			// Notification elements
			String title = (String) bundle.get("title");
			String message = (String) bundle.get("message");
			
			Intent i = PushLauncherUtils.getLaunchIntent(context, mPackageName, mClassName, intent);
			
			PushLauncherUtils.generateNotification(context, message, title, i);
			
			
		}
		
	}
	
	public void setmPackageName(String name) {
		this.mPackageName = name;
	}

	public void setmClassName(String name) {
		this.mClassName = name;
	}

}
