/*
 * Decides when to ask for a rating, keeping its state in the "version" preferences file under the
 * keys version1, date, enable, nombre and time. checkDaySinceLastUpdate resets the counters
 * whenever the installed versionCode exceeds the stored one, else computes whole days since the
 * stored date. The chrono methods time foreground use: startChrono, then pauseChrono and
 * restartChrono pairs, then stopChrono, which counts a visit only above ten seconds.
 * checkPopupVoting reads all of this and also sets the market link used by VotingApplicationPopup.
 */
package com.ldf.lamosel.voting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.ldf.lamosel.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class VotingApplication {
	
	/**
	 * Milliseconds a session must exceed to count as a visit in stopChrono.
	 */
	public static long APP_VISIT_MIN_TIME = 10*1000;
	public static long APP_VISIT_TOTAL_TIME = 60*1000;
	public static long APP_VISIT = 3;
	public static long APP_MIN_DAYS_BEFORE_POPUP = 7;
	
	private static VotingApplication instance;
	/**
	 * Set only when the stored version matches; the reset branch leaves its earlier value, 0 on a
	 * fresh instance.
	 */
	private long daySinceLastUpdate = 0;
	private Calendar startChronoTime;
	private long timeVisitingApp = 0;
	private SharedPreferences settings;
	private String mMarketLink;
	
	public static VotingApplication getInstance(){
		if (instance == null){
			instance = new VotingApplication();
		}
		return instance;
	}
	
	/**
	 * True only when enabled, at least 7 days since the stored date, at least 3 visits and at
	 * least 60000 ms in total; example: enabled, 8 days, 3 visits and 45000 ms gives false on
	 * time.
	 */
	public boolean checkPopupVoting(Context context){
		boolean result = true;
		if ("".equals(context.getString(R.string.market_link))){
			mMarketLink = "market://details?id="+context.getPackageName();
		} else {
			mMarketLink = context.getString(R.string.market_link);
		}
		checkDaySinceLastUpdate(context);
        SharedPreferences settings = context.getSharedPreferences("version", Context.MODE_PRIVATE);
        final int nombre = settings.getInt("nombre", 0);
        final long time = settings.getLong("time", 0);
        Boolean enable = settings.getBoolean("enable", true);
        if (!enable){
        	result = false;
        } else if (daySinceLastUpdate < APP_MIN_DAYS_BEFORE_POPUP){
        	result = false;
        } else if (nombre < APP_VISIT) {
        	result = false;
        } else if (time < APP_VISIT_TOTAL_TIME){
        	result = false;
        }
		return result;
	}
	
	public void checkDaySinceLastUpdate(Context mContext){
		try {
			PackageManager pm = mContext.getPackageManager();
	          PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(),0);
	          final int versionCode=pi.versionCode;
	          SharedPreferences settings = mContext.getSharedPreferences("version", Context.MODE_PRIVATE);
	          final int viewedChangelogVersion = settings.getInt("version1", 0);
	          // Also true on first run, since a missing version1 reads as 0.
	          if (viewedChangelogVersion < versionCode){
        	SharedPreferences.Editor editor = settings.edit();
			editor.putInt("version1", versionCode);
			editor.commit();
			// Storing the date as day text means the parse below yields that day at midnight.
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
			Date date = new Date();
			editor.putString("date", simpleDateFormat.format(date));
			editor.putBoolean("enable", true);
			editor.putLong("time", 0);
			editor.putInt("nombre", 0);
			editor.commit();
	          } else {
	        	  String dateSource = settings.getString("date", "");
	        	  SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
	        	  Date d = null;
				try {
					d = simpleDateFormat.parse(dateSource);
				} catch (ParseException e) {
					e.printStackTrace();
				}
	        	  Calendar calThatDay = Calendar.getInstance();
	        	  calThatDay.setTime(d);
	        	  Calendar calToday = Calendar.getInstance();
	        	  // Whole days by integer division of 86400000 ms; a stored midnight seven days
	        	  // and ten hours ago gives 7.
	        	  daySinceLastUpdate = (calToday.getTimeInMillis() - calThatDay.getTimeInMillis())/(24*60*60*1000);
	          }
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
        
	}
	
	/**
	 * Zeroes the in-memory total; stopChrono does nothing until settings has been set here or by
	 * pauseChrono.
	 */
	public void startChrono(Context context){
		settings = context.getSharedPreferences("version", Context.MODE_PRIVATE);
		startChronoTime = Calendar.getInstance();
    	timeVisitingApp = 0;
	}
	
	public void restartChrono(){
		startChronoTime = Calendar.getInstance();
	}
	
	public void pauseChrono(Context context){
		// A null start means the timer is already paused, so a second pause adds nothing.
		if (startChronoTime != null){
			settings = context.getSharedPreferences("version", Context.MODE_PRIVATE);
			Calendar stopChronoTime = Calendar.getInstance();
	    	// Adds the elapsed time since the last start or restart to the in-memory total only,
	    	// once: a later pause or stop adds nothing until restartChrono.
	    	long time = stopChronoTime.getTimeInMillis() - startChronoTime.getTimeInMillis();
	    	timeVisitingApp += time;
	    	startChronoTime = null;
	    	SharedPreferences.Editor editor = settings.edit();
			editor.commit();
		}
	}
	
	/**
	 * Example: sessions of 4000 and 7000 ms make 11000, above 10000, so nombre rises by one and
	 * 11000 is added to the stored time. The in-memory total is zeroed only by startChrono.
	 */
	public void stopChrono(Context context){
		if (settings != null){
			pauseChrono(context);
			settings = context.getSharedPreferences("version", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			if (timeVisitingApp > APP_VISIT_MIN_TIME){
				editor.putInt("nombre", (settings.getInt("nombre", 0))+1);
				editor.putLong("time", timeVisitingApp+(settings.getLong("time", 0)));	
			}
	    	editor.commit();
		}
	}
	
	public String getmMarketLink(){
		return mMarketLink;
	}
}
