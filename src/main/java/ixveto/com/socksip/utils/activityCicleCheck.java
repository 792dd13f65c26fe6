package ixveto.com.socksip.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import ixveto.william.revssl.MainActivity;

/**
 * Registered by AppLog. When the app comes to the foreground (an activity starts while none was
 * started) the app-open ad is shown.
 */
public class activityCicleCheck implements Application.ActivityLifecycleCallbacks {
    private int started = 0;

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) MainActivity.showAdOnOpen();
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
