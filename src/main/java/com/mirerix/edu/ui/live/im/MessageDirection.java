package com.mirerix.edu.ui.live.im;

/**
 * Whether a message was received or sent; MessageFactory sets this value.
 */
public enum MessageDirection {
    RECIVER, //接收的消息
    SEND, //发送的消息
}
