/*
 * Pairs a SharedPreferences instance, which must not be null, with a set of keys that may be null;
 * both fields are final.
 */
package app.prefs;

import reflection.NullChecks;

import android.content.SharedPreferences;

import java.util.Set;

public final class PrefsHolder {
    public final Set keys;
    public final SharedPreferences prefs;

    public PrefsHolder(SharedPreferences sharedPreferences, Set set) {
        NullChecks.checkParam("prefs", sharedPreferences);
        this.prefs = sharedPreferences;
        this.keys = set;
    }
}
