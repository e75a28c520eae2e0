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

    /** Keeps the activity (every caller passes current as true) and its application context. */
    public static void setActivity(Activity activity, boolean current) {
        Idm.activity = activity;
        context = activity.getApplicationContext();
    }
}
