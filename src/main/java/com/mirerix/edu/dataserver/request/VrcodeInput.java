/*
 * Request body holding only the phone number passed to its constructor.
 */
package com.mirerix.edu.dataserver.request;

/**
 * 获取验证码
 */
public class VrcodeInput {
    public String tel;

    public VrcodeInput(String tel) {
        this.tel = tel;
    }
}
