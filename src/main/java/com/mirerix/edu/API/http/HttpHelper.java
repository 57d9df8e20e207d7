/*
 * Static wrappers over OkHttpUtils that send JSON POSTs, query-string GETs and multipart uploads,
 * each tagged with the caller's Context so that cancel can drop them by that tag. Every method
 * reports back only through the listener it is given: fail gets the call and exception on
 * transport errors, success gets the raw body plus a third int that differs by method, and the
 * upload listeners also get progress as bytes go out. Some methods check that the body parses as
 * JSON, or screen a status field, before calling success. Each call also stores its listener in
 * one of the two static fields, replacing whatever the previous call stored there.
 */
package com.mirerix.edu.API.http;

import android.content.Context;
import android.util.Log;

import com.mirerix.edu.API.json.JsonUtils;
import com.mirerix.edu.tools.SystemTools;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.MediaType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求工具类
 */
public class HttpHelper {
    /**
     * Overwritten by every request method with that call's listener; the callbacks themselves call
     * the captured parameter, not this field.
     */
    private static SetOnRequestResultListenes onRequestResultListenes;
    private static SetOnUploadProgressListenes onUploadProgressListenes;
    
    /**
     * 请求结果回调接口
     */
    public interface  SetOnRequestResultListenes {
        /**
         * response is the raw body text. The third argument is fixed per method: postRequest, the
         * three GET methods and uploadSinglePicRequest pass 1, uploadMorePicRequest passes 200 and
         * uploadPicAndVideoRequest passes 0.
         */
        void success(String response, int id,int getREquest);
        /**
         * call is null when the failure comes from a body check or a missing file rather than from
         * the transport.
         */
        void fail(Call call, Exception e, int id);
    }
    /**
     * 上传回调
     */
    public interface SetOnUploadProgressListenes extends  SetOnRequestResultListenes{
        /**
         * Receives OkHttpUtils' inProgress values unchanged, together with the request id.
         */
        void progress(float v , long total, int id);
    }
    /**
     * Serializes mapParms with JsonUtils.mapToJson and posts the result as the request body, typed
     * application/json in UTF-8, with a fixed Abp.TenantId header of 1.
     */
    public static void postRequest(final Context context, String uri, Map<String, String> mapParms, SetOnRequestResultListenes onRequestResult){
        onRequestResultListenes = onRequestResult;
        final String url = uri;
        final String mappms = JsonUtils.mapToJson(mapParms);
        OkHttpUtils
                .postString()//
                .url(url)//
                .tag(context)//
                .content(mappms)//
                .addHeader("Abp.TenantId","1")
                .mediaType(MediaType.parse("application/json; charset=utf-8"))//
                .build()//
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id){
                        onRequestResult.fail( call,  e,  id);
                    }

                    @Override
                    public void onResponse(String response, int id){

                        // A body that is not a JSON object goes to fail.
                        try {
                            // only JSON responses are passed on
                            new JSONObject(response);
                        } catch (Exception e) {
                            // call is null here because the transport succeeded; the parse
                            // exception is what fail receives.
                            onRequestResult.fail(null, e, id);
                            return;
                        }
                        onRequestResult.success(response,id,1);

                    }
                });
    }
    /**
     * get网络请求，status为-1或-2时提示msg
    * @param context
    * @param uri 地址
    * @param mapParms 传递对象参数
    * @param onRequestResult 回调接口
     */
    public static void getRequest(final Context context, String uri, final Map<String, String> mapParms, SetOnRequestResultListenes onRequestResult){
    	onRequestResultListenes = onRequestResult;
    	final String url = uri;
        // mapParms are appended to the URL as query parameters. A status of -1 or -2 shows the
        // server's msg as a toast and calls neither success nor fail, so the listener hears
        // nothing about that reply.
        OkHttpUtils.get()//
                .url(url)//
                .tag(context)//
                .params(mapParms)//
                .build()//
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id){
                        Log.v("请求地址", url);
                        Log.v("请求失败", call + "---" + e);
                        onRequestResult.fail(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                        Log.v("请求参数", JsonUtils.mapToJson(mapParms));
                        Log.v("请求数据", response);
                        Log.v("请求地址", url);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getString throws when "status" is absent, so such responses are
                            // printed and go to fail.
                            String status = jsonObject.getString("status");
                            // Compared as strings; Android's getString coerces a numeric status,
                            // so -1 sent as a number still reads as "-1" and matches.
                            if(status.equals("-1") || status.equals("-2")){
                                // If msg is absent, getString throws JSONException, so the reply
                                // goes to fail instead of showing a toast.
                                String msg = jsonObject.getString("msg");
                                SystemTools.Toast(context, msg);
                            }else{
                                onRequestResult.success(response,id,1);
                            }
                            
                        } catch (JSONException e) {
                            e.printStackTrace();
                            onRequestResult.fail(null, e, id);
                        }
                    }
                });
    }
    /**
     * Same GET as getRequest, but every body goes to success without parsing or status checks;
     * only transport errors reach fail.
     */
    public static void getRequests(final Context context, String uri, final Map<String, String> mapParms, SetOnRequestResultListenes onRequestResult){
    	onRequestResultListenes = onRequestResult;
    	final String url = uri;
        
        OkHttpUtils.get()//
                .url(url)//
                .tag(context)//
                .params(mapParms)//
                .build()//
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id){
                        Log.v("请求失败", call + "---" + e);
                        onRequestResult.fail(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                        Log.v("请求数据", response);
                        onRequestResult.success(response,id,1);
                    }
                });
    }
    /**
     * 
    * 方法名称：uploadSinglePicRequest
    * 方法描述：上传单张图片
     */
    public static void uploadSinglePicRequest(final Context context, String uri, Map<String, String> mapParms, String pathString, String pathName, File file,SetOnUploadProgressListenes  onRequestResult){
    	// Sends one file as a multipart part named pathString with file name pathName, plus
    	// mapParms as form fields. The body reaches success unchecked.
    	onUploadProgressListenes = onRequestResult;
    	String url = uri;
        OkHttpUtils.post()//
                .tag(context)//
                .addFile(pathString, pathName, file)//
                .params(mapParms)//
                .url(url)//
                .build()//
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id){
                    	onRequestResult.fail(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                    	Log.v("返回体",response);
                    	onRequestResult.success(response, id,1);
                    }
                    
                    
                    @Override
                    public void inProgress(float progress, long total, int id)
                    {
                        Log.v("进度", progress+"----"+total);
                        // Lets the caller drive a progress display while the upload is in flight.
                        onRequestResult.progress(progress, total, id);
                    }
                });
    }
    /**
     * 
    * 方法名称：getNormalRequest
    * @param context
    * @param uri
    * @param mapParms
    * @param onRequestResult
     */
    public static void getNormalRequest(final Context context, String uri, final Map<String, String> mapParms, SetOnRequestResultListenes onRequestResult){
    	// Like getRequests, but nothing is logged on success; any body, JSON or not, goes straight
    	// to success.
    	onRequestResultListenes = onRequestResult;
    	
        OkHttpUtils.get()//
                .url(uri)//
                .tag(context)//
                .params(mapParms)//
                .build()//
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id){
                        Log.v("请求失败", call + "---" + e);
                        onRequestResult.fail(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                        onRequestResult.success(response, id,1);
                    }
                });
    }
    /**
     * 
    * 方法名称：uploadMorePicRequest
    * 方法描述：上传多图
     */
    public static void uploadMorePicRequest(final Context context, String uri, Map<String, String> mapParms, List<String> listPath,String pathName,String fileName,SetOnUploadProgressListenes onRequestResult){
    	// Builds a single multipart POST holding every path in listPath under the same part name
    	// pathName, with mapParms as form fields. success is called only when the reply parses as
    	// JSON.
    	onUploadProgressListenes = onRequestResult;
    	String url = uri;
    	PostFormBuilder builder = OkHttpUtils.post();
        builder.url(url);
        builder.tag(context);
        
        final StringCallback stringCallback = new StringCallback()
        {
            @Override
            public void onError(Call call, Exception e, int id){
            	
            	onRequestResult.fail(call, e, id);
            }

            @Override
            public void onResponse(String response, int id)
            {
                Log.v("多图上传"+context, response);
                try {
                    // only JSON responses are passed on
                    new JSONObject(response);
                } catch (Exception e) {
                    onRequestResult.fail(null, e, id);
                    return;
                }
                onRequestResult.success(response,id,200);
            }
            @Override
            public void inProgress(float progress, long total, int id)
            {
                Log.v("进度", progress+"----"+total);
                onRequestResult.progress(progress, total, id);
            }
        };
        Map<String ,File> map = new HashMap<String,File>();
        // An empty list skips the loop, and the request is sent with form fields only.
        for(int i=0 ; i<listPath.size(); i++){
            String rawUrl = listPath.get(i);
            File file = new File(rawUrl);
            // One missing file ends the method before build, so nothing is sent, even for files
            // already added, and fail is called.
            if(!file.exists()){
                // The id is 0 because no request has been built yet.
                onRequestResult.fail(null, new FileNotFoundException(rawUrl), 0);
                return;
            }else{
                String name = file.getName();
    			map.put(name, file);
    			// The file name sent is the original name, then the index, then .jpeg: photo.png
    			// at index 2 is sent as photo.png2.jpeg, whatever the file's real format.
    			builder.addFile(pathName, name+i+".jpeg", file);
                Log.v("路径", name+"\n"+file);
    		} 
        }
        builder.params(mapParms);
        
        // Reached only after every path has passed the existence check.
        builder.build().execute(stringCallback);
    }
    /**
     * 
    * 方法名称：cancel
    * 方法描述：请求Cancel
     */
    public static void cancel(Object tag){
        // Cancels queued or running calls whose tag equals tag. The request methods tag with their
        // Context, so passing that Context cancels all of its pending requests.
        OkHttpUtils.getInstance().cancelTag(tag);
    }
    /**
     * 
    * 方法名称：uploadPicAndVideoRequest
    * 方法描述：图文和视频
     */
    public static void uploadPicAndVideoRequest(final Context context, String uri, final Map<String, String> mapParms, String picKey, String videoKey, File pic,File video,SetOnUploadProgressListenes onRequestResult){
    	// Posts one picture under picKey and one video under videoKey, with mapParms as fields.
    	// The body reaches success unchecked.
    	onUploadProgressListenes = onRequestResult;
    	String url = uri;
    	PostFormBuilder builder = OkHttpUtils.post();
        builder.url(url);
        builder.tag(context);
        	// The extension is appended to the existing name, so cover.png is sent as
        	// cover.png.png and clip.mp4 as clip.mp4.mp4. A null pic or video throws at getName
        	// before anything is sent.
        	builder.addFile(picKey, pic.getName()+".png", pic);
            builder.addFile(videoKey, video.getName()+".mp4", video);
        builder
                .params(mapParms)//
                .url(url)//
                .build()//
                .execute(new StringCallback()
                {
                    @Override
                    public void onError(Call call, Exception e, int id){
                    	onRequestResult.fail(call, e, id);
                    }

                    @Override
                    public void onResponse(String response, int id)
                    {
                    	onRequestResult.success(response, id,0);
                    }
                    @Override
                    public void inProgress(float progress, long total, int id)
                    {
                        Log.v("进度", progress+"----"+total);
                        onRequestResult.progress(progress, total, id);
                    }
                });
    }
}
