/*
 * Loads a JSON table of per-device spec sets from an app asset once per process and answers
 * lookups by brand and model. get builds the single instance under double-checked locking; load
 * turns each object value into an Entry of string and integer sets, or yields an empty table on
 * any exception. lookup normalizes its inputs, but asset keys are used as written, so they match
 * only if the asset already stores them in that normalized form.
 */
package com.telranix.ai.data;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * On-device lookup of observed spec invariants per brand+model, shipped as the
 * JSON asset {@code device_invariants.json}.
 *
 * <p>Keyed by the normalized brand + "/" + normalized model (trimmed,
 * lower-cased, whitespace collapsed).
 *
 * <p>Loaded lazily, once, on the first {@link #get} call.
 */
public final class DeviceInvariantDb {

    private static final String TAG = "DeviceInvariantDb";
    private static final String ASSET = "device_invariants.json";

    /** One device's observed spec-invariant sets. */
    public static final class Entry {
        /**
         * Filled from the JSON arrays "s", "g", "c", "sm" and "gm" in that order, with sampleCount
         * taken from "n" and defaulting to 0.
         */
        public final Set<String> socFamilies;
        public final Set<String> gpuFamilies;
        public final Set<Integer> coreCounts;
        public final Set<String> socModels;
        public final Set<String> gpuModels;
        public final int sampleCount;

        public Entry(Set<String> socFamilies, Set<String> gpuFamilies,
              Set<Integer> coreCounts, Set<String> socModels,
              Set<String> gpuModels, int n) {
            // The views wrap the sets built in load, which keep JSON array order and drop repeats.
            this.socFamilies = Collections.unmodifiableSet(socFamilies);
            this.gpuFamilies = Collections.unmodifiableSet(gpuFamilies);
            this.coreCounts = Collections.unmodifiableSet(coreCounts);
            this.socModels = Collections.unmodifiableSet(socModels);
            this.gpuModels = Collections.unmodifiableSet(gpuModels);
            this.sampleCount = n;
        }
    }

    /**
     * volatile lets get read a fully built instance without taking the lock once the field is set.
     */
    private static volatile DeviceInvariantDb instance;

    private final Map<String, Entry> table;

    private DeviceInvariantDb(Map<String, Entry> table) {
        this.table = table;
    }

    /** Lazily-initialized process-wide instance. Never null (degrades to empty on any load failure). */
    public static DeviceInvariantDb get(Context context) {
        DeviceInvariantDb inst = instance;
        if (inst == null) {
            synchronized (DeviceInvariantDb.class) {
                inst = instance;
                if (inst == null) {
                    // Loading runs inside the lock, so concurrent first callers wait and only one
                    // load happens; a failed load still yields an instance with an empty table,
                    // which is then kept and never retried.
                    inst = new DeviceInvariantDb(load(context.getApplicationContext()));
                    instance = inst;
                }
            }
        }
        return inst;
    }

    /**
     * @return this device's observed invariants, or null when the brand+model
     *         pair has no entry.
     */
    public Entry lookup(String brand, String model) {
        String key = key(brand, model);
        return key == null ? null : table.get(key);
    }

    public int size() { return table.size(); }

    private static /* @Nullable */ String key(String brand, String model) {
        String b = norm(brand);
        String m = norm(model);
        // A blank brand or model gives no key, so lookup returns null instead of matching a
        // partial key such as "foo/".
        if (b.isEmpty() || m.isEmpty()) return null;
        return b + "/" + m;
    }

    private static String norm(String s) {
        if (s == null) return "";
        // For example "  Foo   Bar 5 " becomes "foo bar 5"; Locale.US keeps lower-casing
        // independent of the device language.
        return s.trim().toLowerCase(Locale.US).replaceAll("\\s+", " ");
    }

    private static Map<String, Entry> load(Context context) {
        Map<String, Entry> out = new HashMap<>();
        InputStream is = null;
        try {
            is = context.getAssets().open(ASSET);
            String json = readAll(is);
            JSONObject root = new JSONObject(json);
            Iterator<String> keys = root.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values that are not JSON objects are skipped silently.
                JSONObject v = root.optJSONObject(key);
                if (v == null) continue;
                out.put(key, new Entry(
                        toStringSet(v.optJSONArray("s")),
                        toStringSet(v.optJSONArray("g")),
                        toIntSet(v.optJSONArray("c")),
                        toStringSet(v.optJSONArray("sm")),
                        toStringSet(v.optJSONArray("gm")),
                        v.optInt("n", 0)));
            }
            Log.d(TAG, "Loaded " + out.size() + " device invariants");
        } catch (Exception e) {
            Log.w(TAG, "Could not load " + ASSET + "; trust DB checks will skip", e);
            // Any failure, including a parse error part-way through, drops the entries already put
            // into out and returns an empty map.
            return Collections.emptyMap();
        } finally {
            if (is != null) try { is.close(); } catch (Exception ignore) {}
        }
        return out;
    }

    private static String readAll(InputStream is) throws Exception {
        StringBuilder sb = new StringBuilder(1 << 20);
        // The reader is not closed here; load closes the underlying stream in its finally block.
        Reader r = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8));
        char[] buf = new char[8192];
        int n;
        while ((n = r.read(buf)) != -1) sb.append(buf, 0, n);
        return sb.toString();
    }

    private static Set<String> toStringSet(JSONArray a) {
        Set<String> out = new LinkedHashSet<>();
        if (a == null) return out;
        for (int i = 0; i < a.length(); i++) {
            // Nulls and empty strings are skipped, and repeats collapse into one set member.
            String s = a.optString(i, null);
            if (s != null && !s.isEmpty()) out.add(s);
        }
        return out;
    }

    private static Set<Integer> toIntSet(JSONArray a) {
        Set<Integer> out = new LinkedHashSet<>();
        if (a == null) return out;
        for (int i = 0; i < a.length(); i++) {
            // Non-numeric items read as -1, and these and any zero or negative counts are left
            // out.
            int v = a.optInt(i, -1);
            if (v > 0) out.add(v);
        }
        return out;
    }
}
