package com.mirerix.edu.ui.live.im;

/**
 * Delivery state of a message; MessageFactory always sets SUCCESS.
 */
public enum SendStatus {
    SUCCESS, //发送成功
    FAILD,   //发送失败
    SENDING,  //发送中
}
