/*
 * A single attempt to load the library runs in the static initializer, and its outcome in loaded
 * gates both native calls. Each public method turns a missing library, a null return or a linkage
 * failure into an empty result instead of throwing.
 */
package com.telranix.ai.data;

import java.util.ArrayList;
import java.util.List;

/**
 * JNI bridge to libtrustnative.so. Calls fall back to empty results when the library is missing
 * or the native symbols are unavailable.
 */
public final class TrustNative {
    private static volatile boolean loaded;

    static {
        boolean s;
        // Catching Throwable keeps a failed load from breaking class initialization; loaded simply
        // stays false.
        try {
            System.loadLibrary("trustnative");
            s = true;
        } catch (Throwable ignored) {
            s = false;
        }
        loaded = s;
    }

    private TrustNative() {}

    public static boolean isLoaded() {
        return loaded;
    }

    public static String readProperty(String key) {
        if (!loaded) return "";
        try {
            String v = nativeProperty(key);
            // A null return becomes an empty string, which callers treat as unreadable.
            return v == null ? "" : v;
        } catch (LinkageError t) {
            return "";
        }
    }

    /** Non-empty trimmed lines reported by the native scan (may be empty). */
    public static List<String> scan() {
        List<String> out = new ArrayList<>();
        if (!loaded) return out;
        try {
            String raw = nativeScan();
            if (raw != null) {
                for (String line : raw.split("\n")) {
                    String t = line.trim();
                    if (!t.isEmpty()) out.add(t);
                }
            }
        } catch (Throwable ignored) {
        }
        return out;
    }

    private static native String nativeProperty(String key);

    private static native String nativeScan();
}
