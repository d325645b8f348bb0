package com.telranix.ai.data;

/** One row in the memory breakdown (label, size in KB, percent, indent depth). */
public class MemEntry {
    public final String label;
    public final long sizeKB;
    public final float percent;
    /**
     * Indent level in the breakdown: 0 for the physical total, 1 to 3 for rows nested beneath it.
     */
    public final int depth;

    public MemEntry(String label, long sizeKB, float percent, int depth) {
        this.label = label;
        this.sizeKB = sizeKB;
        this.percent = percent;
        this.depth = depth;
    }
}
