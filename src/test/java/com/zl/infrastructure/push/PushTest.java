/*
 * Tests the push side under Robolectric: PushUtil.start's hourly job and alarm, the notifications
 * they post, the Free Rewards alarm, immediate pushes, badge broadcasts and PushUtil's two
 * helpers. setUp records events and starts pushes with a single title/text row, so any
 * notification from the alarm or the job has a known title. Tests move the clock to an armed
 * alarm's trigger time, fire it and idle the main looper so that its receiver runs. They then read
 * notification 561 and the newest badge broadcast.
 */
package com.zl.infrastructure.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;

import com.unity3d.player.FreeRewardAlarmReceiver;
import com.zl.infrastructure.event.EventUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final JobScheduler jobs = app.getSystemService(JobScheduler.class);
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        // Records each event name, such as "PushMsg", in arrival order.
        EventUtil.setCallback(events::add);
        PushUtil.start(Activity.class, app, android.R.drawable.ic_dialog_info,
                new String[][]{{"Come back", "Your crops are ready"}});
    }

    /**
     * Polls up to 100 times, 50 ms apart (at most 5 s), for pending job id 1; returns null if it
     * never appears.
     */
    private JobInfo awaitJob() throws InterruptedException {
        for (int i = 0; i < 100 && jobs.getPendingJob(1) == null; i++) {
            Thread.sleep(50);
        }
        return jobs.getPendingJob(1);
    }

    private ScheduledAlarm armed(Class<?> receiver) {
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Both receivers' alarms sit in the same AlarmManager, so an alarm is told apart by
            // the receiver class of its saved PendingIntent; the first match wins.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    /** Moves the clock to the alarm's time and lets Android deliver it. */
    private void fire(Class<?> receiver) {
        ScheduledAlarm alarm = armed(receiver);
        // Brings elapsedRealtime exactly to the trigger time, so the next-alarm checks can be
        // written as now plus interWakeupTime.
        ShadowSystemClock.advanceBy(Duration.ofMillis(alarm.triggerAtTime - SystemClock.elapsedRealtime()));
        shadowOf(alarms).fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
    }

    private Notification posted() {
        // Returns null when nothing is posted under id 561.
        return shadowOf(notifications).getNotification(561);
    }

    /**
     * Searches newest first and returns -1 when no badge update was sent, which is kept apart from
     * 0, a cleared badge.
     */
    private int badge() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        for (int i = sent.size() - 1; i >= 0; i--) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(sent.get(i).getAction())) {
                return sent.get(i).getIntExtra("badge_count", -1);
            }
        }
        return -1;
    }

    @Test
    public void startSchedulesTheJobArmsTheAlarmAndCreatesTheChannel() throws Exception {
        JobInfo job = awaitJob();
        // The job waits at least one hour and is persisted. The clock has not moved, so the
        // alarm's trigger is exactly now plus one hour.
        assertEquals(PushContext.interWakeupTime, job.getMinLatencyMillis());
        assertTrue(job.isPersisted());
        assertEquals(SystemClock.elapsedRealtime() + PushContext.interWakeupTime, armed(AlarmReceiver.class).triggerAtTime);
        // Notifications use channel id "Game Push", whose visible name is "Common".
        assertEquals("Common", notifications.getNotificationChannel("Game Push").getName());
    }

    @Test
    public void alarmPostsATextWithBadgeAndEventThenArmsTheNext() throws Exception {
        // The first hourly alarm posts the single text row, raises the badge to 1, sends PushMsg
        // and re-arms one hour after the firing time.
        fire(AlarmReceiver.class);
        Notification notification = posted();
        assertEquals("Game Push", notification.getChannelId());
        assertEquals("Come back", shadowOf(notification).getContentTitle());
        assertEquals("Your crops are ready", shadowOf(notification).getContentText());
        assertEquals(1, badge());
        assertEquals("[PushMsg]", events.toString());
        assertEquals(SystemClock.elapsedRealtime() + PushContext.interWakeupTime, armed(AlarmReceiver.class).triggerAtTime);

        // Tapping the notification opens the activity class given to PushUtil.start.
        notification.contentIntent.send();
        assertEquals(Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void jobPostsAndQueuesItsNextRunAndTheAlarmInsideTheHourPostsNothing() throws Exception {
        awaitJob();
        // Cancelling first ensures that the job awaited next is the one onStartJob queues itself.
        jobs.cancelAll();
        LocNotificationJobService service = Robolectric.buildService(LocNotificationJobService.class).create().get();
        assertFalse(service.onStartJob(null));
        assertEquals(PushContext.interWakeupTime, awaitJob().getMinLatencyMillis());
        assertEquals("Come back", shadowOf(posted()).getContentTitle());

        // After the job's post, the alarm adds no notification; across the job and the alarm
        // exactly one PushMsg is recorded.
        notifications.cancelAll();
        fire(AlarmReceiver.class);
        assertNull(posted());
        assertEquals("[PushMsg]", events.toString());
    }

    @Test
    public void freeRewardsShowsTheStoredTitleAndMessageOnlyWhenBothAreSet() {
        SharedPreferences data = app.getSharedPreferences("AlarmData", Context.MODE_MULTI_PROCESS);
        // With only Title stored the alarm posts nothing; once Msg is added too, Msg becomes the
        // text.
        data.edit().putString("Title", "Free Rewards").commit();
        AlarmUtil.start(app, 1000, FreeRewardAlarmReceiver.class);
        fire(FreeRewardAlarmReceiver.class);
        assertNull(posted());

        data.edit().putString("Msg", "Your chest is waiting").commit();
        AlarmUtil.start(app, 1000, FreeRewardAlarmReceiver.class);
        fire(FreeRewardAlarmReceiver.class);
        assertEquals("Your chest is waiting", shadowOf(posted()).getContentText());

        // cancel removes the armed Free Rewards alarm, leaving none for that receiver.
        AlarmUtil.start(app, 1000, FreeRewardAlarmReceiver.class);
        AlarmUtil.cancel(app, FreeRewardAlarmReceiver.class);
        assertNull(armed(FreeRewardAlarmReceiver.class));
    }

    @Test
    public void pushPostsAtOnceAndDropsBlankTexts() {
        // A blank " " or null text makes push post nothing; the third argument is shown as the
        // title.
        PushUtil.push(app, "News", " ", "Half price today");
        PushUtil.push(app, "News", "Sale", null);
        assertNull(posted());
        PushUtil.push(app, "News", "Sale", "Half price today");
        assertEquals("Sale", shadowOf(posted()).getContentTitle());
    }

    @Test
    public void dismissingTheNotificationClearsTheBadge() throws Exception {
        // Two pushes send badge 1 and then 2. Sending the delete intent reaches
        // NotificationReceiver only after the looper idles, and that sets the badge to 0.
        PushUtil.push(app, "News", "Sale", "Half price today");
        PushUtil.push(app, "News", "Sale", "Last hours");
        assertEquals(2, badge());
        posted().deleteIntent.send();
        ShadowLooper.idleMainLooper();
        assertEquals(0, badge());
    }

    @Test
    public void isRunMatchesTopOrBaseActivityAndIsEmptyTrims() {
        // isRun is true when the package matches the top or the base activity of a running task;
        // here "com.launcher" matches only the base one.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.game", "Main");
        task.baseActivity = new ComponentName("com.launcher", "Home");
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        assertTrue(PushUtil.isRun(app, "com.launcher"));
        assertFalse(PushUtil.isRun(app, "com.other"));
        // isEmpty trims, so a single space counts as empty.
        assertTrue(PushUtil.isEmpty(" "));
        assertFalse(PushUtil.isEmpty("a"));
    }
}
