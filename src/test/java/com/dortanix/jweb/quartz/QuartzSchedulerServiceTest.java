/*
 * Drives QuartzSchedulerService against a real in-memory Quartz scheduler that each test starts
 * and shuts down. RecordingJob puts the JSON string that the service stored in the job data map
 * under EXTRA_JSON onto a shared queue. The tests poll that queue with a timeout to see both that
 * a job ran and what data it carried. One test covers cron and start-time scheduling and removal;
 * the other inspects the SimpleTrigger built from a start, an end and a count, and checks that a
 * name already in use is refused.
 */
package com.dortanix.jweb.quartz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Date;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.quartz.Job;
import org.quartz.JobExecutionContext;
import org.quartz.JobKey;
import org.quartz.Scheduler;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerKey;
import org.quartz.impl.StdSchedulerFactory;

public class QuartzSchedulerServiceTest {

    /**
     * The queue is static because Quartz creates a new RecordingJob instance for each firing, so
     * the job can reach only static state.
     */
    private static final BlockingQueue<Object> extras = new LinkedBlockingQueue<Object>();

    public static class RecordingJob implements Job {
        public void execute(JobExecutionContext context) {
            extras.add(context.getJobDetail().getJobDataMap().get(QuartzSchedulerService.EXTRA_JSON));
        }
    }

    private final QuartzSchedulerService service = new QuartzSchedulerService();
    private Scheduler scheduler;

    @Before
    public void startScheduler() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("org.quartz.scheduler.instanceName", "jweb-test");
        properties.setProperty("org.quartz.threadPool.threadCount", "2");
        // RAMJobStore keeps jobs only in memory, so every test begins with an empty store.
        properties.setProperty("org.quartz.jobStore.class", "org.quartz.simpl.RAMJobStore");
        scheduler = new StdSchedulerFactory(properties).getScheduler();
        scheduler.start();
        service.setQuartzScheduler(scheduler);
        // The queue is cleared after the scheduler starts, so an entry left over from an earlier
        // test cannot satisfy a later poll.
        extras.clear();
    }

    @After
    public void stopScheduler() throws Exception {
        // Passing true makes shutdown wait for running jobs, so no job can add to the queue during
        // the next test.
        scheduler.shutdown(true);
    }

    @Test
    public void runsJobsByCronAndByStartTime() throws Exception {
        // "* * * * * ?" fires every second, so a run should arrive within the 3-second poll; a
        // timeout makes poll return null, which fails the equals check.
        assertTrue(service.schedule("cron", "* * * * * ?", RecordingJob.class, "{\"by\":\"cron\"}"));
        assertEquals("{\"by\":\"cron\"}", extras.poll(3, TimeUnit.SECONDS));
        assertTrue(service.removeSchedule("cron"));
        // The job key is checked, so removal deletes the job and not only its trigger.
        assertFalse(scheduler.checkExists(JobKey.jobKey("cron")));

        assertTrue(service.schedule("once", new Date(), RecordingJob.class, "{\"by\":\"start\"}"));
        assertEquals("{\"by\":\"start\"}", extras.poll(3, TimeUnit.SECONDS));
    }

    @Test
    public void repeatsUntilEndTimeAndRefusesNameInUse() throws Exception {
        // The start is one minute ahead, so nothing fires during the test.
        Date start = new Date(System.currentTimeMillis() + 60000);
        Date end = new Date(start.getTime() + 600000);
        assertTrue(service.schedule("repeat", start, end, 3, RecordingJob.class, null));
        SimpleTrigger trigger = (SimpleTrigger) scheduler.getTrigger(TriggerKey.triggerKey("repeat"));
        // A count of 3 becomes a repeat count of 2, because Quartz counts repeats after the first
        // firing.
        assertEquals(2, trigger.getRepeatCount());
        assertEquals(60000, trigger.getRepeatInterval());
        assertEquals(end, trigger.getEndTime());

        // Both overloads return false for a name that is already scheduled instead of replacing
        // it.
        assertFalse(service.schedule("repeat", start, RecordingJob.class));
        assertFalse(service.schedule("repeat", "0 0 12 * * ?", RecordingJob.class));
    }
}
