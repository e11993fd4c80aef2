/*
 * Runs per-key timeout callbacks. put stores a TimeOutHandler under a key and enqueues it in a
 * DelayQueue, and a daemon thread started by the constructor blocks on take() and calls onTimeOut
 * for each handler whose delay has expired. Replacing or removing a key also pulls its earlier
 * handler out of the queue, so only the latest handler per key is left to fire.
 */
package com.dortanix.jweb.timeout;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.DelayQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TimeWork {
    private static final Logger log = LoggerFactory.getLogger(TimeWork.class.getName());

    private final ConcurrentMap<String, TimeOutHandler> id2TimeOutHandlerMap = new ConcurrentHashMap<String, TimeOutHandler>();
    private final DelayQueue<TimeOutHandler> delayQueue = new DelayQueue<TimeOutHandler>();

    private final Thread daemonThread = new Thread() {
        @Override
        public void run() {
            daemonCheck();
        }
    };

    public TimeWork() {
        daemonThread.setDaemon(true);
        daemonThread.setName("Daemon");
        // Started in the constructor, so the queue is polled as soon as the object exists; as a
        // daemon it does not keep the JVM alive.
        daemonThread.start();
    }

    private void daemonCheck() {
        while (true) {
            try {
                TimeOutHandler handler = delayQueue.take();
                if (handler != null) {
                    // Dropped from the map before the callback, so get() no longer returns a
                    // handler that has fired; a newer handler put under the same id stays.
                    id2TimeOutHandlerMap.remove(handler.getId(), handler);
                    handler.onTimeOut();
                }
            } catch (Exception e) {
                // Errors are logged and the loop goes on, so one failing handler does not stop
                // later timeouts.
                log.error("", e);
            }
        }
    }

    public void put(String key, TimeOutHandler value) {
        log.info("TimeWork service start {}", key);
        // The interned string gives equal keys one shared monitor, so a put and a remove for the
        // same key cannot interleave their map and queue steps.
        synchronized (key.intern()) {
            TimeOutHandler oldValue = id2TimeOutHandlerMap.put(key, value);
            if (oldValue != null) {
                delayQueue.remove(oldValue);
            }
            delayQueue.put(value);
        }
    }

    public TimeOutHandler get(String key) {
        return id2TimeOutHandlerMap.get(key);
    }

    public int size() {
        return id2TimeOutHandlerMap.size();
    }

    public void remove(String key) {
        log.info("TimeWork service remove {}", key);
        synchronized (key.intern()) {
            TimeOutHandler handler = id2TimeOutHandlerMap.remove(key);
            if (handler != null) {
                delayQueue.remove(handler);
            }
        }
    }
}
