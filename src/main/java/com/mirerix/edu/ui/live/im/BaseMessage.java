/*
 * Holds the fields shared by every live-room chat message as plain state with getters and setters.
 * It is abstract, so concrete message kinds extend it, and it is Serializable, so a whole message,
 * including its ImUser sender, can be serialized.
 */
package com.mirerix.edu.ui.live.im;

import java.io.Serializable;

/**
 * Envelope of a live-room message: type, direction, send status, sender, target id and time in
 * milliseconds.
 */
public abstract class BaseMessage implements Serializable {
    private MessageType messageType;
    private MessageDirection direction;
    private SendStatus sendStatus;
    private ImUser fromUser;
    /**
     * Only a setter is offered; nothing here reads the target id back.
     */
    private String toId;
    private long time;

    public MessageType getMessageType() {
        return messageType;
    }

    public void setMessageType(MessageType messageType) {
        this.messageType = messageType;
    }

    public void setDirection(MessageDirection direction) {
        this.direction = direction;
    }

    public void setSendStatus(SendStatus sendStatus) {
        this.sendStatus = sendStatus;
    }

    public ImUser getFromUser() {
        return fromUser;
    }

    public void setFromUser(ImUser fromUser) {
        this.fromUser = fromUser;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
