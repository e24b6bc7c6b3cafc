/*
 * Runs once per process before any screen: it initialises Hawk, installs the shared
 * DatabaseAccessor, and lazily builds one analytics tracker.
 */
package com.dalsaria.onboarding.View;

import android.app.Application;

import com.dalsaria.onboarding.Database.DatabaseAccessor;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.orhanobut.hawk.Hawk;

/**
 * The application: sets up the key value store, the database and the analytics tracker
 */
public class ARTIKApplication extends Application {
    private static final String TRACKING_ID = "UA-ARTIK-ONBOARDING";
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // Hawk must be initialised before anything reads or writes it.
        Hawk.init(this).build();
        DatabaseAccessor.setInstance(new DatabaseAccessor(this));
    }

    /**
     * Synchronized so two threads asking at once still get the same single tracker.
     */
    synchronized public Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
