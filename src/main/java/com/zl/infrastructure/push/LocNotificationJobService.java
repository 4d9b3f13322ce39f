/*
 * Runs push notifications from JobScheduler as a one-shot job that reschedules itself each time it
 * runs. scheduler registers the job after a minimum delay of PushContext.interWakeupTime. When the
 * job starts, it schedules the next run and then posts a notification through PushUtil.push.
 * Callers and the job itself share job id 1, so each new schedule replaces the pending one.
 */
package com.zl.infrastructure.push;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.zl.infrastructure.Log;

import io.reactivex.schedulers.Schedulers;

public class LocNotificationJobService extends JobService {
    private static final String _LogTag = "LocNotificationJobService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Reschedule first, so the chain continues even if the push throws.
        scheduler(this, 1);

        PushUtil.push(this);

        // The work is done by now, so the job is finished on return.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a stopped run is not retried; the next scheduled run still takes
        // over.
        return false;
    }

    public static void scheduler(Context context, int jobID) {
        Log.info(_LogTag, "Begin schedule...");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // schedule on an io thread so the caller is not blocked
            Schedulers.io().scheduleDirect(() -> {
                try {
                    JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

                    // Scheduling again with an id that is already pending replaces that job
                    // instead of adding a second one.
                    JobInfo.Builder jBuilder = new JobInfo.Builder(jobID, new ComponentName(context, LocNotificationJobService.class));

                    // Only a minimum latency is set and no period, so the job runs once per
                    // schedule.
                    jBuilder.setMinimumLatency(PushContext.interWakeupTime);

                    // keep the job across device restarts
                    jBuilder.setPersisted(true);

                    // Failures, such as lacking the boot permission that setPersisted requires,
                    // are only printed, and the chain stops.
                    scheduler.schedule(jBuilder.build());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            });
        } else {
            Log.warn(_LogTag, "Current sdk version is not support job service");
        }
    }

    public static void cancelSchedule(Context context, int jobID){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancel(jobID);
        }
    }
}
