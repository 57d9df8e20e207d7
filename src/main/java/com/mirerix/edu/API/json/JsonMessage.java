package com.mirerix.edu.API.json;

import java.util.List;

/**
 * Generic message {type, key, message, data}. JsonTool.toBean fills the non-static fields by
 * name, so they stay lower-case.
 */
public class JsonMessage {
    public static final String SUCCESS = "SUCCESS";
    public static final String ERROR = "ERROR";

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List getData() {
        return data;
    }

    public void setData(List data) {
        this.data = data;
    }
}
