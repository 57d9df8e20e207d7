package com.mirerix.edu.tools;

import com.mirerix.edu.API.http.HttpUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * POST for the translation web API (https), sharing HttpUtil's client.
 */
public class HttpssUtil {

    /**
     * Returns {"body": response text}, or null when the request could not be made.
     */
    public static Map<String, Object> doPost2(String url, Map<String, String> header, String body) {
        String result = HttpUtil.doPost1(url, header, body);
        if (result == null) {
            return null;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("body", result);
        return map;
    }
}
