// Stand-in for the unserved library RxEasyHttp 2.x (com.zhouyou.http.exception.ApiException): the
// error handed to CallBack.onError, written from this app's calls.
package com.zhouyou.http.exception;

/**
 * For a non-2xx reply the cause is a retrofit2.HttpException holding the reply (the app reads its
 * error body) and the code is the HTTP status; for a failed envelope the code is the envelope's
 * code and there is no cause; for a network or parse failure the cause is that exception.
 */
public class ApiException extends Exception {

    private final int code;
    private String displayMessage;

    public ApiException(Throwable cause, int code, String displayMessage) {
        super(displayMessage, cause);
        this.code = code;
        this.displayMessage = displayMessage;
    }

    public int getCode() {
        return code;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    public void setDisplayMessage(String displayMessage) {
        this.displayMessage = displayMessage;
    }
}
