package com.dortanix.jweb.timeout;

import java.util.concurrent.Delayed;
import java.util.concurrent.TimeUnit;

/**
 * A time-out kept by TimeWork under its id: onTimeOut() runs once the delay given at creation has
 * passed.
 */
public abstract class TimeOutHandler implements Delayed {

    private final String id;

    /**
     * In System.nanoTime() terms.
     */
    private final long deadline;

    public TimeOutHandler(String id, long delay, TimeUnit unit) {
        this.id = id;
        this.deadline = System.nanoTime() + unit.toNanos(delay);
    }

    public String getId() {
        return id;
    }

    public abstract void onTimeOut();

    @Override
    public long getDelay(TimeUnit unit) {
        return unit.convert(deadline - System.nanoTime(), TimeUnit.NANOSECONDS);
    }

    @Override
    public int compareTo(Delayed other) {
        return Long.compare(getDelay(TimeUnit.NANOSECONDS), other.getDelay(TimeUnit.NANOSECONDS));
    }
}
