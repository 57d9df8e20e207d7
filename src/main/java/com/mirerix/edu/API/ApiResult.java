/*
 * Turns JSON response bodies into one mutable result holder. Each from* method parses a body and
 * sets the success flag. On success it stores a typed payload in the untyped result field; on
 * failure it stores an error string. Typed payloads are built by a Gson instance that uses
 * BooleanTypeAdapter, so Boolean fields are read and written as 0/1 integers. Paged payloads land
 * in the inner ResultPage subclasses, whose getItems and getTotal expose the rows and the count.
 * Every parser mutates and returns this, and fields keep earlier values, so reusing one instance
 * across parsers can carry a stale error into a later result.
 */
package com.mirerix.edu.API;

import com.mirerix.edu.model.Classes;
import com.mirerix.edu.model.Comment;
import com.mirerix.edu.model.CommentTempModel;
import com.mirerix.edu.model.Course;
import com.mirerix.edu.model.CourseRecordModel;
import com.mirerix.edu.model.LiveChapter;
import com.mirerix.edu.model.LiveInitParam;
import com.mirerix.edu.model.LivePlayRes;
import com.mirerix.edu.model.User;
import com.mirerix.edu.tools.Logger;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiResult {
    /**
     * Starts false and is read through isOk. fromApiResult leaves it unchanged when the body has
     * no "success" key, so a missing key counts as a failure.
     */
    private boolean success;
    private String error;
    /**
     * The runtime type depends on which parser filled it: a List<Course>, a CommentResultPager, a
     * User and so on. Callers must cast to the type of the parser they called.
     */
    private Object result;
    /**
     * No parser in this class writes this flag or __abp; they change only through their setters.
     */
    private boolean unAuthorizedRequest;
    private boolean __abp;

    /**
     * Starts as a failure, so an instance no parser has filled reports isOk false.
     */
    public ApiResult(){
        this.success = false;
    }

    /**
     * Builds a finished result without parsing; unAuthorizedRequest and __abp keep their false
     * defaults.
     */
    public ApiResult( boolean success, String error, Object result) {
        this.success = success;
        this.error = error;
        this.result = result;
    }

    /**
     * Is a successful response?
     */
    private boolean isSuccess(){
        return this.success;
    }

    /**
     * Private, so outside code can read the flag through isOk but only the parsers here can change
     * it.
     */
    private void setSuccess(boolean success){
        this.success = success;
    }

    /**
     * Error description.
     */
    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    /**
     * Result.
     */
    public Object getResult() {
        return result;
    }

    public void setResult(Object result) {
        this.result = result;
    }

    public boolean isUnAuthorizedRequest() {
        return unAuthorizedRequest;
    }

    public void setUnAuthorizedRequest(boolean unAuthorizedRequest) {
        this.unAuthorizedRequest = unAuthorizedRequest;
    }

    public boolean isAbp() {
        return __abp;
    }

    public void setAbp(boolean abp) {
        this.__abp = abp;
    }

    /**
     * Is success?
     */
    public boolean isOk(){
        return isSuccess();
    }

    /**
     * Reads the generic envelope, which has no typed payload. Here "success" is optional, and on
     * failure the message comes from a nested object:
     * {"success":false,"error":{"message":"Denied"}} leaves isOk false and getError "Denied".
     */
    public ApiResult fromApiResult(String input){
        try {
            JSONObject jo = new JSONObject(input);
            if (jo.has("success")) {
                setSuccess(jo.getBoolean("success"));
            }

            // The error object is looked up only for failures, so a successful body that carries
            // an error object leaves error untouched.
            if (!isOk()) {
                if (jo.has("error")) {
                    JSONObject jerr = jo.getJSONObject("error");
                    if (jerr != null) {
                        if (jerr.has("message"))
                            setError(jerr.getString("message"));
                    }

                }
            }
        }catch (Exception e){
            // This catch sets error to "500" but leaves success at its prior value, which is false
            // on a fresh instance.
            Logger.e("ApiResult", e);
            setError("500");
        }

        return this;
    }

    /**
     * The typed parsers below share one flow. "success" is required: without it getBoolean throws
     * and the catch sets "500" and marks the result failed. Error text is read only when a "result" key is present, so a
     * failed response without "result" leaves error null. The error is read as a string, unlike
     * the error.message object in fromApiResult.
     */
    public ApiResult fromCourseList(String input){
        Gson gson = getGson();
        List<Course> result = new ArrayList<>();
        try{
            JSONObject jo = new JSONObject(input);
            setSuccess(jo.getBoolean("success"));
            if (jo.has("result")) {
                if (isSuccess()) {
                    JSONArray jsonArray = jo.getJSONArray("result");
                    // The array is turned back into a string because org.json and Gson use
                    // separate trees. The TypeToken keeps the generic element type, so Gson builds
                    // Course objects rather than maps.
                    result = gson.fromJson(jsonArray.toString(), new TypeToken<List<Course>>(){}.getType());
                    setResult(result);
                } else {
                    // If "error" is absent, getString throws, and the catch below replaces the
                    // error with "500".
                    setError(jo.getString("error"));
                }
            }
        }catch (Exception e){
            Logger.e("ApiResult", e);
            setSuccess(false);
            setError("500");
        }

        return this;
    }
    public ApiResult fromClassessList(String input){
        Gson gson = getGson();
        List<Classes> result = new ArrayList<>();
        try{
            JSONObject jo = new JSONObject(input);
            setSuccess(jo.getBoolean("success"));
            if (jo.has("result")) {
                if (isSuccess()) {
                    JSONArray jsonArray = jo.getJSONArray("result");
                    // Same flow as fromCourseList, with Classes elements.
                    result = gson.fromJson(jsonArray.toString(), new TypeToken<List<Classes>>(){}.getType());
                    setResult(result);
                } else {
                    setError(jo.getString("error"));
                }
            }
        }catch (Exception e){
            Logger.e("ApiResult", e);
            setSuccess(false);
            setError("500");
        }

        return this;
    }

    public ApiResult fromCommentList(String input){
        Gson gson = getGson();
        try{
            JSONObject jo = new JSONObject(input);
            setSuccess(jo.getBoolean("success"));
            if (jo.has("result")) {
                if (isSuccess()) {
                    // Here "result" is an object rather than an array: a page holding "items" and
                    // "totalCount", which CommentResultPager.getTotal returns.
                    JSONObject result = jo.getJSONObject("result");
                    CommentResultPager commentResultPager = gson.fromJson(result.toString(),CommentResultPager.class);
                    setResult(commentResultPager);
                } else {
                    setError(jo.getString("error"));
                }
            }
        }catch (Exception e){
            Logger.e("ApiResult", e);
            setSuccess(false);
            setError("500");
        }

        return this;
    }

    public ApiResult fromLiveRes(String input){
        Gson gson = getGson();
        List<LivePlayRes> result = new ArrayList<>();
        try{
            JSONObject jo = new JSONObject(input);
            setSuccess(jo.getBoolean("success"));
            if (jo.has("result")) {
                if (isSuccess()) {
                    JSONArray jsonArray = jo.getJSONArray("result");
                    // The payload is an array of LivePlayRes entries, kept as a list.
                    result = gson.fromJson(jsonArray.toString(), new TypeToken<List<LivePlayRes>>(){}.getType());
                    setResult(result);
                } else {
                    setError(jo.getString("error"));
                }
            }
        }catch (Exception e){
            Logger.e("ApiResult", e);
            setSuccess(false);
            setError("500");
        }

        return this;
    }

    public ApiResult fromLessonList(String input){
        Gson gson = getGson();
        List<LiveChapter> result = new ArrayList<>();
        try{
            JSONObject jo = new JSONObject(input);
            setSuccess(jo.getBoolean("success"));
            if (jo.has("result")) {
                if (isSuccess()) {
                    JSONObject _result = jo.getJSONObject("result");
                    // The payload is a page object whose "items" are LiveChapter entries; its
                    // total comes from the inherited "rows" key.
                    LiveChapterResltPager liveChapterResltPager = gson.fromJson(_result.toString(),LiveChapterResltPager.class);
                    setResult(liveChapterResltPager);
                } else {
                    setError(jo.getString("error"));
                }
            }
        }catch (Exception e){
            Logger.e("ApiResult", e);
            setSuccess(false);
            setError("500");
        }

        return this;
    }

    public ApiResult fromJoinLive(String input){
        Gson gson = getGson();
        try{
            JSONObject jo = new JSONObject(input);
            setSuccess(jo.getBoolean("success"));
            if (jo.has("result")) {
                if (isSuccess()) {
                    JSONObject _result = jo.getJSONObject("result");
                    // The payload is a single object, not a list or a page.
                    LiveInitParam liveInitParam = gson.fromJson(_result.toString(),LiveInitParam.class);
                    setResult(liveInitParam);
                } else {
                    setError(jo.getString("error"));
                }
            }
        }catch (Exception e){
            Logger.e("ApiResult", e);
            setSuccess(false);
            setError("500");
        }

        return this;
    }

    public ApiResult fromOnlieUser(String input){
        Gson gson = getGson();
        List<User> reulst = new ArrayList<>();
        try{
            JSONObject jo = new JSONObject(input);
            setSuccess(jo.getBoolean("success"));
            if (jo.has("result")) {
                if (isSuccess()) {
                    JSONArray jsonArray = jo.getJSONArray("result");
                    // The payload is an array of User objects.
                    reulst = gson.fromJson(jsonArray.toString(), new TypeToken<List<User>>(){}.getType());
                    setResult(reulst);
                } else {
                    setError(jo.getString("error"));
                }
            }
        }catch (Exception e){
            Logger.e("ApiResult", e);
            setSuccess(false);
            setError("500");
        }

        return this;
    }

    public ApiResult fromRoomUserInfo(String input){
        Gson gson = getGson();
        try{
            JSONObject jo = new JSONObject(input);
            setSuccess(jo.getBoolean("success"));
            if (jo.has("result")) {
                if (isSuccess()) {
                    JSONObject jsonObject = jo.getJSONObject("result");
                    // Reads the same User model as fromOnlieUser, but as one object instead of an
                    // array.
                    User user = gson.fromJson(jsonObject.toString(), User.class);
                    setResult(user);
                } else {
                    setError(jo.getString("error"));
                }
            }
        }catch (Exception e){
            Logger.e("ApiResult", e);
            setSuccess(false);
            setError("500");
        }

        return this;
    }

    public ApiResult fromComment(String input){
        Gson gson = getGson();
        try{
            JSONObject jo = new JSONObject(input);
            setSuccess(jo.getBoolean("success"));
            if (jo.has("result")) {
                if (isSuccess()) {
                    JSONObject jsonObject = jo.getJSONObject("result");
                    // The payload is a single Comment object.
                    Comment cm = gson.fromJson(jsonObject.toString(), Comment.class);
                    setResult(cm);
                } else {
                    setError(jo.getString("error"));
                }
            }
        }catch (Exception e){
            Logger.e("ApiResult", e);
            setSuccess(false);
            setError("500");
        }

        return this;
    }

    public ApiResult fromRecordResult(String input){
        Gson gson = getGson();
        try{
            JSONObject jo = new JSONObject(input);
            setSuccess(jo.getBoolean("success"));
            if (jo.has("result")) {
                if (isSuccess()) {
                    JSONObject jsonObject = jo.getJSONObject("result");
                    // The payload is a page whose "items" are CourseRecordModel entries, with the
                    // total taken from "rows".
                    RecordResultPager recordResultPager = gson.fromJson(jsonObject.toString(), RecordResultPager.class);
                    setResult(recordResultPager);
                } else {
                    setError(jo.getString("error"));
                }
            }
        }catch (Exception e){
            Logger.e("ApiResult", e);
            setSuccess(false);
            setError("500");
        }

        return this;
    }

    public ApiResult fromCommentTemp(String input){
        Gson gson = getGson();
        try{
            JSONObject jo = new JSONObject(input);
            setSuccess(jo.getBoolean("success"));
            if (jo.has("result")) {
                if (isSuccess()) {
                    JSONObject jsonObject = jo.getJSONObject("result");
                    // The payload is a page whose "items" are CommentTempModel entries, with the
                    // total taken from "rows".
                    CommentTempResultPager commentTempResultPager = gson.fromJson(jsonObject.toString(), CommentTempResultPager.class);
                    setResult(commentTempResultPager);
                } else {
                    setError(jo.getString("error"));
                }
            }
        }catch (Exception e){
            Logger.e("ApiResult", e);
            setSuccess(false);
            setError("500");
        }

        return this;
    }

    /**
     * A new Gson is built on each call. The adapter is registered for the boxed Boolean type, so
     * it applies to fields declared as Boolean.
     */
    private Gson getGson(){
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(Boolean.class, new BooleanTypeAdapter());
        return gsonBuilder.create();
    }

    /**
     * Holds a total under the key "totalCount". None of the parsers here deserialize into this
     * class.
     */
    public class ResultPager implements Serializable{
        private int totalCount;
        public int getTotalCount() {
            return totalCount;
        }
        public void setTotalCount(int totalCount) {
            this.totalCount = totalCount;
        }
    }

    // 处理boolean
    class BooleanTypeAdapter implements JsonSerializer<Boolean>, JsonDeserializer<Boolean> {

        /**
         * Writes true as 1 and false as 0, the same form deserialize accepts.
         */
        public JsonElement serialize(Boolean src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src ? 1 : 0);
        }

        public Boolean deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // getAsInt accepts a JSON number or a numeric string, so both 1 and "1" give TRUE. A
            // JSON literal true is not numeric, so the call throws, and the exception reaches the
            // calling parser's catch, which reports "500".
            int code = json.getAsInt();
            // Any other integer, for example 2, yields null, so the field ends up null rather than
            // false.
            return code == 0 ? Boolean.FALSE : code == 1 ? Boolean.TRUE : null;
        }
    }

    /**
     * Gson fills fields by name, so the total comes from a JSON key "rows", not "total"; setTotal
     * and getTotal are only accessors for that field.
     */
    public class ResultPage implements Serializable{
        /**
         * A fixed id means Java serialization does not compute one from the class shape.
         */
        private static final long serialVersionUID = -7927260852311198860L;
        private int rows;
        public void setTotal(int total) {
            this.rows = total;
        }
        public int getTotal() {
            return rows;
        }
    }

    /**
     * Reads its count from "totalCount" instead of the inherited "rows": getTotal is overridden to
     * return this field, so any "rows" value in a comment page is ignored.
     */
    public class CommentResultPager extends ResultPage{
        /**
         * Filled from the JSON key "items"; it stays null if the key is missing.
         */
        private List<Comment> items;
        private int totalCount;

        public CommentResultPager(){
            super();
        }

        public List<Comment> getItems() {
            return items;
        }

        @Override
        public int getTotal() {
            return totalCount;
        }
    }

    public class RecordResultPager extends ResultPage{
        /**
         * Filled from "items"; getTotal returns the inherited "rows" value.
         */
        private List<CourseRecordModel> items;

        public RecordResultPager(){
            super();
        }

        public List<CourseRecordModel> getItems() {
            return items;
        }
    }

    public class CommentTempResultPager extends ResultPage{
        /**
         * Filled from "items"; getTotal returns the inherited "rows" value.
         */
        private List<CommentTempModel> items;

        public CommentTempResultPager(){
            super();
        }

        public List<CommentTempModel> getItems() {
            return items;
        }
    }

    public class LiveChapterResltPager extends ResultPage{
        /**
         * Filled from "items"; getTotal returns the inherited "rows" value.
         */
        private List<LiveChapter> items;

        public LiveChapterResltPager(){
            super();
        }

        public List<LiveChapter> getItems() {
            return items;
        }
    }
}
