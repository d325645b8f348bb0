/*
 * Holds the result of one memory collection: the ordered breakdown rows, plus the collecting
 * process's own PSS and private dirty sizes in KB.
 */
package com.telranix.ai.data;

import java.util.List;

/** Full physical memory breakdown returned by {@link MemoryDetailCollector#collect()}. */
public class MemoryBreakdown {
    public final List<MemEntry> entries;
    public final long appPssKB;
    public final long appPrivateKB;

    public MemoryBreakdown(List<MemEntry> entries, long appPssKB, long appPrivateKB) {
        this.entries = entries;
        this.appPssKB = appPssKB;
        this.appPrivateKB = appPrivateKB;
    }
}
