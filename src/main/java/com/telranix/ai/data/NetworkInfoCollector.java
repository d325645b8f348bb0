/*
 * Gathers a one-off description of the device's connectivity, radio and power state and returns it
 * as an immutable Snapshot. collect fills a private Builder step by step: transport and
 * VPN/metered flags from the active network's capabilities, then Wi-Fi details, carrier data, link
 * addresses, Bluetooth, and USB and power source. It then copies the Builder into a Snapshot. Most
 * platform calls are guarded by null checks or by catch blocks that swallow any Throwable, so a
 * failed lookup leaves the Builder's default for that field rather than aborting the collection.
 * signalQuality is a separate public helper for labelling the RSSI the snapshot carries.
 */
package com.telranix.ai.data;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.RouteInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Collects connectivity and radio state: active transport type, Wi-Fi link
 * speed / standard / band / signal, the link's IP layer (interface, IPv4/IPv6,
 * DNS, gateway), carrier and roaming, VPN and metered flags, USB / power
 * source, and Bluetooth capability.
 */
public final class NetworkInfoCollector {

    /** Band label for a frequency in MHz, or empty when it is outside the known bands. */
    private static String bandOf(int frequencyMhz) {
        // Zero or negative input, such as the 0 returned by wifiFrequencyMhz when getFrequency
        // throws, yields an empty label.
        if (frequencyMhz <= 0) return "";
        if (frequencyMhz >= 2400 && frequencyMhz < 2500) return "2.4 GHz";
        // The 5 GHz upper bound is exclusive, so 5925 falls through to the 6 GHz range while 5180
        // gives "5 GHz".
        if (frequencyMhz >= 4900 && frequencyMhz < 5925) return "5 GHz";
        if (frequencyMhz >= 5925 && frequencyMhz <= 7125) return "6 GHz";
        return "";
    }

    public static Snapshot collect(Context ctx) {
        // All later service lookups and sticky-broadcast reads go through the application context.
        ctx = ctx.getApplicationContext();
        final Builder b = new Builder();

        ConnectivityManager cm = (ConnectivityManager)
                ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network, caps stays null, every transport flag
        // stays false and the type becomes "Offline".
        Network net = cm != null ? cm.getActiveNetwork() : null;
        NetworkCapabilities caps = (cm != null && net != null)
                ? cm.getNetworkCapabilities(net) : null;

        boolean wifi = false, cell = false, eth = false;
        if (caps != null) {
            wifi = caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
            cell = caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
            eth = caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);

            // A VPN is reported either from the VPN transport or from the absence of NOT_VPN.
            b.vpnActive = caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                    || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_NOT_VPN);
            // Metered means NOT_METERED is absent; when caps is null both this and vpnActive keep
            // the Builder's false default.
            b.metered = !caps.hasCapability(
                    NetworkCapabilities.NET_CAPABILITY_NOT_METERED);
        }
        // Order sets priority when several transports are present, so Wi-Fi plus cellular reports
        // "Wi-Fi".
        b.connectionType = wifi ? "Wi-Fi" : cell ? "Cellular"
                : eth ? "Ethernet" : "Offline";

        if (wifi) {
            WifiInfo wi = null;
            // On API 29+ the capabilities may carry the WifiInfo directly; otherwise, or when they
            // don't, the code falls back to WifiManager.getConnectionInfo.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                    && caps != null
                    && caps.getTransportInfo()
                    instanceof WifiInfo) {
                wi = (WifiInfo) caps.getTransportInfo();
            }
            if (wi == null) {
                final WifiManager wm =
                        (WifiManager)
                                ctx.getSystemService(Context.WIFI_SERVICE);
                if (wm != null) wi = wm.getConnectionInfo();
            }
            if (wi != null) {
                // Only positive speeds are stored, so the Builder's -1 default stays when the
                // speed is unknown.
                if (wi.getLinkSpeed() > 0) b.wifiLinkSpeedMbps = wi.getLinkSpeed();
                // A stored 0 is read by signalQuality as "no reading".
                b.wifiRssiDbm = wi.getRssi();
                b.wifiBand = bandOf(wifiFrequencyMhz(wi));
                // getWifiStandard needs API 30; on older releases wifiStandard stays empty.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    b.wifiStandard = standardOf(wi.getWifiStandard());
                }
            }
        }

        if (cell) {
            final TelephonyManager tm =
                    (TelephonyManager)
                            ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                // If either call throws, fields already set are kept and the rest keep their
                // defaults.
                try {
                    final String name = tm.getNetworkOperatorName();
                    // A blank network operator name falls back to the SIM operator name, e.g. "  "
                    // leads to getSimOperatorName; a null result becomes "".
                    final String resolved = (name == null || name.trim().isEmpty())
                            ? tm.getSimOperatorName() : name;
                    b.carrier = resolved != null ? resolved.trim() : "";
                    b.roaming = tm.isNetworkRoaming();
                } catch (Throwable ignored) { /* value stays empty */ }
            }
        }

        // Link properties are only read for the active network, so offline snapshots keep empty
        // addresses.
        if (cm != null && net != null) {
            final LinkProperties lp = cm.getLinkProperties(net);
            if (lp != null) fillLinkProperties(lp, b);
        }

        fillBluetooth(ctx, b);
        fillUsbAndPower(ctx, b);

        return new Snapshot(b);
    }

    private static void fillBluetooth(Context ctx, Builder b) {
        try {
            // BLE support comes from the package manager feature and does not depend on an adapter
            // being present.
            b.bleSupported = ctx.getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_BLUETOOTH_LE);
            final BluetoothManager m = (BluetoothManager)
                    ctx.getSystemService(Context.BLUETOOTH_SERVICE);
            final BluetoothAdapter adapter = m != null ? m.getAdapter() : null;
            if (adapter != null) {
                // btSupported becomes true only when the Bluetooth service returns an adapter.
                b.btSupported = true;
                b.btEnabled = adapter.isEnabled();
            }
        } catch (Throwable ignored) {}
    }

    private static void fillLinkProperties(LinkProperties lp, Builder b) {
        if (lp.getInterfaceName() != null) b.iface = lp.getInterfaceName();

        // The isEmpty checks keep the first IPv4 address and the first non-link-local IPv6
        // address; later addresses of either family are ignored.
        for (LinkAddress la : lp.getLinkAddresses()) {
            final InetAddress a = la.getAddress();
            if (a instanceof Inet4Address && b.ipv4.isEmpty()) {
                b.ipv4 = a.getHostAddress();
            } else if (a instanceof Inet6Address && b.ipv6.isEmpty()
                    && !a.isLinkLocalAddress()) {
                b.ipv6 = stripScope(a.getHostAddress());
            }
        }

        final ArrayList<String> dns = new ArrayList<>();
        for (InetAddress a : lp.getDnsServers()) {
            final String h = a.getHostAddress();
            if (h != null) dns.add(stripScope(h));
        }
        b.dns = NetworkInfoCollector.join(dns, ", ");

        for (RouteInfo r : lp.getRoutes()) {
            if (r.isDefaultRoute() && r.getGateway() != null) {
                final String g = r.getGateway().getHostAddress();
                if (g != null && !g.equals("0.0.0.0") && !g.equals("::")) {
                    b.gateway = stripScope(g);
                    break;
                }
            }
        }
    }

    private static void fillUsbAndPower(Context ctx, Builder b) {
        try {
            // With a null receiver, registerReceiver returns the last sticky broadcast for the
            // filter and registers nothing.
            final Intent usb = ctx.registerReceiver(null,
                    new IntentFilter("android.hardware.usb.action.USB_STATE"));
            if (usb != null) b.usbConnected = usb.getBooleanExtra("connected", false);
        } catch (Throwable ignored) {}
        try {
            final Intent bat = ctx.registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            final int plugged = bat != null
                    ? bat.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) : 0;
            // A missing battery intent or an unlisted plug value both end up as "Not charging".
            b.powerSource = switch (plugged) {
                case BatteryManager.BATTERY_PLUGGED_AC -> "AC";
                case BatteryManager.BATTERY_PLUGGED_USB -> "USB";
                case BatteryManager.BATTERY_PLUGGED_WIRELESS -> "Wireless";
                default -> "Not charging";
            };
            // An AC or USB plug marks USB as connected even when the USB state broadcast was
            // absent or false; wireless charging does not.
            if (!b.usbConnected && (plugged == BatteryManager.BATTERY_PLUGGED_USB
                    || plugged == BatteryManager.BATTERY_PLUGGED_AC)) {
                b.usbConnected = true;
            }
        } catch (Throwable ignored) {}
    }

    /**
     * Returns 0 when getFrequency throws, which bandOf turns into an empty band.
     */
    private static int wifiFrequencyMhz(WifiInfo wi) {
        try {
            return wi.getFrequency();
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /** IEEE 802.11 generation label from the API-30 standard constant. */
    private static String standardOf(int code) {
        // Any code not listed here gives an empty label.
        return switch (code) {
            case ScanResult.WIFI_STANDARD_LEGACY -> "802.11 a/b/g";
            case ScanResult.WIFI_STANDARD_11N -> "Wi-Fi 4 (802.11n)";
            case ScanResult.WIFI_STANDARD_11AC -> "Wi-Fi 5 (802.11ac)";
            case ScanResult.WIFI_STANDARD_11AX -> "Wi-Fi 6 (802.11ax)";
            case ScanResult.WIFI_STANDARD_11AD -> "60 GHz (802.11ad)";
            case ScanResult.WIFI_STANDARD_11BE -> "Wi-Fi 7 (802.11be)";
            default -> "";
        };
    }

    /** "fe80::1%wlan0" → "fe80::1": drops the interface scope. */
    private static String stripScope(String addr) {
        if (addr == null) return "";
        // Cuts at the first '%'; an address without one comes back unchanged.
        final int pct = addr.indexOf('%');
        return pct >= 0 ? addr.substring(0, pct) : addr;
    }

    private static String join(List<String> parts, String sep) {
        final StringBuilder sb = new StringBuilder();
        // The separator goes only between parts, so ["a", "b"] gives "a, b" and one part gives
        // that part alone.
        for (int i = 0; i < parts.size(); i++) {
            if (i > 0) sb.append(sep);
            sb.append(parts.get(i));
        }
        return sb.toString();
    }

    /** Qualitative label for an RSSI in dBm ("Excellent" … "Weak"). */
    public static String signalQuality(int rssiDbm) {
        // 0 is the Builder default and means no reading. The thresholds are inclusive: -50 is
        // "Excellent", -60 is "Good", -65 is "Fair" and -71 is "Weak".
        if (rssiDbm == 0) return "";
        if (rssiDbm >= -50) return "Excellent";
        if (rssiDbm >= -60) return "Good";
        if (rssiDbm >= -70) return "Fair";
        return "Weak";
    }

    private NetworkInfoCollector() {}

    /** Mutable scratchpad filled by the per-scope helpers. */
    public static final class Builder {
        /**
         * Package-private fields written directly by collect and its helpers; their defaults
         * describe an offline device with nothing detected.
         */
        boolean vpnActive, metered, roaming, usbConnected;
        boolean btSupported, btEnabled, bleSupported;
        String connectionType = "Offline";
        String wifiStandard = "";
        String wifiBand = "";
        /**
         * -1 marks an unknown link speed, because only positive speeds overwrite it.
         */
        int wifiLinkSpeedMbps = -1;
        int wifiRssiDbm = 0;
        String iface = "";
        String ipv4 = "";
        String ipv6 = "";
        String dns = "";
        String gateway = "";
        String carrier = "";
        String powerSource = "";

        private Builder() {}
    }

    /** Immutable result of {@link #collect(Context)}. */
    public static final class Snapshot {
        public final String connectionType;
        public final boolean vpnActive;
        public final boolean metered;
        public final String wifiStandard;
        public final String wifiBand;
        public final int wifiLinkSpeedMbps;
        public final int wifiRssiDbm;
        public final String iface;
        public final String ipv4;
        public final String ipv6;
        public final String dns;
        public final String gateway;
        public final String carrier;
        public final boolean roaming;
        public final boolean btSupported;
        public final boolean btEnabled;
        public final boolean bleSupported;
        public final boolean usbConnected;
        public final String powerSource; // "AC" | "USB" | "Wireless" | "Not charging"

        /**
         * Copies every field, so later writes to the Builder do not reach this Snapshot.
         */
        public Snapshot(Builder b) {
            connectionType = b.connectionType;
            vpnActive = b.vpnActive;
            metered = b.metered;
            wifiStandard = b.wifiStandard;
            wifiBand = b.wifiBand;
            wifiLinkSpeedMbps = b.wifiLinkSpeedMbps;
            wifiRssiDbm = b.wifiRssiDbm;
            this.iface = b.iface;
            this.ipv4 = b.ipv4;
            this.ipv6 = b.ipv6;
            this.dns = b.dns;
            gateway = b.gateway;
            carrier = b.carrier;
            roaming = b.roaming;
            btSupported = b.btSupported;
            btEnabled = b.btEnabled;
            bleSupported = b.bleSupported;
            usbConnected = b.usbConnected;
            powerSource = b.powerSource;
        }

        /**
         * True only when the Wi-Fi transport won the priority order in collect.
         */
        public boolean isWifi() {
            return "Wi-Fi".equals(connectionType);
        }
    }
}
