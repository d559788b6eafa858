/*
 * Schedules a periodic job that starts both keep-alive services each time it runs. startJob
 * registers the job under a fixed id, and onStartJob does all of its work at once.
 */
package com.TalnoVex.SmartCampus.plug_in.keepalive;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * A periodic job that starts the keep-alive services again each time it runs.
 */
public class MyJobService extends JobService {
    private static final String TAG = "[FMP]" + MyJobService.class.getSimpleName();
    private static final int JOB_ID = 1;

    public static void startJob(Context context) {
        Log.d(TAG, "-----------startJob()-----------");
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context, MyJobService.class))
                .setPeriodic(JobInfo.getMinPeriodMillis())
                .build();
        // Scheduling again under the same JOB_ID replaces the existing job instead of adding a
        // second one. The period is the shortest the platform allows.
        jobScheduler.schedule(jobInfo);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.d(TAG, "-----------onStartJob()-----------");
        startService(new Intent(this, LocalService.class));
        startService(new Intent(this, RemoteService.class));
        // Returning false means the work is already done and needs no jobFinished call. The
        // periodic schedule still runs the job again.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
