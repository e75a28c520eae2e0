/*
 * Gives static access to the running application by casting Idm's application context to
 * SmarLivingApplication.
 */
package in.org.garnoria.slbus.core;

import com.garnoria.apps.core.Idm;

import in.org.garnoria.slbus.ui.SmarLivingApplication;

public class AppInfo extends Idm {
    /* Getters */
    public static SmarLivingApplication getApp() {
        return (SmarLivingApplication) Idm.getContext().getApplicationContext();
    }



}
