/*
 * Builds the intent a push message opens, posts it as a system notification, and offers string
 * checks for phone numbers and map or video URLs. getLaunchIntent chooses between the app's own
 * activity and TypeWebApp from the message's "u" extra; generateNotification wraps that intent in
 * a PendingIntent and cycles notification ids through 32 slots kept in PushPrefs. The remaining
 * methods are stateless checks on strings.
 */
package com.ldf.lamosel.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import com.ldf.lamosel.R;

/**
 * 
 *         Objectif : Lancement et notification des messages push
 *        
 */
public class PushLauncherUtils {

	/**
	 * Changes and returns the given intent: a "u" link not containing the PUSH_URL string opens in
	 * TypeWebApp, which receives the original target as className and packageName; otherwise the
	 * target activity starts on a new or cleared task, with "u" copied to "url" even when absent.
	 */
	public static Intent getLaunchIntent(Context context, String packageName, String className, Intent i) {
		i.putExtra("push", true);
		if( i.hasExtra("u") && !i.getStringExtra("u").contains(context.getString(R.string.PUSH_URL)) ) {
			
			i.setClassName(packageName, TypeWebApp.class.getName());
			i.putExtra("url", i.getStringExtra("u"));
			i.putExtra("className", className);
			i.putExtra("packageName", packageName);
		}else {
			i.putExtra("url", i.getStringExtra("u"));
			i.setClassName(packageName, className).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		
		return i;
	}

	public static void generateNotification( Context context, String msg,  String title, Intent intent) {
		Notification notification;
		SharedPreferences settings = PushPrefs.get(context);
		// The stored id starts at 0 and serves as both the notification id and the PendingIntent
		// request code.
		int notificationID = settings.getInt("notificationID", 0);
    	
		// Build the notification object
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
			notification = new Notification(R.drawable.icon ,title, System.currentTimeMillis());
		    // The notification id is the request code, so each notification keeps its own intent.
		    PendingIntent p = PendingIntent.getActivity(context, notificationID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		    notification.setLatestEventInfo(context, title, msg, p);  // Methode avant la version 3 de android (10)
		    notification.flags |= Notification.FLAG_AUTO_CANCEL;
		    notification.defaults |= Notification.DEFAULT_ALL;
		}else {
			Notification.Builder build = new Notification.Builder(context);
			build.setContentTitle(title);
			build.setContentText(msg);
			build.setTicker(title);
			build.setSmallIcon(R.drawable.icon);
			build.setAutoCancel(true);
			build.setDefaults(Notification.DEFAULT_ALL);
			
			PendingIntent p = PendingIntent.getActivity(context, notificationID, intent, PendingIntent.FLAG_CANCEL_CURRENT);
			build.setContentIntent(p);
			
			// From Jelly Bean the message is wrapped in BigTextStyle so the full text shows when
			// expanded; older Builder versions use getNotification.
			if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ) {
				build.setPriority(Notification.PRIORITY_HIGH);
				Notification.BigTextStyle bigText = new Notification.BigTextStyle(build);
				bigText.bigText(msg);
				notification = bigText.build();
			}else {
				
				notification = build.getNotification();
			}
		}
		
		
	    
	    NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    
	    // Affiche la notification avec son id
	    nm.notify(notificationID, notification);
	    
	    
	    
//	    Sauvegarde de l'id dans le cas ou il y a plusieurs notifications. On garde une sequence de 32 id.
	    SharedPreferences.Editor editor = settings.edit();
	    // Example: after id 31 the stored value becomes 32 % 32 = 0, so the 33rd notification
	    // reuses id 0 and replaces that one if it is still shown.
	    notificationID++;
	    editor.putInt("notificationID", notificationID%32);
	    editor.commit();
	}

	/**
	 * Returns the cleaned number or null for null, empty or non-matching input. Example: "Tel: +33
	 * (0)1 23 45 67 89" gives "+33123456789".
	 */
	public static String parseTelephoneNumber(String sel) {

		if( sel == null || sel.length() == 0 ) return null;
		
		// Supprimer le caractere invisible
		if( sel.codePointAt(sel.length()-1) == 8206) {
			sel = sel.substring(0, sel.length()-1);
		}
		// Si expression regex match num de telephone
		if( sel.matches("([Tt]el[:]?)?\\s?[+]?(\\(?[0-9|\\s|\\-|\\.]\\)?)+")) {
			
			//Clean+ min si (0) apres +xx
			String num;
			// With a Tel prefix the first element is empty and the number is element 1; without a
			// prefix the whole string is element 0.
			String[] elements =  sel.split("([Tt]el[:]?)");
			if( elements.length > 1 ) {
				num = elements[1];
			}else {
				num = elements[0];
			}
			
			num = num.replace(" ", "");
			// Drops "(0)" after a two- or three-digit country code; only spaces were removed
			// before, so dashes and dots stay in the result.
			if( num.matches("\\+[0-9]{2,3}\\(0\\).*")) {
				int index = num.indexOf('(');
				int index2 = num.indexOf(')');
				num = num.substring(0, index) + num.substring(index2+1);
			}
			return num;
		}
		return null;
		
	}

	/******************************************************************************************************************************************
	 * 																																		  *
	 * 																GOOGLE MAPS
	 * 																																		  *	
	 ******************************************************************************************************************************************/
	
	public static boolean isMapsURL(String url) {
		return url.matches("http://maps\\.google\\.[a-z]{2,3}(\\.[a-z]{2})?[/?].*") || url.matches("http://www\\.google\\.[a-z]{2,3}(\\.[a-z]{2})?/maps.*");
	}

	/******************************************************************************************************************************************
	 * 																																		  *
	 * 																YOUTUBE
	 * 																																		  *	
	 ******************************************************************************************************************************************/
	
	public static boolean isYouTubeURL(String url) {
		// The whole string must match, so https or other hosts return false.
		return url.matches("http://www\\.youtube\\.[a-z]{2,3}(\\.[a-z]{2})?/.*");
	}

	
	

}
