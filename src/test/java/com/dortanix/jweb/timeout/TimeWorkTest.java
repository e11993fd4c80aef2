/*
 * Exercises TimeWork's delayed handlers with real sleeps; each handler appends its label to fired
 * when onTimeOut runs. One test sees a handler stay retrievable before its 200 ms delay, fire once
 * afterwards, and then disappear from TimeWork. The other shows that putting a second handler
 * under the same key leaves only the second to fire, and that remove stops a pending handler.
 */
package com.dortanix.jweb.timeout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TimeWorkTest {

    /**
     * A CopyOnWriteArrayList is used because onTimeOut may run on a thread other than the test's.
     */
    private final List<String> fired = new CopyOnWriteArrayList<String>();
    private final TimeWork timeWork = new TimeWork();

    /**
     * The handler's id is the key it is put under.
     */
    private TimeOutHandler handler(String key, final String label, long delayMillis) {
        return new TimeOutHandler(key, delayMillis, TimeUnit.MILLISECONDS) {
            @Override
            public void onTimeOut() {
                fired.add(label);
            }
        };
    }

    @Test
    public void firesOnceAfterTheDelay() throws Exception {
        TimeOutHandler handler = handler("a", "a", 200);
        timeWork.put("a", handler);
        // At 100 ms the 200 ms delay has not yet passed; by about 400 ms it has, which leaves 200
        // ms of margin for scheduling lag.
        Thread.sleep(100);
        assertSame(handler, timeWork.get("a"));
        assertEquals(0, fired.size());
        Thread.sleep(300);
        assertEquals(1, fired.size());
        assertNull(timeWork.get("a"));
    }

    @Test
    public void replacesAndCancels() throws Exception {
        timeWork.put("k", handler("k", "first", 100));
        timeWork.put("k", handler("k", "second", 200));
        timeWork.put("gone", handler("gone", "gone", 100));
        timeWork.remove("gone");
        // The 400 ms wait covers the 200 ms delay of "second", while "first" (100 ms) and "gone"
        // would already have fired if they were still scheduled. A single entry therefore proves
        // that both were cancelled.
        Thread.sleep(400);
        assertEquals(1, fired.size());
        assertEquals("second", fired.get(0));
        assertEquals(0, timeWork.size());
    }
}
