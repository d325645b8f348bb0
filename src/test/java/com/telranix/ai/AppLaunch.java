package com.telranix.ai;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.telranix.ai.data.AiCache;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

/** Test helper: starts the app as the launcher does, past onboarding, with WorkManager for tests. */
public final class AppLaunch {

    private AppLaunch() {}

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * WorkManager on a synchronous executor, frames only as the clock moves, onboarding done. The
     * view-model factory that holds the Application from an earlier test and the AI reply cache are
     * dropped, as in a new process.
     */
    public static void prepare(boolean onboardingDone) {
        try {
            java.lang.reflect.Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            factory.setAccessible(true);
            factory.set(null, null);
            // The process-wide AI reply cache starts empty, too.
            java.lang.reflect.Field cache = AiCache.class.getDeclaredField("CACHE");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowChoreographer.setPaused(true);
        WorkManagerTestInitHelper.initializeTestWorkManager(app(),
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        app().getSharedPreferences("onboarding", Context.MODE_PRIVATE).edit().putBoolean("done", onboardingDone).commit();
    }

    /** MainActivity from its launcher intent, settled. */
    public static MainActivity start() {
        prepare(true);
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        settle();
        return activity;
    }

    /** Runs what background threads posted to the main looper, and a few frames. */
    public static void settle() {
        for (int i = 0; i < 4; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
    }

    /** Waits until the condition holds, settling the main looper between looks; false on timeout. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return true;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return condition.getAsBoolean();
    }
}
