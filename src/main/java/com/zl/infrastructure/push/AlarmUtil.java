/*
 * Arms or cancels a one-shot wake-up alarm that broadcasts to the given receiver class. start and
 * cancel build the same broadcast PendingIntent (same component, request code 0), so cancel
 * matches what start armed.
 */
package com.zl.infrastructure.push;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

public class AlarmUtil {
    public static void start(Context context, long intervalTime, Class<?> clz) {
        Intent intent = new Intent(context, clz);

        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        // With FLAG_CANCEL_CURRENT, arming again replaces any earlier pending alarm for this
        // class, so only one stays armed.
        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        // The elapsed-realtime clock counts from boot; with intervalTime 60000 the alarm fires 60
        // s from now and wakes the device.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + intervalTime, sender);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            am.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + intervalTime, sender);
        } else {
            // From M, plain exact alarms are held back in Doze; this variant still fires while the
            // device is idle.
            am.setExactAndAllowWhileIdle(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + intervalTime, sender);
        }
    }

    public static void cancel(Context context, Class<?> clz) {
        Intent intent = new Intent(context, clz);

        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);

        PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        am.cancel(sender);
    }
}
