package com.telranix.ai.security;

import android.content.Context;

/**
 * Built-in service keys. This build ships none: the Claude key comes from the user's settings
 * and IP reputation goes through the configured backend.
 */
public final class DeviceSecurity {

    private DeviceSecurity() {}

    public static boolean hasClaudeKey() {
        return false;
    }

    /** Never null; "" when no built-in key exists. */
    public static String getClaudeKey(Context context) {
        return "";
    }

    public static boolean hasIpqsKey() {
        return false;
    }

    /** Never null; "" when no built-in key exists. */
    public static String getIpqsKey(Context context) {
        return "";
    }
}
