/*
 * Deletes a named SharedPreferences file through the given Context after rejecting a null context
 * or name, and returns the platform's boolean result.
 */
package app.prefs;

import reflection.NullChecks;

import android.content.Context;

public abstract class SharedPrefsDeleter {
    public static final boolean deletePreferences(Context context, String name) {
        NullChecks.checkParam("context", context);
        NullChecks.checkParam("name", name);
        return context.deleteSharedPreferences(name);
    }
}
