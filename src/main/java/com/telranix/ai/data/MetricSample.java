package com.telranix.ai.data;

/**
 * One metric value for a calendar day ({@link #epochDay}), together with
 * the epoch-millis time at which it was recorded ({@link #recordedAt}).
 */
public final class MetricSample {
    /**
     * Day number counted from the epoch, unlike recordedAt, which is in epoch milliseconds.
     */
    public final long epochDay;
    public final int  value;
    public final long recordedAt;

    public MetricSample(long epochDay, int value, long recordedAt) {
        this.epochDay   = epochDay;
        this.value      = value;
        this.recordedAt = recordedAt;
    }
}
