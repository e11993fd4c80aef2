/*
 * Registers Quartz jobs by name in the default group and deletes them by name. Each schedule call
 * builds a JobDetail and a trigger under the same name, optionally stores an extra object in the
 * job data map, and hands both to the injected Scheduler. The trigger fires on a cron expression,
 * or once or minutely from a start time. setQuartzScheduler must be called first; until then every
 * call fails, is logged and returns false, as any failure does.
 */
package com.dortanix.jweb.quartz;

import java.util.Date;
import java.util.UUID;

import org.quartz.CronScheduleBuilder;
import org.quartz.CronTrigger;
import org.quartz.Job;
import org.quartz.JobBuilder;
import org.quartz.JobDetail;
import org.quartz.JobKey;
import org.quartz.ObjectAlreadyExistsException;
import org.quartz.Scheduler;
import org.quartz.SimpleScheduleBuilder;
import org.quartz.SimpleTrigger;
import org.quartz.TriggerBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuartzSchedulerService {

	/**
	 * Job data map key for the optional extra object, so a job can look it up with the same
	 * constant.
	 */
	public  static final String EXTRA_JSON = "EXTRA_JSON";
	
	private static Logger logger = LoggerFactory.getLogger(QuartzSchedulerService.class);

	public boolean schedule(String name,
			String cronExpression,Class<? extends Job> jobCls) {
		return schedule(name, cronExpression, jobCls, null);
	}
	
	public boolean schedule(String name,
			String cronExpression,Class<? extends Job> jobCls,Object extra) {
		
		boolean r = false ;
		
		// A blank or null name becomes a random UUID, which is not returned, so such a job cannot
		// later be removed by name.
		if(name == null || name.trim().equals("")){
			name = UUID.randomUUID().toString();
		}
		try {
			JobDetail jobDetail = JobBuilder.newJob(jobCls)
					.withIdentity(name, Scheduler.DEFAULT_GROUP).build();
			
			if(null!=extra){
				jobDetail.getJobDataMap().put(EXTRA_JSON, extra);
			}
			
			// An unparsable cron expression throws here; the general catch turns that into false.
			CronTrigger cronTrigger = TriggerBuilder
					.newTrigger()
					.withIdentity(name,Scheduler.DEFAULT_GROUP)
					.withSchedule(
							CronScheduleBuilder.cronSchedule(cronExpression))
					.forJob(jobDetail).build();

			quartzScheduler.scheduleJob(jobDetail, cronTrigger);
			
			r = true ;
		} catch (ObjectAlreadyExistsException e ){
			logger.error("add job : {},{} faild,名称重复", name);
		}catch (Exception e) {
			e.printStackTrace();
			logger.error("add job : {},{} faild,其他错误", name);
		}
		return r ;
	}

	
	public boolean schedule(String name,Date startTime,Class<? extends Job> jobCls){
		return schedule(name, startTime, jobCls, null);
	}
	
	public boolean schedule(String name,Date startTime,Class<? extends Job> jobCls,Object extra){
		// A null endTime means the trigger gets no repeat schedule, so the -1 count is never used
		// and the job fires once at startTime.
		return schedule(name, startTime,null,-1, jobCls, extra);
	}
	
	public boolean schedule(String name,Date startTime,Date endTime,int repeatMinutelyForTotalCount,Class<? extends Job> jobCls,Object extra){
		
		boolean r = false ;
		
		if(name == null || name.trim().equals("")){
			name = UUID.randomUUID().toString();
		}
		try {
			JobDetail jobDetail = JobBuilder.newJob(jobCls)
					.withIdentity(name, Scheduler.DEFAULT_GROUP).build();
			
			if(null!=extra){
				jobDetail.getJobDataMap().put(EXTRA_JSON, extra);
			}
			
			TriggerBuilder triggerBuilder = TriggerBuilder
					.newTrigger()
					.withIdentity(name,Scheduler.DEFAULT_GROUP)
					.startAt(startTime)
					;
			
			// With an endTime the job fires every minute up to the total count, stopping early at
			// endTime. For example, a count of 3 from 10:00 fires at 10:00, 10:01 and 10:02. A
			// count below 1 throws and returns false. Without an endTime Quartz's default simple
			// schedule applies, so the cast below holds in both cases.
			if(null!=endTime){
				triggerBuilder.endAt(endTime)
				.withSchedule(SimpleScheduleBuilder.repeatMinutelyForTotalCount(repeatMinutelyForTotalCount))
				;
			}
			
			SimpleTrigger simpleTrigger = (SimpleTrigger) triggerBuilder.forJob(jobDetail).build();
			
			quartzScheduler.scheduleJob(jobDetail, simpleTrigger);
			
			r = true ;
		}catch (ObjectAlreadyExistsException e ){
			logger.info("重复");
		}catch (Exception e) {
			logger.error("add job : " + name + " failed", e);
		}
		
		return r ;
	}
	
	/**
	 * Returns true whenever deleteJob does not throw, even if no job had this name; deleting a job
	 * also drops its triggers.
	 */
	public boolean removeSchedule(String name){
		boolean r = false;
		try {
			quartzScheduler.deleteJob(JobKey.jobKey(name, Scheduler.DEFAULT_GROUP));
			r = true ;
		} catch (Exception e) {
			logger.error("remove job : {},{} faild", name);
		}
		return r;
	}
	
	private Scheduler quartzScheduler;

	public Scheduler getQuartzScheduler() {
		return quartzScheduler;
	}

	public void setQuartzScheduler(Scheduler quartzScheduler) {
		this.quartzScheduler = quartzScheduler;
	}
}
