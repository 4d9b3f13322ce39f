package com.zl.infrastructure.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zl.infrastructure.Log;

/**
 * Receives the delete intent of the notifications that PushUtil posts and clears the badge.
 */
public class NotificationReceiver extends BroadcastReceiver {
    private final String _LogTag = "NotificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !"local_notification_cancelled".equals(intent.getAction())) {
            return;
        }

        Log.info(_LogTag, "notification cancelled");

        BadgeManager.clearBadge(context);
    }
}
