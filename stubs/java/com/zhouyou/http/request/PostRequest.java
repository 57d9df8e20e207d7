// Stand-in for the unserved library RxEasyHttp 2.x (com.zhouyou.http.request.PostRequest): a POST
// whose body is the upObject as JSON, else the params as a form. Written from this app's calls.
package com.zhouyou.http.request;

import com.zhouyou.http.EasyHttp;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Converter;

public class PostRequest extends BaseRequest<PostRequest> {

    private Object object;

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest upObject(Object object) {
        this.object = object;
        return this;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Request buildRequest() throws IOException {
        RequestBody body;
        if (object != null) {
            // Written by the added converter factory (Gson: application/json).
            Converter<Object, RequestBody> converter = (Converter<Object, RequestBody>) EasyHttp.getRetrofit()
                    .requestBodyConverter(object.getClass(), new Annotation[0], new Annotation[0]);
            body = converter.convert(object);
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : params.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            body = form.build();
        }
        return requestBuilder(httpUrl()).post(body).build();
    }
}
