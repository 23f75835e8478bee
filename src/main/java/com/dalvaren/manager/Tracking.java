/*
 * Sends Google Analytics screen views and events through one shared Tracker, which is created from
 * R.xml.global_tracker on first use with advertising-ID collection on.
 */
package com.dalvaren.manager;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dalvaren.view.R;

public class Tracking {

    private static Tracker tracker;

    /**
     * Synchronized so that concurrent first calls create one tracker; callers check for null
     * outside the lock only as a shortcut.
     */
    private synchronized static void initTracker(Context ctx) {
        if(tracker == null){
            tracker = GoogleAnalytics.getInstance(ctx).newTracker(R.xml.global_tracker);
            if (tracker != null)
            	tracker.enableAdvertisingIdCollection(true);
        }
    }

    public static void trackScreen(Context ctx, String nameScreen) {
        if (tracker == null)
            initTracker(ctx);
        tracker.setScreenName(nameScreen);
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }

    public static void trackEvent(Context ctx, String category, String action, String label) {
        trackEvent(ctx, category, action, label, "");
    }
    public static void trackEvent(Context ctx, String category, String action, String label, String custom) {
        if (tracker == null)
            initTracker(ctx);

        HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder()
            .setCategory(category)
            .setAction(action)
            .setLabel(label);

        // An empty custom value sets no dimension; the four-argument overload always passes "".
        if(!"".equals(custom)) {
            hitBuilder.setCustomDimension(1, custom);
        }

        tracker.send(hitBuilder.build());
    }

}
