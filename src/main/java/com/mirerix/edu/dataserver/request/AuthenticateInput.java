/*
 * Login request body. The one constructor sets every field and always turns rememberClient on.
 */
package com.mirerix.edu.dataserver.request;

public class AuthenticateInput {
    public String userNameOrEmailAddress;
    public String phone;
    public String code; // 短信验证码
    public String password;
    public boolean rememberClient;

    public AuthenticateInput(String userNameOrEmailAddress, String password, String vcode) {
        this.rememberClient = true;
        this.userNameOrEmailAddress = userNameOrEmailAddress;
        this.password = password;
        this.code = vcode;
        // The same account string also goes into phone, so phone and user-name logins share one
        // input.
        this.phone = userNameOrEmailAddress;
    }
}
