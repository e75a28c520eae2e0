/*
 * Keeps Idm pointed at the activity in front by handing it each activity as it is created or
 * resumed; every other callback does nothing.
 */
package in.org.garnoria.slbus.common;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.os.Bundle;

import com.garnoria.apps.core.Idm;

/**
 * Registered by the Application for activity lifecycle events and component callbacks. It keeps
 * Idm's current activity: the one last created or resumed.
 */
public class ApplicationLifecycleHandler implements Application.ActivityLifecycleCallbacks, ComponentCallbacks2 {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Idm.setActivity(activity, true);
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    /**
     * Resume is needed as well as create: going back to an activity made earlier only resumes it,
     * and without this Idm would keep the one just left.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        Idm.setActivity(activity, true);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    /**
     * Nothing clears Idm here, so after the last activity closes Idm still holds that one.
     */
    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onLowMemory() {
    }

    @Override
    public void onTrimMemory(int level) {
    }
}
