package com.zl.infrastructure.event;

import com.zl.infrastructure.Log;

public class EventUtil {
    private static final String _LogTag = "EventUtil";

    private static EventCallback _Callback = null;

    public static void setCallback(EventCallback callback) {
        _Callback = callback;
    }

    /**
     * Hands the event to the game's callback; with none set it is only logged.
     */
    public static void broadcast(String eventName) {
        Log.info(_LogTag, "broadcast event:" + eventName);
        if (_Callback != null) {
            _Callback.OnEvent(eventName);
        }
    }
}
