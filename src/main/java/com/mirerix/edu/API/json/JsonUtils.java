package com.mirerix.edu.API.json;

import java.util.Map;

public class JsonUtils {

    /**
     * JSON object text of the map, written by JsonTool.toString.
     */
    public static String mapToJson(Map<String, String> map) {
        return JsonTool.toString(map);
    }
}
