package com.zl.infrastructure.event;

/**
 * Set by the game through EventUtil.setCallback to receive the plug-in's events, such as PushMsg.
 */
public interface EventCallback {
    void OnEvent(String eventName);
}
