package com.telranix.ai.data;

import android.view.Choreographer;

/**
 * Choreographer-based FPS counter.
 * One-second window keeps the value current.
 */
public class FpsCounter implements Choreographer.FrameCallback {

    private int frameCount = 0;
    private long lastTimestamp = 0L;
    private volatile float currentFps = 0f;
    private volatile boolean running = false;

    @Override
    public void doFrame(long frameTimeNanos) {
        if (!running) return;

        // The first frame only sets the baseline and is not counted.
        if (lastTimestamp == 0L) {
            lastTimestamp = frameTimeNanos;
            frameCount = 0;
        } else {
            frameCount++;
            long elapsedNs = frameTimeNanos - lastTimestamp;
            double elapsedSec = elapsedNs / 1_000_000_000.0;
            if (elapsedSec >= 1.0) {
                // Example: 61 frames over 1.016 s gives about 60.0 fps. The value holds until the
                // next full window.
                currentFps = (float) (frameCount / elapsedSec);
                frameCount = 0;
                lastTimestamp = frameTimeNanos;
            }
        }

        // Re-posts every frame. stop() removes the posted callback, which ends the loop.
        Choreographer.getInstance().postFrameCallback(this);
    }

    public float getFps() {
        return currentFps;
    }

    public void start() {
        if (running) return;
        running = true;
        frameCount = 0;
        lastTimestamp = 0L;
        Choreographer.getInstance().postFrameCallback(this);
    }

    public void stop() {
        running = false;
        // A start() before the next frame then posts the only callback, so frames count once.
        Choreographer.getInstance().removeFrameCallback(this);
    }
}
