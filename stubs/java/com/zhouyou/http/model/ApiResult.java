// Stand-in for the unserved library RxEasyHttp 2.x (com.zhouyou.http.model.ApiResult): the reply
// envelope a request is parsed into; the app's MyApiResult overrides every accessor. Written from
// this app's calls.
package com.zhouyou.http.model;

public class ApiResult<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isOk() {
        return code == 0;
    }
}
