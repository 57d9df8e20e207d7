/*
 * SMS-send request body naming the target phone and the event type.
 */
package com.mirerix.edu.dataserver.request.Sms;

public class SendInput {
    //手机号
    public String phone;

    //事件类型：注册函数：register_phone
    public String event;
}
