package com.mirerix.edu.dataserver.result;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;

import java.io.StringReader;

import retrofit2.HttpException;

/**
 * Callback base that parses the HTTP error body into a MyApiResult, then passes both the exception
 * and that result to the two-argument onError for subclasses to override. The other hooks are
 * empty.
 */
public class MyCallBack<T> extends CallBack<T> {
    public void onError(ApiException e) {
        MyApiResult et = null;
        try {
            // If the cause is not an HttpException or the body does not parse, the catch prints
            // the trace and et stays null. onError(e, et) still runs.
            String str = ((HttpException) e.getCause()).response().errorBody().string();
            Gson gson = new Gson();
            et = (MyApiResult) gson.getAdapter(TypeToken.get(MyApiResult.class)).read(gson.newJsonReader(new StringReader(str)));
            // The user-facing message comes from the server's error object, otherwise from a fixed
            // fallback.
            e.setDisplayMessage(et.error != null ? et.error.message : "未知错误！");

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        onError(e, et);
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onCompleted() {

    }

    public void onSuccess(T t) {

    }


    public void onError(ApiException e, MyApiResult<T> et) {

    }


}
