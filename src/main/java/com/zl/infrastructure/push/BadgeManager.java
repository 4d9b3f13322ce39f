/*
 * Keeps a running count in the "BadgeData" preferences and, on each change, broadcasts it together
 * with the app's package and launch class so that a launcher can show it. addBadge reads the
 * stored count and writes it plus one, clearBadge writes zero, and both go through setBadge, which
 * stores the count before broadcasting.
 */
package com.zl.infrastructure.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zl.infrastructure.Log;

/**
 * Counts the notifications posted since the badge was last cleared and hands the count to the
 * launcher with the common badge broadcast.
 */
public class BadgeManager {
    private static final String _LogTag = "BadgeManager";

    public static void addBadge(Context context) {
        // With nothing stored the count starts at 0, so the first call sends 1 and a second sends
        // 2, as PushTest expects.
        setBadge(context, preferences(context).getInt("count", 0) + 1);
    }

    public static void clearBadge(Context context) {
        setBadge(context, 0);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences("BadgeData", Context.MODE_MULTI_PROCESS);
    }

    private static void setBadge(Context context, int count) {
        // commit writes synchronously, so a following addBadge reads this count.
        preferences(context).edit().putInt("count", count).commit();

        String packageName = context.getPackageName();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // When the package has no launch intent, the class-name extra goes out as null.
        ComponentName launcher = launch == null ? null : launch.getComponent();

        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", count);
        intent.putExtra("badge_count_package_name", packageName);
        intent.putExtra("badge_count_class_name", launcher == null ? null : launcher.getClassName());
        context.sendBroadcast(intent);

        Log.info(_LogTag, "badge count:" + count);
    }
}
