// Stand-in for the unserved library RxEasyHttp 2.x (com.zhouyou.http.model.HttpHeaders): an ordered
// header map, written from this app's calls.
package com.zhouyou.http.model;

import java.util.LinkedHashMap;

public class HttpHeaders {

    public final LinkedHashMap<String, String> headersMap = new LinkedHashMap<>();

    public void put(String key, String value) {
        headersMap.put(key, value);
    }

    public void putAll(HttpHeaders headers) {
        headersMap.putAll(headers.headersMap);
    }
}
