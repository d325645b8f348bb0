/*
 * Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics), which Maven Central
 * does not serve. Only the members the app calls. Events are recorded in memory (the latest
 * MAX_EVENTS, only while collection is enabled); nothing is sent anywhere.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

    private static final int MAX_EVENTS = 200;
    private static FirebaseAnalytics instance;

    private final List<String> events = new ArrayList<>();
    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (!collectionEnabled) return;
        events.add(params == null ? name : name + " " + params);
        if (events.size() > MAX_EVENTS) events.remove(0);
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }
}
