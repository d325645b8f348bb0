/*
 * Reports whether the active network offers internet access and has been validated; a null
 * context, service, network or capability set each gives false.
 */
package com.telranix.ai.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

public final class NetworkUtils {

    private NetworkUtils() {}

    /** True when the active network has validated internet access. */
    public static boolean isOnline(Context ctx) {
        if (ctx == null) return false;
        ConnectivityManager cm = (ConnectivityManager)
                ctx.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return false;
        Network n = cm.getActiveNetwork();
        if (n == null) return false;
        NetworkCapabilities caps = cm.getNetworkCapabilities(n);
        if (caps == null) return false;
        // Both capabilities are required, so a network that claims internet but is not validated
        // counts as offline.
        return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
    }
}
