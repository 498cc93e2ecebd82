// Stand-in for the Xiaomi push SDK (com.xiaomi.mipush.sdk): a message of the Mi push service (notification or
// pass-through), built by PushMessageReceiver from the broadcast that delivers it.
package com.xiaomi.mipush.sdk;

import java.util.Map;

public class MiPushMessage {
    private final String messageId;
    private final String content;
    private final String description;
    private final int notifyId;
    private final Map<String, String> extra;

    MiPushMessage(String messageId, String content, String description, int notifyId, Map<String, String> extra) {
        this.messageId = messageId;
        this.content = content;
        this.description = description;
        this.notifyId = notifyId;
        this.extra = extra;
    }

    public Map<String, String> getExtra() { return extra; }

    public int getNotifyId() { return notifyId; }

    public String getContent() { return content; }

    public String getMessageId() { return messageId; }

    public String getDescription() { return description; }
}
