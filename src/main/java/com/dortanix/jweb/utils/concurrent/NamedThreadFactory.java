package com.dortanix.jweb.utils.concurrent;

import java.util.concurrent.ThreadFactory;

/**
 * Names each thread after the factory with a running number, e.g. "Worker-0", "Worker-1". The
 * threads are daemons, so they do not keep the JVM alive.
 */
public class NamedThreadFactory implements ThreadFactory {

    private final String name;
    private final CylicAtomicInteger threadNumber = new CylicAtomicInteger();

    public NamedThreadFactory(String name) {
        this.name = name;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread thread = new Thread(runnable, name + "-" + threadNumber.getAndIncrement());
        thread.setDaemon(true);
        return thread;
    }
}
