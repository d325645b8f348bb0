package com.telranix.ai.data;

import android.content.Context;
import android.os.Bundle;

import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Facade for Firebase Analytics and Crashlytics, gated on a user opt-out preference (default ON).
 * All Firebase calls are fire-and-forget: failures are swallowed so telemetry can never break
 * the app.
 */
public final class TelemetryHelper {

    public static final String PREF_ENABLED = "telemetry_enabled";

    private TelemetryHelper() { }

    /** True unless the user has opted out (default ON). */
    public static boolean isEnabled(Context context) {
        // Reading through the application context gives every Context the same preference file. A
        // missing key counts as enabled.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext())
                .getBoolean(PREF_ENABLED, true);
    }

    /** Fire-and-forget event with no params. */
    public static void log(Context context, String event) {
        log(context, event, null, null);
    }

    /** Fire-and-forget event, optionally carrying one param value. */
    public static void log(Context context, String event, String paramKey, String paramValue) {
        if (!isEnabled(context)) {
            return;
        }
        try {
            Bundle params = null;
            // A param is attached only when both key and value are non-null. Otherwise the event
            // goes out with no params.
            if (paramKey != null && paramValue != null) {
                params = new Bundle();
                params.putString(paramKey, paramValue);
            }
            FirebaseAnalytics.getInstance(context.getApplicationContext()).logEvent(event, params);
        } catch (Throwable ignored) {
            // Telemetry must never throw into UI/crash flows.
        }
    }

    /**
     * Apply the current opt-out state to Analytics collection and Crashlytics collection.
     */
    public static void applyConsent(Context context) {
        boolean enabled = isEnabled(context);
        // Analytics and Crashlytics sit in separate try blocks, so a failure in one still lets the
        // other receive the consent state.
        try {
            FirebaseAnalytics.getInstance(context.getApplicationContext()).setAnalyticsCollectionEnabled(enabled);
        } catch (Throwable ignored) { }
        try {
            FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
            if (crashlytics == null) {
                // This throw lands in the catch below, so a missing component silently skips the
                // Crashlytics update.
                throw new NullPointerException("FirebaseCrashlytics component is not present.");
            }
            crashlytics.setCrashlyticsCollectionEnabled(enabled);
        } catch (Throwable ignored) { }
    }

}
