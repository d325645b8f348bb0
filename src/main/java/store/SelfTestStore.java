package store;

import android.content.Context;
import android.content.SharedPreferences;

import app.selftest.ui.HardwareTest;

/**
 * Hardware self-test results: prefs "self_test", one int per {@link HardwareTest#key}: 0 not run,
 * 1 pass, 2 fail, 3 skipped.
 */
public final class SelfTestStore {

    public static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences("self_test", Context.MODE_PRIVATE);
    }

    public static void saveResult(Context context, HardwareTest test, int status) {
        prefs(context).edit().putInt(test.key, status).apply();
    }

    public static int getResult(Context context, HardwareTest test) {
        return prefs(context).getInt(test.key, 0);
    }

    /** Tests that were run to a verdict (passed or failed); skipped ones don't count. */
    public static int getRunCount(Context context) {
        return count(context, 1) + count(context, 2);
    }

    public static int getPassedCount(Context context) {
        return count(context, 1);
    }

    public static int getFailedCount(Context context) {
        return count(context, 2);
    }

    public static int count(Context context, int status) {
        SharedPreferences prefs = prefs(context);
        int n = 0;
        for (HardwareTest test : HardwareTest.values()) {
            if (prefs.getInt(test.key, 0) == status) n++;
        }
        return n;
    }
}
