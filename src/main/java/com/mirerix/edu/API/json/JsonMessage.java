package com.mirerix.edu.API.json;

import java.util.List;

/**
 * Generic message {type, key, message, data}. JsonTool.toBean fills the non-static fields by
 * name, so they stay lower-case.
 */
public class JsonMessage {
    public static final String SUCCESS = "SUCCESS";
    public static final String ERROR = "ERROR";
    public static final String WARN = "WARN";

    private String type;
    private String key;
    private String message;
    private List data;

    public JsonMessage() {
    }

    public JsonMessage(String type, String key, String message) {
        this.type = type;
        this.key = key;
        this.message = message;
    }
}
