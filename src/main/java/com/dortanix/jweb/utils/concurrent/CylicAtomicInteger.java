/*
 * Hands out values 0 to Integer.MAX_VALUE, then wraps back to 0 instead of overflowing to negative
 * values.
 */
package com.dortanix.jweb.utils.concurrent;

import java.util.concurrent.atomic.AtomicInteger;

public class CylicAtomicInteger {
    private final AtomicInteger atomicInteger = new AtomicInteger(0);

    public int getAndIncrement() {
        for (; ; ) {
            int tempIntValue = atomicInteger.get();
            // Returns MAX_VALUE and resets to 0; a failed CAS means another thread moved first, so
            // the loop reads again and retries.
            if (tempIntValue == Integer.MAX_VALUE) {
                if (atomicInteger.compareAndSet(tempIntValue, 0)) {
                    return tempIntValue;
                }
            } else if (atomicInteger.compareAndSet(tempIntValue, tempIntValue + 1)) {
                return tempIntValue;
            }
        }
    }

    public int get() {
        return atomicInteger.get();
    }
}
