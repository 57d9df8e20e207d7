/*
 * Creates JsonMessage instances, either by parsing JSON text through JsonTool.toBean or by calling
 * the three-argument constructor with a type constant, a key and a message text. The success,
 * warning and error helpers all pass a null key, plus either a built-in default text or the
 * caller's text.
 */
package com.mirerix.edu.API.json;

import org.json.JSONException;

/**
 * Json消息对象实例化工厂类
 */
public class JsonMessageFactory {
    /**
     * Holds no state; every builder is static, so no instance is needed.
     */
    public JsonMessageFactory() {
    }

    /**
     * 构建JsonMessage
     */
    public static JsonMessage bulidMessage(String jsonData) {
        // JSON keys are matched to JsonMessage field names ignoring case and underscores in the
        // keys; the result is null when no key matches a field or the instance cannot be created.
        JsonMessage m = JsonTool.toBean(jsonData, JsonMessage.class);
        return m;
    }
    
    /**
     * 实例化一个消息对象
     */
    public static JsonMessage getMessage(String type, String key,String message) {
        return new JsonMessage(type, key, message);
    }
    
    /**
     * 获取一个默认成功消息
     */
    public static JsonMessage getSucessMessage() {
        // The no-argument helpers differ from the one-argument overloads only in using a fixed
        // default text.
        return new JsonMessage(JsonMessage.SUCCESS,null,"请求成功！");
    }
    
    /**
     * 获取一个自定义成功消息
     */
    public static JsonMessage getSucessMessage(String message) {
        return new JsonMessage(JsonMessage.SUCCESS,null,message);
    }
    
    /**
     * 获取一个默认警告消息
     */
    public static JsonMessage getWarnMessage() {
        return new JsonMessage(JsonMessage.WARN,null,"警告！");
    }
    
    /**
     * 获取一个自定义警告消息
     */
    public static JsonMessage getWarnMessage(String message) {
        return new JsonMessage(JsonMessage.WARN,null,message);
    }
    
    /**
     * 获取一个默认错误消息
     */
    public static JsonMessage getErrorMessage() {
        return new JsonMessage(JsonMessage.ERROR,null,"发生错误！");
    }
    
    /**
     * 获取一个自定义错误消息
     */
    public static JsonMessage getErrorMessage(String message) {
        return new JsonMessage(JsonMessage.ERROR,null,message);
    }
    
    public static void main(String[] args) throws JSONException {
        // Parses a sample reply with type, key, message and a data array of twelve category
        // objects; the parsed message and the error message built after it are discarded.
        JsonMessageFactory.bulidMessage("{\"type\":\"SUCCESS\",\"key\":\"0\",\"message\":\"操作成功！\","
                + "\"data\":["
                + "{\"ID\":\"K001\",\"REMARK\":\"\",\"STATE\":1,\"IMG\":\"\",\"TITLE\":\"数码类\"},"
                + "{\"ID\":\"K002\",\"REMARK\":\"\",\"STATE\":1,\"IMG\":\"\",\"TITLE\":\"家电类\"},"                + 
        "{\"ID\":\"K003\",\"REMARK\":\"\",\"STATE\":1,\"IMG\":\"\",\"TITLE\":\"生活类\"},"                + 
        "{\"ID\":\"K004\",\"REMARK\":\"\",\"STATE\":1,\"IMG\":\"\",\"TITLE\":\"娱乐类\"},"                + 
        "{\"ID\":\"K006\",\"REMARK\":\"\",\"STATE\":1,\"IMG\":\"\",\"TITLE\":\"文化类\"},"                + 
        "{\"ID\":\"K005\",\"REMARK\":\"\",\"STATE\":1,\"IMG\":\"\",\"TITLE\":\"虚拟类\"},"                + 

        "{\"ID\":\"K007\",\"REMARK\":\"\",\"STATE\":1,\"IMG\":\"\",\"TITLE\":\"时尚类\"},"                + 

        "{\"ID\":\"K008\",\"REMARK\":\"\",\"STATE\":1,\"IMG\":\"\",\"TITLE\":\"服饰类\"},"                + 

        "{\"ID\":\"K009\",\"REMARK\":\"\",\"STATE\":1,\"IMG\":\"\",\"TITLE\":\"食品类\"},"                + 
        "{\"ID\":\"K010\",\"REMARK\":\"\",\"STATE\":1,\"IMG\":\"\",\"TITLE\":\"户外类\"},"                + 

        "{\"ID\":\"K011\",\"REMARK\":\"\",\"STATE\":1,\"IMG\":\"\",\"TITLE\":\"箱包类\"},"                + 

        "{\"ID\":\"K012\",\"REMARK\":\"\",\"STATE\":1,\"IMG\":\"\",\"TITLE\":\"礼品类\"}"                + 

        "]"
        + "}");
        getErrorMessage();
    }
}
