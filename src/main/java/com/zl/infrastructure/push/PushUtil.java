/*
 * Posts local push notifications and keeps two wake-up sources firing them: a self-rescheduling
 * JobScheduler job and a self-rearming alarm. start must run first: it fills PushContext, which
 * supplies the main activity, icons and item text, and it arms both triggers. Each trigger calls
 * push(Context), which throttles on a timestamp stored in shared preferences, so two triggers
 * close together produce one notification. All notifications share one channel id and one
 * notification id, so a new one replaces the previous one.
 */
package com.zl.infrastructure.push;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.zl.infrastructure.Log;
import com.zl.infrastructure.event.EventUtil;

import java.util.List;

public class PushUtil {
    private static final String _LogTag = "PushUtil";
    private static final int PUSH_NOTIFICATION_ID = 561;

    public static void start(Class<?> mainActivityClass, Context context, int smallIcon, String [][] texts) {
        // The large icon comes from the application's own launcher icon, while the small icon
        // comes from the caller.
        PushContext.getInstance().initial(mainActivityClass, context.getApplicationContext().getApplicationInfo().icon, smallIcon, texts);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //start - cancel and schedule again
            LocNotificationJobService.cancelSchedule(context, 1);

            LocNotificationJobService.scheduler(context, 1);
        }
        // The alarm is armed on every SDK level, so on Lollipop and later both the job and the
        // alarm run.
        AlarmUtil.start(context, PushContext.interWakeupTime, AlarmReceiver.class);

        createNotificationChannel(context, PushUtil.DEFAULT_CHANNEL_NAME);
    }

    public static void push(Context context) {
        try {
            Context application = context.getApplicationContext();
            // MODE_MULTI_PROCESS makes the stored time be re-read, so a push written by another
            // process is seen.
            SharedPreferences pushPreferences = application.getSharedPreferences("PushData", Context.MODE_MULTI_PROCESS);
            long time = pushPreferences.getLong("time", 0);
            long currentTime = System.currentTimeMillis();

            // A missing key gives 0, so the first push passes. With interWakeupTime 3600000 and
            // last push at T, a trigger at T+3599990 is skipped and one at T+3599996 goes through;
            // the 5 ms slack lets a slightly early trigger pass.
            if (currentTime - time < (PushContext.interWakeupTime - 5)) {
                Log.debug(_LogTag, "interval time is not enough,last time is :" + time);
                return;
            }

            SharedPreferences.Editor editor = pushPreferences.edit();
            editor.putLong("time", currentTime);
            // The timestamp is saved before the notification is built, so a failed post still uses
            // up the interval.
            editor.commit();

            PushUtil.push(context, PushContext.getInstance().selectPushItem(), DEFAULT_CHANNEL_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This bypasses the throttle. channelName only becomes the visible channel name; the channel
     * id stays fixed.
     */
    public static void push(Context context, String channelName, String title, String desc) {
        PushItem pushItem = PushContext.getInstance().createItem(title, desc);
        Log.info(_LogTag, "appIcon:" + pushItem.appIcon + ",smallIcon:" + pushItem.smallIcon);

        PushUtil.push(context, pushItem, channelName);
    }

    private static void push(Context context, PushItem item, String channelName) {
        try {
            //create open MainActivity
            Intent in = new Intent(context, PushContext.getInstance().getMainActivity());
            // NEW_TASK allows starting from a service or receiver context, and CLEAR_TOP with
            // SINGLE_TOP reuse a running main activity instead of stacking another.
            in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across pushes and
            // refreshes its contents.
            PendingIntent onClickIntent = PendingIntent.getActivity(context, 0, in, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            //create clear intent
            Intent clearIntent = new Intent(context, NotificationReceiver.class);
            clearIntent.setAction("local_notification_cancelled");
            // The delete intent fires when the user dismisses the notification, sending this
            // action to NotificationReceiver.
            PendingIntent onClearIntent = PendingIntent.getBroadcast(context, 0, clearIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            generateNotification(context, channelName, item, onClickIntent, onClearIntent);

            // These run whether or not generateNotification posted anything, since it reports
            // nothing back.
            BadgeManager.addBadge(context);

            EventUtil.broadcast("PushMsg");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final String PUSH_NOTIFICATION_CHANNEL = "Game Push";
    private static final String DEFAULT_CHANNEL_NAME = "Common";

    private static void createNotificationChannel(Context context, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The id is fixed and only the display name varies. Creating an existing channel again
            // updates its name but keeps the user's settings.
            NotificationChannel channel = new NotificationChannel(PushUtil.PUSH_NOTIFICATION_CHANNEL, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableLights(false);
            channel.setLightColor(Color.GREEN);
            channel.setShowBadge(true);
            channel.enableVibration(true);
            channel.enableLights(false);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }

    private static void generateNotification(Context context, String channelName, PushItem pushItem, PendingIntent onClickIntent, PendingIntent onClearIntent) {
        try {
            // A blank title or text, such as whitespace only, posts nothing.
            if (isEmpty(pushItem.title) || isEmpty(pushItem.desc) || onClickIntent == null || onClearIntent == null)
                return;

            createNotificationChannel(context, channelName);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, PUSH_NOTIFICATION_CHANNEL);

            // This flag indicates that the message should only alert the user
            // the first time it appears in the status bar, not every time
            // an update comes in.
            builder.setOnlyAlertOnce(true);
            // no default sound, vibration or lights
            builder.setDefaults(0);
            //调节icon
            builder.setBadgeIconType(NotificationCompat.BADGE_ICON_SMALL);
            builder.setNumber(1);

            builder.setAutoCancel(true);
            //设置通知小ICON
            builder.setSmallIcon(pushItem.smallIcon);
            //设置通知大ICON
            Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), pushItem.appIcon);
            builder.setLargeIcon(largeIcon);
            //设置通知标题
            builder.setContentTitle(pushItem.title);
            //设置通知内容
            builder.setContentText(pushItem.desc);
            //设置点击后回调
            builder.setContentIntent(onClickIntent);
            builder.setDeleteIntent(onClearIntent);
            builder.setWhen(System.currentTimeMillis());
            // This priority matters only below O; from O the channel's importance decides.
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            NotificationManagerCompat manager = NotificationManagerCompat.from(context);
            Notification notification = builder.build();

            // The fixed id 561 means each push replaces the notification already shown.
            manager.notify(PUSH_NOTIFICATION_ID, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports whether any task has packageName as its top or base activity, checking up to 100
     * running tasks.
     */
    public static boolean isRun(Context context, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        //获得当前任务栈
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(100);
        boolean isAppRunning = false;

        //循环查找指定包名的应用
        for (ActivityManager.RunningTaskInfo taskInfo : runningTasks) {
            // The loop stops at the first match, so only that task is logged.
            if (taskInfo.topActivity.getPackageName().equals(packageName) || taskInfo.baseActivity.getPackageName().equals(packageName)) {
                isAppRunning = true;

                Log.debug(_LogTag, taskInfo.topActivity.getPackageName() + " info.baseActivity.getPackageName()=" + taskInfo.baseActivity.getPackageName());

                break;
            }
        }

        Log.debug(_LogTag, packageName + " is running :" + isAppRunning);

        return isAppRunning;
    }

    public static boolean isEmpty(String str) {
        // Trimming makes "  " count as empty, the same as null or "".
        if (str == null || "".equals(str.trim())) {
            return true;
        }

        return false;
    }
}
