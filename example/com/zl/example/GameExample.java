/*
 * Plays one session end to end: launch, sign-in, leaderboards, the hourly alarm and job, a Free
 * Rewards alarm, dismissing a notification and sign-out, printing each outcome. Time only moves
 * through ShadowSystemClock.advanceBy, and queued broadcasts only run on
 * ShadowLooper.idleMainLooper. So every alarm goes through nextAlarm, which does both, and every
 * broadcast that must land calls the looper. The fields app and alarms are filled at launch and
 * shared by the helpers; notification and badge read what has been posted and broadcast so far.
 */
package com.zl.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.unity3d.player.FreeRewardAlarmReceiver;
import com.zl.infrastructure.GamePlay;
import com.zl.infrastructure.push.AlarmUtil;
import com.zl.infrastructure.push.LocNotificationJobService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * Starts the game's activity under Robolectric and plays the player and the clock. The plug-in's
 * packages are instrumented so that its System.currentTimeMillis follows the played clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.zl.infrastructure", "com.unity3d.player"})
public class GameExample {
    // Set in play before any helper runs; the helpers read app and alarms and assume they are set.
    private Application app;
    private AlarmManager alarms;

    private static void say(String line) {
        System.out.println(line);
    }

    @Test
    public void play() throws Exception {
        say("== launch: the game's activity is created");
        // setup() runs onCreate, so pushes are started and GamePlay is initialised before the
        // first isSignedIn.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        app = game.getApplication();
        alarms = app.getSystemService(AlarmManager.class);
        GamePlay gamePlay = GamePlay.getInstance();
        say("isSignedIn() -> " + gamePlay.isSignedIn());

        say("== singIn(): the player picks an account on the sign-in screen");
        gamePlay.singIn();
        // singIn starts the sign-in screen for result; answering it through shadowOf(game) routes
        // the Intent into GameActivity.onActivityResult and from there to GamePlay.
        ShadowActivity.IntentForResult screen = shadowOf(game).getNextStartedActivityForResult();
        say("  sign-in screen started, request code " + screen.requestCode);
        shadowOf(game).receiveResult(screen.intent, Activity.RESULT_OK, new Intent().putExtra("id", "1024")
                .putExtra("displayName", "Ann").putExtra("photoUrl", "https://photos.example/ann.png"));
        say("isSignedIn() -> " + gamePlay.isSignedIn());
        say("getProfile() -> " + gamePlay.getProfile());

        // GamePlayTest expects the best score to be kept, so 900 after 1200 leaves 1200 as the
        // best.
        say("renewLeaderboard(score 1200) -> " + GamePlay.renewLeaderboard(game, "", 1200, true));
        say("renewLeaderboard(score 900) -> " + GamePlay.renewLeaderboard(game, "", 900, true));
        say("showLeaderboard() -> \"" + GamePlay.showLeaderboard(game, "") + "\"");
        screen = shadowOf(game).getNextStartedActivityForResult();
        // Each extra of the leaderboards screen is read as a board name with its best score,
        // defaulting to 0.
        for (String board : screen.intent.getExtras().keySet()) {
            say("  leaderboards screen (request code " + screen.requestCode + "): " + board + " best "
                    + screen.intent.getLongExtra(board, 0));
        }
        shadowOf(game).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        say("  the player closes it; isSignedIn() -> " + gamePlay.isSignedIn());

        say("== an hour later the alarm fires");
        // The earliest alarm is the hourly one that PushUtil.start armed, so the clock moves ahead
        // one hour here.
        nextAlarm();
        notification();
        // Gives the gap from now to the earliest alarm; after nextAlarm it is the next hourly
        // wakeup, re-armed by the alarm just delivered.
        say("  next alarm in " + (Collections.min(shadowOf(alarms).getScheduledAlarms()).triggerAtTime - SystemClock.elapsedRealtime()) + " ms");

        say("== the job runs at once: nothing is posted inside the hour");
        LocNotificationJobService service = Robolectric.buildService(LocNotificationJobService.class).create().get();
        // onStartJob returning false tells JobScheduler that the work is done; the badge is
        // printed to show it did not change.
        say("  onStartJob() -> " + service.onStartJob(null) + " (the job is finished), badge " + badge());
        say("== an hour later the job runs, and the alarm fires with it");
        // With the clock an hour on, both the job and the earliest alarm are due, so both run.
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        service.onStartJob(null);
        notification();
        nextAlarm();
        say("  badge " + badge() + " after the alarm");

        say("== Free Rewards: the game stores Title and Msg and arms the alarm for 10 minutes");
        // Both keys must be set, because PushTest shows that a Title without a Msg posts nothing.
        app.getSharedPreferences("AlarmData", Context.MODE_MULTI_PROCESS).edit()
                .putString("Title", "Free Rewards").putString("Msg", "Your daily chest is ready!").commit();
        // 10 * 60 * 1000 = 600,000 ms, so nextAlarm moves the clock ten minutes; this is the
        // earliest alarm as long as the hourly one is further out.
        AlarmUtil.start(app, 10 * 60 * 1000, FreeRewardAlarmReceiver.class);
        nextAlarm();
        Notification shown = notification();

        say("== the player dismisses the notification");
        // The delete intent is received by NotificationReceiver, which clears the badge; the
        // looper must idle before badge() can see the 0 broadcast.
        shown.deleteIntent.send();
        ShadowLooper.idleMainLooper();
        say("  badge " + badge());

        say("== signOut()");
        gamePlay.signOut();
        say("isSignedIn() -> " + gamePlay.isSignedIn() + ", getProfile() -> \"" + gamePlay.getProfile() + "\"");
    }

    /** Moves the clock to the next alarm and lets Android deliver it. */
    private void nextAlarm() {
        // Collections.min gives the earliest scheduled alarm and throws if none is armed.
        ScheduledAlarm alarm = Collections.min(shadowOf(alarms).getScheduledAlarms());
        // Moves elapsedRealtime to exactly the trigger time; an alarm 3,600,000 ms ahead advances
        // the clock by that much.
        ShadowSystemClock.advanceBy(Duration.ofMillis(alarm.triggerAtTime - SystemClock.elapsedRealtime()));
        shadowOf(alarms).fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
    }

    private Notification notification() {
        // Reads notification id 561, the id the plug-in posts under; callers use it only after
        // something has been posted, as a null return would fail on getChannelId.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(561);
        say("  notification 561 on \"" + shown.getChannelId() + "\": " + shadowOf(shown).getContentTitle()
                + " / " + shadowOf(shown).getContentText() + ", badge " + badge());
        return shown;
    }

    // Scans every broadcast sent and keeps the last badge update, so the value is the most recent
    // count, or 0 when none has been sent.
    private int badge() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent last = null;
        for (Intent intent : sent) {
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())) {
                last = intent;
            }
        }
        return last == null ? 0 : last.getIntExtra("badge_count", 0);
    }
}
