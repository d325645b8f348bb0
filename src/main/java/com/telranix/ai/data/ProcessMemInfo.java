/*
 * Immutable memory snapshot for one process: pid, name, PSS in kilobytes with a float percentage,
 * and virtual size in kilobytes.
 */
package com.telranix.ai.data;

public class ProcessMemInfo {
    public final int pid;
    public final String name;
    public final long pssKB;
    public final float pssPercent;
    public final long vmSizeKB;

    public ProcessMemInfo(int pid, String name, long pssKB, float pssPercent, long vmSizeKB) {
        this.pid = pid;
        this.name = name;
        this.pssKB = pssKB;
        this.pssPercent = pssPercent;
        this.vmSizeKB = vmSizeKB;
    }
}
