/*
 * buildHttpBody makes the JSON body, and buildHttpHeader must then be given that exact body
 * string. Its Digest header hashes those bytes, and the signature covers that digest. The language
 * pair comes from the static FROM and TO, so every caller shares one setting. ResponseData only
 * exposes code and data through getters.
 */
package com.mirerix.edu.tools;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Builds requests for the iFlytek machine translation web API (https://itrans.xfyun.cn/v2/its):
 * a JSON body with the Base64 text and headers signed with HMAC-SHA256 over host, date, request
 * line and body digest.
 */
public class WebITS {

    private static final String HOST = "itrans.xfyun.cn";
    private static final String REQUEST_LINE = "POST /v2/its HTTP/1.1";

    // 应用ID
    private static final String APPID = "YOUR_APP_ID";

    // 接口密钥
    private static final String API_SECRET = "YOUR_API_SECRET";

    private static final String API_KEY = "YOUR_API_KEY";

    // 源语种 / 目标语种, chosen by the caller before each request
    public static String FROM = "cn";
    public static String TO = "en";

    public static String buildHttpBody(String text) throws Exception {
        JSONObject common = new JSONObject();
        common.put("app_id", APPID);
        JSONObject business = new JSONObject();
        business.put("from", FROM);
        business.put("to", TO);
        JSONObject data = new JSONObject();
        // The text's UTF-8 bytes are Base64-encoded, e.g. "hi" becomes "aGk=".
        data.put("text", new String(Base64.encodeBase64(text.getBytes("UTF-8")), "UTF-8"));
        JSONObject body = new JSONObject();
        body.put("common", common);
        body.put("business", business);
        body.put("data", data);
        return body.toString();
    }

    public static Map<String, String> buildHttpHeader(String body) throws Exception {
        // The US locale keeps weekday and month names in English, and the GMT zone makes z print
        // "GMT". The same date string is signed and sent as the Date header, so the two must
        // match.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        String date = format.format(new Date());

        // The Digest value is "SHA-256=" followed by the Base64 of the body's SHA-256 hash.
        byte[] sha = MessageDigest.getInstance("SHA-256").digest(body.getBytes("UTF-8"));
        String digest = "SHA-256=" + new String(Base64.encodeBase64(sha), "UTF-8");

        // Lines are joined with "\n" in the order host, date, request-line, digest. This matches
        // the headers list in authorization; changing either one alone breaks verification.
        String signatureOrigin = "host: " + HOST + "\n"
                + "date: " + date + "\n"
                + REQUEST_LINE + "\n"
                + "digest: " + digest;
        Mac mac = Mac.getInstance("HmacSHA256");
        // The HMAC key is API_SECRET's UTF-8 bytes, and the Base64 of the MAC becomes the
        // signature.
        mac.init(new SecretKeySpec(API_SECRET.getBytes("UTF-8"), "HmacSHA256"));
        String signature = new String(Base64.encodeBase64(mac.doFinal(signatureOrigin.getBytes("UTF-8"))), "UTF-8");
        String authorization = "api_key=\"" + API_KEY + "\", algorithm=\"hmac-sha256\", "
                + "headers=\"host date request-line digest\", signature=\"" + signature + "\"";

        // Host, Date and Digest repeat the exact values that went into the signature.
        Map<String, String> header = new HashMap<String, String>();
        header.put("Authorization", authorization);
        header.put("Content-Type", "application/json");
        header.put("Accept", "application/json,version=1.0");
        header.put("Host", HOST);
        header.put("Date", date);
        header.put("Digest", digest);
        return header;
    }

    /**
     * Answer of the API: code 0 on success, data holds result.trans_result {src, dst}.
     */
    public static class ResponseData {
        private int code;
        private String message;
        private String sid;
        private Object data;

        public int getCode() {
            return code;
        }

        public Object getData() {
            return data;
        }
    }
}
