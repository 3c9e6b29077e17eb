/*
 * Holds one pushed message with a result code, a message ID, an int type and text content, each
 * read-only through a getter.
 */
package com.alvaza.core.http.model;

public class SecurityPushMessage {
    int resultCode;
    int messageID;
    int type;
    String content;

    /**
     * The int fields default to 0 when not set, so a 0 cannot be told apart from a missing value.
     */
    public int getResultCode() {
        return resultCode;
    }

    public int getMessageID() {
        return messageID;
    }

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    @Override
    public String toString() {
        return "SecurityPushMessage{" +
                "resultCode=" + resultCode +
                ", messageID=" + messageID +
                ", type=" + type +
                ", content='" + content + '\'' +
                '}';
    }
}
