package com.zl.infrastructure.push;

import java.util.Random;

/**
 * Keeps what the game hands to PushUtil.start: the activity a notification opens, the icons and
 * the texts to pick from.
 */
public class PushContext {
    // One hour, the gap between two wakeups.
    public static final long interWakeupTime = 60 * 60 * 1000;

    private static final PushContext instance = new PushContext();

    public static PushContext getInstance() {
        return instance;
    }

    private final Random random = new Random();
    private Class<?> mainActivity = null;
    private int appIcon = 0;
    private int smallIcon = 0;
    private String[][] texts = null;

    /**
     * Each row of texts is one notification: its title, then its text.
     */
    public void initial(Class<?> mainActivity, int appIcon, int smallIcon, String[][] texts) {
        this.mainActivity = mainActivity;
        this.appIcon = appIcon;
        this.smallIcon = smallIcon;
        this.texts = texts;
    }

    public PushItem selectPushItem() {
        String[] text = texts[random.nextInt(texts.length)];
        return createItem(text[0], text[1]);
    }

    public PushItem createItem(String title, String desc) {
        PushItem item = new PushItem();
        item.appIcon = appIcon;
        item.smallIcon = smallIcon;
        item.title = title;
        item.desc = desc;
        return item;
    }

    public Class<?> getMainActivity() {
        return mainActivity;
    }
}
