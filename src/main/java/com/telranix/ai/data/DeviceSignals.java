package com.telranix.ai.data;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;

import java.util.Locale;
import java.util.Map;

/**
 * Derives the <b>local trust signals</b> — the device's own physical facts
 * (SoC codename, GPU, core count, RAM, resolution, kernel, platform, sensors).
 *
 * <p>The GL renderer is reported raw as {@code GPU_MODEL}, alongside a derived
 * {@code GPU_VENDOR}.
 */
public final class DeviceSignals {

    private DeviceSignals() {}

    /** Assembles the local signal map (only keys the device can supply). */
    public static Map<String, String> local(Context ctx, DeviceInfo d) {
        Map<String, String> m = SpecComparison.newLocalMap();

        if (d.cpuCores > 0) m.put("CORES", String.valueOf(d.cpuCores));
        // Rounds to whole GB: 7680 MB is 7.5 and gives "8 GB"; 5800 MB gives "6 GB".
        if (d.totalRamMB > 0) m.put("RAM", Math.round(d.totalRamMB / 1024.0) + " GB");
        if (d.screenWidth > 0 && d.screenHeight > 0) {
            // Width and height are kept in the order reported, so rotation or orientation affects
            // the string.
            m.put("RESOLUTION", d.screenWidth + "x" + d.screenHeight);
        }
        put(m, "KERNEL", d.kernelVersion);
        put(m, "GPU_MODEL", d.gpuInfo);
        put(m, "GPU_VENDOR", gpuVendor(d.gpuInfo));
        put(m, "PLATFORM", Build.HARDWARE);
        // CPU comes only from the decoded SoC codename and is omitted when soc is null.
        if (d.soc != null && isMeaningful(d.soc.codename)) {
            m.put("CPU", d.soc.codename);
        }

        collectSensors(ctx, m);
        return m;
    }

    private static void collectSensors(Context ctx, Map<String, String> m) {
        SensorManager sm = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        // Without a SensorManager the sensor codes are skipped, but the fingerprint check below
        // still runs.
        if (sm != null) {
            putSensor(m, sm, "ACCELEROMETER",    Sensor.TYPE_ACCELEROMETER);
            putSensor(m, sm, "GYROSCOPE",        Sensor.TYPE_GYROSCOPE);
            putSensor(m, sm, "MAGNETOMETER",     Sensor.TYPE_MAGNETIC_FIELD);
            putSensor(m, sm, "BAROMETER",        Sensor.TYPE_PRESSURE);

            // Ambient-light and proximity are reported together as a single ALSPS code.
            if (sm.getDefaultSensor(Sensor.TYPE_LIGHT) != null
                    || sm.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null) {
                m.put("ALSPS", "present");
            }
        }

        // Fingerprint reader is a SYSTEM FEATURE (not a SensorManager sensor)
        // — it shows up only in PackageManager.hasSystemFeature.
        PackageManager pm = ctx.getPackageManager();
        if (pm != null && pm.hasSystemFeature(PackageManager.FEATURE_FINGERPRINT)) {
            m.put("FINGERPRINT_SENSOR", "present");
        }
    }

    private static void putSensor(Map<String, String> m, SensorManager sm,
                                  String code, int type) {
        Sensor s = sm.getDefaultSensor(type);
        if (s != null) {
            // Report the sensor's actual name (e.g. "BMA422 Accelerometer"); fall
            // back to "present" if the name is absent.
            String name = s.getName();
            m.put(code, (name == null || name.trim().isEmpty()) ? "present" : name);
        }
    }

    /**
     * The first match wins in this order. Null means the vendor is unknown, and put() then omits
     * GPU_VENDOR.
     */
    private static String gpuVendor(String gpuInfo) {
        if (gpuInfo == null) return null;
        String g = gpuInfo.toLowerCase(Locale.US);
        if (g.contains("adreno")) return "Qualcomm";
        if (g.contains("mali") || g.contains("immortalis")) return "ARM";
        if (g.contains("xclipse")) return "Samsung";
        if (g.contains("powervr")) return "Imagination";
        if (g.contains("apple")) return "Apple";
        return null; // Unknown vendor — omit, don't guess
    }

    private static void put(Map<String, String> m, String key, String value) {
        if (isMeaningful(value)) m.put(key, value);
    }

    /**
     * The em dash and "unknown" are placeholder values, compared after trimming; "unknown" is
     * matched in any case.
     */
    private static boolean isMeaningful(String v) {
        return v != null && !v.trim().isEmpty()
                && !"—".equals(v.trim())
                && !"unknown".equalsIgnoreCase(v.trim());
    }
}
