/*
 * Turns a received broadcast, such as an alarm, into a notification on the "Free Rewards" channel,
 * using a title and message stored in the "AlarmData" shared preferences and posted through
 * PushUtil.
 */
package com.unity3d.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.zl.infrastructure.Log;
import com.zl.infrastructure.push.PushUtil;

public class FreeRewardAlarmReceiver extends BroadcastReceiver {
    private final String _LogTag = "FreeRewardAlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        Log.info(_LogTag, "receive alarm message");
        // MODE_MULTI_PROCESS makes the preferences be re-read from disk, so values written by
        // another process are seen here.
        SharedPreferences sharedPreferences = context.getSharedPreferences("AlarmData", Context.MODE_MULTI_PROCESS);

        String channelName = "Free Rewards";
        String title = sharedPreferences.getString("Title", null);
        String msg = sharedPreferences.getString("Msg", null);

        // A missing key reads as null, and then nothing is posted.
        if (title != null && msg != null) {
            PushUtil.push(context, channelName, title, msg);
        }
    }
}
