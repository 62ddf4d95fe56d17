package com.valdetro.home.activities.Location;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

/**
 * Schedules the home-isolation job (LocationJobService), which sends the patient's location
 * periodically.
 */
public class Util {

    /** The job's fixed id. A job already scheduled under it is kept, so calling again is harmless. */
    static final int LOCATION_JOB_ID = 1;
    static final long LOCATION_JOB_PERIOD = 15 * 60 * 1000;

    public static void schedulerJob(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (JobInfo job : jobScheduler.getAllPendingJobs()) {
            if (job.getId() == LOCATION_JOB_ID) {
                return;
            }
        }
        JobInfo job = new JobInfo.Builder(LOCATION_JOB_ID, new ComponentName(context, LocationJobService.class))
                .setPeriodic(LOCATION_JOB_PERIOD)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        jobScheduler.schedule(job);
    }
}
