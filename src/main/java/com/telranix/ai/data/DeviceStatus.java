/*
 * Holds one immutable reading of changing device state (CPU, memory, battery, storage, uptime,
 * network and power), assigned field for field by the constructor with no checks;
 * HealthScoreEngine reads it to score health.
 */
package com.telranix.ai.data;

public class DeviceStatus {
    public final float cpuUsage;
    public final CpuSnapshot cpuSnapshot;
    /**
     * HealthScoreEngine treats this as a percentage, scoring 100 at 0 and 0 at 85 or more.
     */
    public final float memoryUsagePercent;
    public final long memoryUsedMB;
    public final long memoryTotalMB;
    public final int batteryLevel;
    /**
     * HealthScoreEngine scores this on a 30 to 45 scale: 30 or below gives 100 points, 45 or above
     * gives 0.
     */
    public final float batteryTemp;
    public final String batteryStatus;
    public final float storageUsedGB;
    /**
     * A total of 0 or less makes HealthScoreEngine count storage as 0% used, which gives a full
     * storage score.
     */
    public final float storageTotalGB;
    public final float storageFreeGB;
    public final float uptimeHours;
    public final long netDownBytesPerSec;
    public final long netUpBytesPerSec;
    public final int batteryVoltageMv;
    public final float batteryCurrentMa;
    public final float powerMw;

    public DeviceStatus(float cpuUsage, CpuSnapshot cpuSnapshot,
                        float memoryUsagePercent, long memoryUsedMB, long memoryTotalMB,
                        int batteryLevel, float batteryTemp, String batteryStatus,
                        float storageUsedGB, float storageTotalGB, float storageFreeGB,
                        float uptimeHours, long netDownBytesPerSec, long netUpBytesPerSec,
                        int batteryVoltageMv, float batteryCurrentMa, float powerMw) {
        this.cpuUsage = cpuUsage;
        this.cpuSnapshot = cpuSnapshot;
        this.memoryUsagePercent = memoryUsagePercent;
        this.memoryUsedMB = memoryUsedMB;
        this.memoryTotalMB = memoryTotalMB;
        this.batteryLevel = batteryLevel;
        this.batteryTemp = batteryTemp;
        this.batteryStatus = batteryStatus;
        this.storageUsedGB = storageUsedGB;
        this.storageTotalGB = storageTotalGB;
        this.storageFreeGB = storageFreeGB;
        this.uptimeHours = uptimeHours;
        this.netDownBytesPerSec = netDownBytesPerSec;
        this.netUpBytesPerSec = netUpBytesPerSec;
        this.batteryVoltageMv = batteryVoltageMv;
        this.batteryCurrentMa = batteryCurrentMa;
        this.powerMw = powerMw;
    }
}
