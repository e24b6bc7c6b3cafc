/*
 * Stand-in for Google Analytics for Android (com.google.android.gms:play-services-analytics),
 * which is not served here and needs Google Play services. It records nothing and sends
 * nothing. It holds only the members the app calls.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
