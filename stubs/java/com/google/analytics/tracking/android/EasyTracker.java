package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * Plain stand-in for the analytics tracker: getInstance(context) gives the tracker, and
 * activityStart and activityStop mark an activity's start and stop; nothing is recorded.
 */
public class EasyTracker {

    private static final EasyTracker tracker = new EasyTracker();

    public static EasyTracker getInstance(Context context) {
        return tracker;
    }

    public void activityStart(Activity activity) {
    }

    public void activityStop(Activity activity) {
    }
}
