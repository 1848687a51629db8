package com.google.b.a.a;

import android.app.Activity;
import android.content.Context;

/**
 * Plain stand-in for the analytics tracker: a(context) gives the tracker, b(activity) marks an
 * activity's stop; nothing is recorded. The callers' tracker.a(activity), the activity start,
 * resolves in source to this same a(Context), which is all a tracker that records nothing needs.
 */
public class m {

    private static final m tracker = new m();

    public static m a(Context context) {
        return tracker;
    }

    public void b(Activity activity) {
    }
}
