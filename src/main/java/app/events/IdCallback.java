/*
 * Carries one of two follow-up actions in a single Runnable; type picks the branch, and owner is
 * cast to what that branch needs.
 */
package app.events;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;

import core.DeviceIdProvider;

/**
 * Runs once the device id exists. Type 0 registers the RegisterEvent for its owner, a
 * ReportManager. Type 1 gives AppsFlyer the id as its customer user id for its owner, a Context.
 */
public final class IdCallback implements Runnable {
    public final Object owner;
    public final int type;

    public IdCallback(Object owner, int type) {
        this.owner = owner;
        this.type = type;
    }

    @Override
    public final void run() {
        // Any type other than 0 takes the AppsFlyer branch, and an owner of the wrong class fails
        // at its cast.
        if (type == 0) {
            ((ReportManager) owner).registerEvent(new RegisterEvent());
            return;
        }
        AppsFlyerLib.getInstance().setCustomerUserId(DeviceIdProvider.instance.getDeviceId());
        // This flag is raised before trackSignUp runs, so that call already sees it set.
        AppsFlyerTracker.isInitialized = true;
        AppsFlyerTracker.trackSignUp((Context) owner);
    }
}
