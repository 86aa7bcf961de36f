package com.evvivo.common.rendering.internal;

import java.util.concurrent.TimeUnit;

/**
 * One process-wide clock that ticks 60 times a second.
 */
public enum GlobalTicker {
    INSTANCE;

    /**
     * 1 000 000 000 / 60 = 16 666 666 ns by integer division, so 60 ticks fall slightly short of
     * one second.
     */
    private static final long TICK_NANOS = TimeUnit.SECONDS.toNanos(1) / 60;

    private final long origin = System.nanoTime();

    /**
     * Blocks the calling thread until the next tick.
     *
     * @return true at the tick, false when the thread was interrupted while it waited
     */
    public boolean tick() {
        final long elapsed = System.nanoTime() - origin;
        try {
            // Sleeps to the next whole multiple of TICK_NANOS after origin, so threads calling at
            // different times wake on the same boundary. At an exact boundary it waits a full
            // tick.
            TimeUnit.NANOSECONDS.sleep(TICK_NANOS - elapsed % TICK_NANOS);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }
}
