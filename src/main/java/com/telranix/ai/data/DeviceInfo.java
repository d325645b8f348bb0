/*
 * Holds one immutable snapshot of static device facts: identity and build strings, CPU, GPU, RAM,
 * battery, screen, sensor and library lists, and a decoded SoC record. The constructor assigns
 * every argument to the field of the same name and does nothing else, so no value is validated or
 * defaulted here. Readers such as DeviceSignals.local decide what counts as unknown; that method
 * skips zero or negative counts and sizes, and blank, "—" or "unknown" strings.
 */
package com.telranix.ai.data;

import java.util.List;

public class DeviceInfo {
    public final String brand;
    public final String model;
    public final String androidVersion;
    public final String cpuInfo;
    public final int cpuCores;
    public final String gpuInfo;
    /**
     * DeviceSignals turns this into a rounded gigabyte figure, e.g. 5800 / 1024.0 = 5.66, reported
     * as "6 GB"; a value of 0 or less is left out.
     */
    public final long totalRamMB;
    public final int apiLevel;
    public final String kernelVersion;
    public final boolean wifiConnected;
    public final String ipAddress;
    public final long batteryCapacityUAh;
    public final long batteryCurrentNowUA;
    public final long batteryCurrentAvgUA;
    public final long batteryChargeCounterUAh;
    public final int batteryVoltage;
    public final String batteryHealth;
    public final String batteryTechnology;
    public final int batteryHealthPercent;

    /**
     * DeviceSignals reports a RESOLUTION entry such as "1080x2400" only when both width and height
     * are above zero.
     */
    public final int screenWidth;
    public final int screenHeight;
    public final int screenDensityDpi;
    public final String screenDensityName;
    public final float refreshRate;
    public final float screenSizeInch;

    /**
     * Both lists are stored as the references the caller passed, so later changes to those lists
     * show through this object; final only fixes the reference.
     */
    public final List<String> sensors;
    public final List<String> systemLibraries;

    public final String device;
    public final String product;
    public final String board;
    public final String bootloader;
    public final String fingerprint;
    public final String buildDisplay;
    public final String buildId;
    public final String buildType;
    public final String abis;
    public final boolean usbConnected;

    /** Decoded SoC / chipset identification. */
    public final com.telranix.ai.data.SocIdentifier.SocInfo soc;

    /**
     * Many neighbouring parameters share a type (runs of String, int and long), so swapping two
     * arguments at a call site still compiles; keep the argument order matched to this signature.
     */
    public DeviceInfo(String brand, String model, String androidVersion,
                      String cpuInfo, int cpuCores, String gpuInfo,
                      long totalRamMB, int apiLevel, String kernelVersion,
                      boolean wifiConnected, String ipAddress,
                      long batteryCapacityUAh, long batteryCurrentNowUA,
                      long batteryCurrentAvgUA, long batteryChargeCounterUAh,
                      int batteryVoltage, String batteryHealth,
                      String batteryTechnology, int batteryHealthPercent,
                      int screenWidth, int screenHeight, int screenDensityDpi,
                      String screenDensityName, float refreshRate,
                      float screenSizeInch,
                      List<String> sensors, List<String> systemLibraries,
                      String device, String product, String board,
                      String bootloader, String fingerprint, String buildDisplay,
                      String buildId, String buildType, String abis,
                      boolean usbConnected,
                      com.telranix.ai.data.SocIdentifier.SocInfo soc) {
        this.brand = brand;
        this.model = model;
        this.androidVersion = androidVersion;
        this.cpuInfo = cpuInfo;
        this.cpuCores = cpuCores;
        this.gpuInfo = gpuInfo;
        this.totalRamMB = totalRamMB;
        this.apiLevel = apiLevel;
        this.kernelVersion = kernelVersion;
        this.wifiConnected = wifiConnected;
        this.ipAddress = ipAddress;
        this.batteryCapacityUAh = batteryCapacityUAh;
        this.batteryCurrentNowUA = batteryCurrentNowUA;
        this.batteryCurrentAvgUA = batteryCurrentAvgUA;
        this.batteryChargeCounterUAh = batteryChargeCounterUAh;
        this.batteryVoltage = batteryVoltage;
        this.batteryHealth = batteryHealth;
        this.batteryTechnology = batteryTechnology;
        this.batteryHealthPercent = batteryHealthPercent;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.screenDensityDpi = screenDensityDpi;
        this.screenDensityName = screenDensityName;
        this.refreshRate = refreshRate;
        this.screenSizeInch = screenSizeInch;
        this.sensors = sensors;
        this.systemLibraries = systemLibraries;
        this.device = device;
        this.product = product;
        this.board = board;
        this.bootloader = bootloader;
        this.fingerprint = fingerprint;
        this.buildDisplay = buildDisplay;
        this.buildId = buildId;
        this.buildType = buildType;
        this.abis = abis;
        this.usbConnected = usbConnected;
        // soc may be null; DeviceSignals.local checks for that and only then reads its codename
        // for the CPU entry.
        this.soc = soc;
    }
}
