package com.zl.infrastructure.push;

/**
 * One notification: its icons, title and text.
 */
public class PushItem {
    public int appIcon;
    public int smallIcon;
    public String title;
    public String desc;
}
