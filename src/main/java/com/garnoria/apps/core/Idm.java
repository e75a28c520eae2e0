package com.garnoria.apps.core;

import android.app.Activity;
import android.content.Context;

/**
 * Keeps the activity in front and the application context, for code that has no Activity of its own.
 */
public class Idm {
    private static Activity activity;
    private static Context context;

    public static Activity getActivity() {
        return activity;
    }

    public static Context getContext() {
        return context;
    }

    /** Keeps the activity; when current is false it is kept only if none is kept yet. */
    public static void setActivity(Activity activity, boolean current) {
        if (current || Idm.activity == null) {
            Idm.activity = activity;
        }
        if (activity != null) {
            context = activity.getApplicationContext();
        }
    }
}
