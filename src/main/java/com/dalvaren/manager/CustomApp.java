/*
 * Keeps process-wide static flags on whether the last object passed to setVisible is shown, has
 * just gone to the background, or is finishing, plus flags about an interstitial. The transition
 * to the background is detected by checkIfAppJustGoInBackground, which reads the flags left by
 * setVisible and setInvisible. After setAppFinishing, the next check resets every flag instead.
 */
package com.dalvaren.manager;

import android.app.Application;
import android.util.Log;

public class CustomApp  extends Application{
	
	private static Object currentActivity;
	
	public static final String TAG = "AppCycle";
	private static boolean isVisible=false;
	private static boolean isInBackground=false;
	private static boolean isInterstitialShown=false;
	private static boolean isInterstitialAsked=false;
	
	private static boolean isAppFinishing=false;
	
	private static boolean enableLog = true;
	
	public static void setVisible(Object current){
		currentActivity=current;
		isVisible=true;
		isInBackground=false;
	}
	
	public static void setInvisible(){
		isVisible=false;
	}

	/**
	 * Instance method over a static flag, so every instance reports the same value.
	 */
	public boolean isVisible(){
		return isVisible;
	}
	
	public static boolean isInBackground(){
		return isInBackground;
	}
	
	// True only on the first call after the current activity became invisible
	public static boolean checkIfAppJustGoInBackground(Object activity){
		boolean justGoInBackground = false;
		// Calls from any other object are ignored and return false.
		if(activity==currentActivity){
			if(!isAppFinishing){
				// Example: after setInvisible, the first call returns true and sets
				// isInBackground, so later calls return false until setVisible clears it.
				justGoInBackground= !isInBackground && !isVisible;
				isInBackground = !isVisible;
			}else{
				// Resets the finishing state, so this call returns false.
				closeApp();
			}
		}
		return justGoInBackground;
	}
	
	public static boolean isInterstitialLaunched(){
		return isInterstitialAsked;
	}
	
	public static void setInterstitialAsked(boolean asked){
		isInterstitialAsked = asked;
	}
	
	public static boolean isInterstitialShown(){
		return isInterstitialShown;
	}
	
	public static void setInterstitialShown(boolean shown){
		isInterstitialShown = shown;
	}
	
	private static void closeApp(){
		isAppFinishing=false;
		isVisible=false;
		isInBackground=false;
		isInterstitialShown=false;
		isInterstitialAsked=false;
	}

	public static void setAppFinishing() {
		isAppFinishing=true;
	}
	
	public static boolean isAppFinishing(){
		return isAppFinishing;
	}
	
	public static void log(String msg){
		if(enableLog){
			Log.i(TAG, msg);
		}
	}
}
