/*
 * Maps the server's response envelope onto the HTTP library's ApiResult contract, so the library
 * reads status, message and payload from these JSON fields. Success comes from the success flag,
 * the numeric code from error_code and the message from the nested error object.
 */
package com.mirerix.edu.dataserver.result;

import com.zhouyou.http.model.ApiResult;

public class MyApiResult<T> extends ApiResult<T> {

    /**
     * result : null
     * targetUrl : null
     * success : true
     * error : null
     * unAuthorizedRequest : false
     * __abp : true
     */

    public T result;
    public String targetUrl;
    public boolean success;
    public Error error;
    public boolean unAuthorizedRequest;
    public boolean __abp;
    public int error_code;

    @Override
    public int getCode() {
        return this.error_code;
    }

    @Override
    public void setCode(int code) {
        this.error_code = code;
    }

    @Override
    public String getMsg() {
        // With no error object the message is the literal Success. With an error object whose
        // message is null, the result is null.
        return this.error == null ? "Success" : this.error.message;
    }

    @Override
    public void setMsg(String msg) {
        // With no error object there is nowhere to store the message, so the call does nothing.
        if (this.error != null) {
            this.error.message = msg;
        }
    }

    @Override
    public T getData() {
        if (isOk()) {
            if (result == null) {
                // A successful call with no payload hands back a NullResult marker instead of
                // null. A failed call returns result as is, which may be null.
                return (T) new NullResult();
            }
        }
        return result;
    }

    @Override
    public void setData(T result) {
        this.result = result;
    }

    @Override
    public boolean isOk() {
        return this.success;
    }


    public static class Error {

        /**
         * code : 0
         * message : null
         * details : null
         * validationErrors : null
         */

        public int code;
        public String message;
        public Object details;
        public Object validationErrors;
    }
}
