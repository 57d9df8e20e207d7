package com.mirerix.edu.API.http;

import android.app.Activity;
import android.text.TextUtils;

import com.mirerix.edu.API.json.JsonTool;
import com.mirerix.edu.tools.SystemTools;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking HTTP client for the worker threads of the screens. Each call returns the server's ABP
 * envelope {success, result, error{message}, ...} parsed by JsonTool.toMap, so scalars are
 * Strings ("true", "5"), objects Maps and arrays Lists. null means no network or no answer.
 */
public class HttpClazz {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .build();

    public HttpClazz() {
    }

    public Map<String, Object> getResultGet(String url, String accessToken, Activity activity) {
        return execute(newRequest(url, accessToken).get(), activity);
    }

    /**
     * params is the JSON body text; "" posts an empty body.
     */
    public Map<String, Object> getResultPost(String url, String params, String accessToken, Activity activity) {
        return execute(newRequest(url, accessToken).post(RequestBody.create(JSON, params)), activity);
    }

    public Map<String, Object> getResultPut(String url, String params, String accessToken, Activity activity) {
        return execute(newRequest(url, accessToken).put(RequestBody.create(JSON, params)), activity);
    }

    /**
     * params starting with "?" is a query string appended to the url; anything else is sent as a
     * JSON body with the DELETE (as MyHttpDelete allows).
     */
    public Map<String, Object> getResultDelete(String url, String params, String accessToken, Activity activity) {
        if (params.startsWith("?")) {
            return execute(newRequest(url + params, accessToken).delete(), activity);
        }
        return execute(newRequest(url, accessToken).delete(RequestBody.create(JSON, params)), activity);
    }

    /**
     * Posts the file at path as multipart/form-data field "file" and returns the response text,
     * or "" when the file could not be sent.
     */
    public static String uploads(String path, String url, String accessToken) {
        File file = new File(path);
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request request = newRequest(url, accessToken).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static Request.Builder newRequest(String url, String accessToken) {
        Request.Builder builder = new Request.Builder().url(url).header("Abp.TenantId", "1");
        if (!TextUtils.isEmpty(accessToken)) {
            builder.header("Authorization", "Bearer " + accessToken);
        }
        return builder;
    }

    /**
     * The body is parsed whatever the status, since ABP puts error.message into its 4xx/5xx
     * answers. A 401 becomes error.message "error", which the screens read as an expired token.
     */
    private Map<String, Object> execute(Request.Builder builder, Activity activity) {
        if (activity != null && !SystemTools.checkNet(activity)) {
            return null;
        }
        try (Response response = client.newCall(builder.build()).execute()) {
            String content = response.body().string();
            if (response.code() == 401) {
                Map<String, Object> error = new HashMap<String, Object>();
                error.put("message", "error");
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("success", "false");
                map.put("unAuthorizedRequest", "true");
                map.put("error", error);
                return map;
            }
            return JsonTool.toMap(content);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
