/*
 * Shows the push setup screen once, three seconds after an activity calls checkPushRegister,
 * unless it was already shown or a "savedScreenIdGCM" entry exists in PushPrefs. One shared
 * instance holds the last activity passed in and a Handler that starts PushSetupActivity and
 * records the prompt as asked.
 */
package com.ldf.lamosel.c2dm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

public class PushRegister {

	private static final String PREF_NAME = "pushAskedGCM";
	private static PushRegister instance;
	private Context mContext;
	 
	
    /**
     * A Handler built without arguments binds to the Looper of the thread that creates the
     * instance, so getInstance must first run on a thread with a Looper, such as the main thread.
     */
    private Handler launchPopup = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	
        	Intent i = new Intent(mContext, PushSetupActivity.class);
        	i.putExtra("firstLaunch", true);
        	mContext.startActivity(i);
        	
        	setPushAsked(true);
        }
  };
  
    public static PushRegister getInstance() {
    	if( instance == null ) {
    		instance = new PushRegister();
    	}
    	
    	return instance;
    }
  
  public void checkPushRegister( Activity c ) {
	  mContext = c;
	  
        // Affichage après 3 secondes
        if( !getPushAsked() && !isAlreadyVisited() ) {
        	// The 3000 ms delay gives the 3 second wait; the flag is set only once the prompt
        	// actually opens, so a call still waiting is replaced by this one.
        	launchPopup.removeMessages(0);
        	launchPopup.sendEmptyMessageDelayed(0, 3000);
        }
  }
  
  
  private boolean isAlreadyVisited () {
  	SharedPreferences appPreferences = PushPrefs.get(mContext);
  	return appPreferences.contains("savedScreenIdGCM");
  	
  }
  
  private boolean getPushAsked() {
  	SharedPreferences appPreferences = PushPrefs.get(mContext);
  	return appPreferences.getBoolean(PREF_NAME, false);
  }
  
  private void setPushAsked(boolean isAsked) {
  	SharedPreferences appPreferences = PushPrefs.get(mContext);
  	SharedPreferences.Editor prefsEditor = appPreferences.edit();
      prefsEditor.putBoolean(PREF_NAME, isAsked);
      prefsEditor.commit();
  }
 
}
