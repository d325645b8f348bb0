package com.telranix.ai.data;

import java.util.List;

/** One CPU sample: this app's CPU % and the per-core load, where -1 marks an offline core. */
public class CpuSnapshot {
    public final float overall;
    public final List<Float> perCore;
    public final int coreCount;
    public final int onlineCount;

    public CpuSnapshot(float overall, List<Float> perCore, int coreCount, int onlineCount) {
        this.overall = overall;
        this.perCore = perCore;
        this.coreCount = coreCount;
        this.onlineCount = onlineCount;
    }
}
