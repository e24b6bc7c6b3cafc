/*
 * Stand-in for Google Analytics for Android's Tracker
 * (com.google.android.gms:play-services-analytics), which is not served here and needs
 * Google Play services. It records nothing and sends nothing. It holds only the members
 * the app calls.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    public void send(Map<String, String> params) {
    }
}
