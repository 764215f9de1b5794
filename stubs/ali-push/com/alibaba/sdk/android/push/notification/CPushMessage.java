// Stand-in for Ali cloud push's CPushMessage (com.alibaba.sdk.android.push.notification), an unserved vendor SDK: a
// pass-through message as the SDK hands it to MessageReceiver.onMessage.
package com.alibaba.sdk.android.push.notification;

/**
 * Unlike the SDK's message, this one has no getters, so a receiver can reach the id, title and
 * content only through toString.
 */
public class CPushMessage {
    private final String messageId;
    private final String title;
    private final String content;

    public CPushMessage(String messageId, String title, String content) {
        this.messageId = messageId;
        this.title = title;
        this.content = content;
    }

    @Override
    public String toString() {
        return "CPushMessage{messageId=" + messageId + ", title=" + title + ", content=" + content + "}";
    }
}
