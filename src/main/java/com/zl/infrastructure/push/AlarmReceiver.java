/*
 * Shows a push notification whenever the alarm fires, then arms the next one-shot alarm back to
 * this same receiver, so the alarm keeps recurring.
 */
package com.zl.infrastructure.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zl.infrastructure.Log;

public class AlarmReceiver extends BroadcastReceiver {
    private final String _LogTag = "AlarmReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }

        Log.info(_LogTag, "receive alarm message");

        PushUtil.push(context);

        // Without this call the chain would stop after one firing.
        AlarmUtil.start(context, PushContext.interWakeupTime, this.getClass());
    }
}
