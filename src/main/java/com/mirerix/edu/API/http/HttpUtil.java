package com.mirerix.edu.API.http;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking POST for the iFlytek web APIs: the headers are sent as given and their Content-Type
 * types the body.
 */
public class HttpUtil {

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * Returns the response text whatever the status (the web APIs answer errors in JSON with a
     * non-zero code), or null when the request could not be made.
     */
    public static String doPost1(String url, Map<String, String> header, String body) {
        String contentType = header.get("Content-Type");
        if (contentType == null) {
            contentType = "application/x-www-form-urlencoded; charset=utf-8";
        }
        Request.Builder builder = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.parse(contentType), body));
        for (Map.Entry<String, String> entry : header.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
