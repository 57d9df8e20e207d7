/*
 * Wraps one OkHttp client to call the school service's REST endpoints and return parsed results to
 * the caller. Each public endpoint method builds its parameters, wraps the caller's OnCcListener
 * in a CcListener tagged with a name, and passes both to one of three senders: form POST,
 * query-string GET or JSON POST. The senders prepend the base URI, add a Bearer header when the
 * shared token is non-empty, file the Call in the static calls map under mRequestId, and enqueue
 * it. When the call ends, CcListener removes it from the map, picks an ApiResult parser by its tag
 * and delivers the result on the UI thread; cancelRequest cancels the calls filed under an id.
 */
package com.mirerix.edu.API;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.mirerix.edu.model.Comment;
import com.mirerix.edu.tools.Logger;
import com.mirerix.edu.tools.SystemTools;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

	private static final String TAG = "ApiClient";
	private String mBaseUri = "https://api.school-service.example";
	/**
	 * Static, so one token serves every ApiClient instance; an empty value means requests go out
	 * with no Authorization header.
	 */
	protected static String accessToken = "";

	private final OkHttpClient client;
	/**
	 * Static and shared by all instances, keyed by request id; every read and write synchronizes
	 * on the map itself because calls finish on OkHttp threads.
	 */
	private static final HashMap<String, List<Call>> calls = new HashMap<String, List<Call>>();
	/**
	 * Key under which this instance files its calls. It is only ever set here, so every instance
	 * files under "0" and cancelRequest("0") cancels pending calls from all of them.
	 */
	private String mRequestId = "0";
	protected final Context mContext;

	public ApiClient(Context context) {
		mContext = context;
		// Timeouts are 10 s to connect, 5 s to write and 15 s to read; the interceptor passes each
		// request on unchanged and rethrows whatever the chain throws.
		client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS)
				.writeTimeout(5, TimeUnit.SECONDS)
				.readTimeout(15, TimeUnit.SECONDS)
				.addInterceptor(new Interceptor() {

					@Override
					public Response intercept(Chain chain) throws IOException {
						Request request = chain.request();
						try {
							return chain.proceed(request);
						} catch (Exception e) {
							throw e;
						}
					}

				}).build();

	}

	public void setAccessToken(String accessToken) {
		// Writes the static field through the instance, so the new token applies to requests from
		// every ApiClient.
		this.accessToken = accessToken;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/**
	 * An unknown id does nothing. Cancelled calls still reach CcListener, which sees isCanceled()
	 * and returns without telling the listener, so callers of a cancelled request get no response
	 * at all.
	 */
	public void cancelRequest(String requestId) {
		synchronized (calls) {
			if (calls.containsKey(requestId)) {
				List<Call> requests = calls.get(requestId);
				for (int i = 0; i < requests.size(); i++) {
					Call call = requests.get(i);
					call.cancel();
				}
				requests.clear();
				calls.remove(requestId);
			}
		}
	}

	/**
	 * A Call does not know its id, so every list is scanned; a call not found is ignored. Lists
	 * left empty stay in the map until cancelRequest removes them.
	 */
	private static void removeCall(Call call) {
		synchronized (calls) {
			for (List<Call> requests : calls.values()) {
				requests.remove(call);
			}
		}
	}

	/**
	 * 获取课表
	 * 
	 */
	public void getCourseList(String year, String month,
			OnCcListener listener) {
		// The tag must match a branch in CcListener.onResponse; "getCourseList" routes the body to
		// fromCourseList.
		CcListener ccListener = new CcListener(listener, "getCourseList");

		Map<String, String> params = new HashMap<String, String>();
		params.put("Year", year);
		params.put("Month", month);


		this.RequestURLGet("/api/services/app/Course/GetAllMyCourses", params,
				ccListener);
	}

	/**
	 * 获取班级
	 * 
	 */
	public void getClassessList(OnCcListener listener) {
		CcListener ccListener = new CcListener(listener, "getClassessList");

		 Map<String, String> params = new HashMap<String, String>();

		// Sent as a form POST with an empty body, because the params map has no entries.
		this.RequestURL("/api/services/app/Class/MyClasses", params,
				ccListener);
	}

	/**
	 * 获取测评文稿评论的接口
	 * 
	 * @param dubbingId
	 *            配音id
	 * @param sorting
	 *            排序 ① ： LikeCount=0，表示按时间早的优先 ② ：LikeCount=1，表示按赞最多的优先
	 * @param skipCount
	 *            页码，从0开始
	 * @param maxResultCount
	 *            每页数量
	 * @param listener
	 */
	public void getCommentList(String dubbingId, String sorting,
			int skipCount, int maxResultCount, OnCcListener listener) {
		CcListener ccListener = new CcListener(listener, "getCommentList");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("DubbingId", dubbingId);
		params.put("Sorting", sorting);
		// Numbers become strings for the query; skipCount 20 with maxResultCount 10 adds
		// SkipCount=20 and MaxResultCount=10, in whatever order the HashMap iterates.
		params.put("SkipCount", ""+skipCount);
		params.put("MaxResultCount", ""+maxResultCount);
		
		this.RequestURLGet("/api/services/app/Dubbing/GetAllDubbingComment", params, ccListener);
	}

	/**
	 * 点赞点赞配音
	 * 
	 * @param types
	 *            0 点赞评论 1点赞配音
	 * @param userId
	 * @param listener
	 */
	public void like(int types, String userId, OnCcListener listener) {
		// No branch matches the "like" tag, so the reply is parsed by fromApiResult.
		CcListener ccListener = new CcListener(listener, "like");

		String url = "";

		Map<String, String> params = new HashMap<String, String>();
		// A types value other than 0 or 1 leaves url empty, and the request goes to the base URI
		// alone.
		if (types == 0) {
			url = "/api/services/app/Dubbing/LikeDubbingComment";
		} else if (types == 1) {
			url = "/api/services/app/Dubbing/LikeDubbing";
		}

		// userId is sent unchanged as the whole JSON body, so the caller supplies the body text.
		this.RequestJSONParamsLPost(url, userId, ccListener);
	}

	/**
	 * 退出连麦课堂
	 * 
	 * @param isTeacher
	 * @param roomId
	 * @param listener
	 */
	public void exitLive(boolean isTeacher,String roomId, OnCcListener listener) {
		// The "endLive" tag has no parser branch, so the generic fromApiResult is used for both
		// roles.
		CcListener ccListener = new CcListener(listener, "endLive");

		String url = "/api/services/app/Message/ExitConnect";
		// A teacher closes the whole room; anyone else only leaves the connection.
		if(isTeacher)
			url = "/api/services/app/LiveVideo/FinishLiveRoom";

		JSONObject js = new JSONObject();
		// A JSONException is swallowed; the object then lacks the field and the request is still
		// sent.
		try {
			js.put("roomId", roomId);
		} catch (JSONException e) {
		}

		
		this.RequestJSONParamsLPost(url, js.toString(), ccListener);
		
	}
	
	/**
	 * 加入课堂
	 * 
	 * @param roomId
	 * @param listener
	 */
	public void joinLiveRoom(String roomId, OnCcListener listener) {
		// The "joinLiveRoom" tag selects fromJoinLive in CcListener.
		CcListener ccListener = new CcListener(listener, "joinLiveRoom");

		JSONObject js = new JSONObject();
		try {
			js.put("roomId", roomId);
		} catch (JSONException e) {
		}

		String url = "/api/services/app/LiveVideo/JoinRoom";
		this.RequestJSONParamsLPost(url, js.toString(), ccListener);
	}

	/**
	 * 获取直播资料
	 * 
	 * @param roomId
	 * @param listener
	 */
	public void getLiveRes(String roomId, OnCcListener listener) {
		CcListener ccListener = new CcListener(listener, "getLiveRes");

		Map<String, String> params = new HashMap<String, String>();
		params.put("roomId", roomId);

		this.RequestURLGet("/api/services/app/LiveVideo/GetBook", params, ccListener);
	}


	/**
	 * 连麦直播间所有人员信息
	 * 
	 * @param roomId
	 * @param listener
	 */
	public void getLiveOnlieUser(String roomId, OnCcListener listener) {
		CcListener ccListener = new CcListener(listener, "getLiveOnlieUser");
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("roomId", roomId);
		
		this.RequestURLGet("/api/services/app/LiveVideo/GetRoomUserList", params,
				ccListener);
	}

	

	/**
	 * 
	 * @param roomId
	 * @param content
	 * @param listener
	 */
	public void sendMessage(String roomId, String content, OnCcListener listener) {
		// Parsed by the generic fromApiResult, since "sendMessage" has no dedicated branch.
		CcListener ccListener = new CcListener(listener, "sendMessage");

		JSONObject js = new JSONObject();
		try {
			js.put("roomId", roomId);
			js.put("content", content);
		} catch (JSONException e) {
		}

		String url = "/api/services/app/Message/SendMessage";

		this.RequestJSONParamsLPost(url, js.toString(), ccListener);
	}

	/**
	 * 
	 * @param roomId
	 * @param listener
	 */
	public void invitConnect(String roomId, String userId, OnCcListener listener) {
		CcListener ccListener = new CcListener(listener, "invitConnect");

		JSONObject js = new JSONObject();
		try {
			js.put("roomId", roomId);
			js.put("userId", userId);
		} catch (JSONException e) {
		}

		String url = "/api/services/app/Message/InvitConnect";
		this.RequestJSONParamsLPost(url, js.toString(), ccListener);
	}

	/**
	 * 拒绝用户联麦请求
	 * 
	 * @param roomId
	 * @param listener
	 */
	public void disUserConnect(String roomId, String userId,
			OnCcListener listener) {
		CcListener ccListener = new CcListener(listener, "disUserConnect");

		JSONObject js = new JSONObject();
		try {
			js.put("roomId", roomId);
			js.put("userId", userId);
		} catch (JSONException e) {
		}

		String url = "/api/services/app/Message/DisConnect";

		this.RequestJSONParamsLPost(url, js.toString(), ccListener);
	}

	/**
	 * 获取连麦直播间用户信息
	 * 
	 * @param id
	 * @param listener
	 */
	public void getRoomUserInfo(String id, OnCcListener listener) {
		CcListener ccListener = new CcListener(listener, "getRoomUserInfo");

		Map<String, String> params = new HashMap<String, String>();
		params.put("id", id);

		this.RequestURLGet("/api/services/app/LiveVideo/GetRoomUserInfo", params,
				ccListener);
	}

	/**
	 * 
	 * @param Keyword 查询名称，可以为空，取空时，返回该书下所有的测评资料
	 * @param BookId 教材Id
	 * @param Sorting 暂不起作用
	 * @param SkipCount 跳过的数量
	 * @param MaxResultCount 最大结果集数量
	 * @param listener
	 */
	public void getLessonList(String Keyword,String BookId,String Sorting,
			int SkipCount, int MaxResultCount,OnCcListener listener) {
		CcListener ccListener = new CcListener(listener, "getLessonList");

		Map<String, String> params = new HashMap<String, String>();
		params.put("Keyword", Keyword);
		params.put("BookId", BookId);
		params.put("Sorting", Sorting);
		params.put("SkipCount", "" + SkipCount);
		params.put("MaxResultCount", "" + MaxResultCount);

		this.RequestURLGet("/api/services/app/Lesson/GetAll", params,
				ccListener);
	}
	

	/**
	 * 同意拒绝老师邀请连麦请求
	 * 
	 * @param roomId 房间Id
	 * @param isAgree 是否同意
	 * @param listener
	 */
	public void agreeInvitConnect(String roomId, boolean isAgree,OnCcListener listener) {
		CcListener ccListener = new CcListener(listener, "agreeInvitConnect");

		JSONObject js = new JSONObject();
		try {
			js.put("roomId", roomId);
			// The flag is sent as the string "true" or "false", not as a JSON boolean.
			js.put("isAgree", String.valueOf(isAgree));
		} catch (JSONException e) {
		}

		String url = "/api/services/app/Message/AgreeInvitConnect";

		this.RequestJSONParamsLPost(url, js.toString(), ccListener);
	}


	/**
	 * 加入收藏录课章节
	 * 
	 * @param type	true 为提交《加入收藏》，false 为提交《取消收藏》
	 * @param lessonId 测评ID
	 * @param listener
	 */
	public void collect(boolean type,String lessonId,OnCcListener listener) {
		CcListener ccListener = new CcListener(listener, "collect");

		//接口提交《加入收藏》
		String url = "/api/services/app/Profile/SetFavoriteLesson";

		Map<String, String> params = new HashMap<String, String>();


		// The two endpoints expect different field names: adding posts lessonId, removing posts
		// favoriteLessonId, both as form fields.
		if(!type){
			//接口提交《取消收藏》
			url = "/api/services/app/Profile/UnFavoriteLesson";
			params.put("favoriteLessonId", lessonId);
		}else{
			params.put("lessonId", lessonId);
		}

		this.RequestURL(url, params,
				ccListener);
	}

	/**
	 * 添加老师
	 * 
	 * @param teacherId
	 * @param name
	 * @param password
	 * @param listener
	 */
	public void addTeacher(String teacherId, String name, String password,int position,
			OnCcListener listener) {
		CcListener ccListener = new CcListener(listener, "addTeacher");

		JSONObject js = new JSONObject();
		try {
			// The teacherId argument is sent under the "phone" key; position goes out as a JSON
			// number while the other fields are strings.
			js.put("phone", teacherId);
			js.put("surname", name);
			js.put("password", password);

			js.put("position", position);
		} catch (JSONException e) {
		}

		String url = "/api/services/app/SchoolAffair/CreateUser";
		this.RequestJSONParamsLPost(url, js.toString(), ccListener);

	}

	/**
	 * 提交评论
	 * 
	 * @param comment 评论
	 * @param listener
	 */
    public void createComment(Comment comment,
                                   OnCcListener listener) {
		// The "createComment" tag routes the reply to fromComment.
		CcListener ccListener = new CcListener(listener, "createComment");

		JSONObject js = new JSONObject();
		try {
			js.put("dubbingId", comment.getDubbingId());
			js.put("dubbingCommentId", comment.getDubbingCommentId());
			js.put("createTime", comment.getCreateTime());
			js.put("content", comment.getContent());
            js.put("audioCommentUrl", comment.getAudioCommentUrl());
		} catch (JSONException e) {
		}

		String url = "/api/services/app/Dubbing/CreateComment";
		this.RequestJSONParamsLPost(url, js.toString(), ccListener);
	}

	/**
	 * 获取积分、课时或鲜花列表
	 *
	 * @param skipCount 跳过的数量
	 * @param type 1 积分 2 课时 3 鲜花
	 * @param listener
	 */
	public void UserScoreList(int skipCount,int type, OnCcListener listener) {
		// All three list types share the "meRecordList" tag, so fromRecordResult parses each of
		// them.
		CcListener ccListener = new CcListener(listener, "meRecordList");

		JSONObject js = new JSONObject();
		try {
			// Both paging values are sent as strings, and the page size is fixed at 20.
			js.put("skipCount", String.valueOf(skipCount));
			js.put("maxResultCount", String.valueOf(20));
		} catch (JSONException e) {
		}

		// A type outside 1 to 3 sends nothing, and the listener is never called.
		if(type==1){
			this.RequestJSONParamsLPost("/api/services/app/Profile/UserScoreList", js.toString(),
					ccListener);
		}else if(type==2){
			this.RequestJSONParamsLPost("/api/services/app/Profile/CourseTimeList", js.toString(),
					ccListener);
		}else if(type==3){
			this.RequestJSONParamsLPost("/api/services/app/Profile/UserFlowerList", js.toString(),
					ccListener);
		}

	}

	/**
	 * 批注模板列表
	 *
	 * @param skipCount 跳过的数量
	 * @param listener
	 */
	public void getCommentTemp(int skipCount, OnCcListener listener) {
		CcListener ccListener = new CcListener(listener, "getCommentTemp");

		Map<String, String> params = new HashMap<String, String>();
		params.put("skipCount", String.valueOf(skipCount));
		// Page size is fixed at 20; the "getCommentTemp" tag selects fromCommentTemp.
		params.put("maxResultCount", String.valueOf(20));

		this.RequestURLGet("/api/services/app/CommentRepository/GetAllMy", params, ccListener);

	}

	/**
	 * 删除批注模板列表
	 *
	 * @param id
	 * @param listener
	 */
	public void deleteCommentTemp(String id, OnCcListener listener) {
		CcListener ccListener = new CcListener(listener,"deleteCommentTemp");


		JSONObject js = new JSONObject();
		try {
			js.put("Id", id);
		} catch (JSONException e) {
		}

		String url = "/api/services/app/CommentRepository/Delete";
		this.RequestJSONParamsLPost(url, js.toString(), ccListener);
	}

	/**
	 * OK api call for x-www-form-urlencoded.
	 * 
	 * @category Network API Call
	 * @access public
	 */
	public void RequestURL(String url, Map<String, String> maps,
			CcListener callback) {
		// When offline, the listener is called at once on the caller's thread, not through
		// runOnUIThread, and no Call is created.
		if (!SystemTools.checkNet(mContext)) {
			if (callback != null && callback.mListener != null) {
				callback.mListener.onResponse(new ApiResult(false,
						"Network connect failed", null));
			}
			return;
		} 

		// 1.封装参数
		url = mBaseUri + url;


		Request.Builder builder = new Request.Builder().url(url);
		// The header is added only for a non-empty token, so calls made before login go out
		// unauthenticated.
		if (!TextUtils.isEmpty(ApiClient.accessToken)) {
			builder.addHeader("Authorization", "Bearer " + ApiClient.accessToken);
		}

		FormBody.Builder formbodyCcbuilder = new FormBody.Builder();
		// A null map still posts an empty form body.
		if (maps != null) {
			for (Entry<String, String> next : maps.entrySet()) {
				String key = next.getKey();
				String value = next.getValue();
				formbodyCcbuilder.add(key, value);
			}
		}
		builder.post(formbodyCcbuilder.build());
		
		Logger.d(TAG, "Request API:" + url);
		Logger.d(TAG, "Request params:" + maps);
		Call call = client.newCall(builder.build());
		// The call is filed before enqueue so that cancelRequest can reach it while it is in
		// flight; the list for the id is created on first use.
		synchronized (calls) {
			if (!calls.containsKey(mRequestId)) {
				calls.put(mRequestId, new ArrayList<Call>());
			}

			calls.get(mRequestId).add(call);
		}
		// enqueue returns at once; OkHttp runs the request on its own thread and calls back into
		// CcListener there.
		call.enqueue(callback);
	}

	// get方法
	public void RequestURLGet(String url, Map<String, String> maps,
			CcListener callback) {
		// The offline handling matches RequestURL: an immediate failure result on the caller's
		// thread.
		if (!SystemTools.checkNet(mContext)) {
			if (callback != null && callback.mListener != null) {
				callback.mListener.onResponse(new ApiResult(false,
						"Network connect failed", null));
			}
			return;
		}

		url = mBaseUri + url;
		Logger.d(TAG, "Request API:" + url);
		Logger.d(TAG, "Request params:" + maps);

		if (maps != null && !maps.isEmpty()) {
			Iterator<Entry<String, String>> iter = maps.entrySet().iterator();
			while (iter.hasNext()) {
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry) iter.next();
				String key = (String) entry.getKey();

				String val = (String) entry.getValue();
				// The first parameter opens the query with "?", the rest use "&"; keys and values
				// pass through Uri.encode, so {"roomId": "a b"} adds "?roomId=a%20b".
				if (!url.contains("?")) {
					url += "?" + Uri.encode(key) + "=" + Uri.encode(val);
				} else {
					url += "&" + Uri.encode(key) + "=" + Uri.encode(val);
				}
			}
		}


		Request.Builder builder = new Request.Builder().url(url);
		if (!TextUtils.isEmpty(ApiClient.accessToken)) {
			builder.addHeader("Authorization", "Bearer " + ApiClient.accessToken);
		}

		Call call = client.newCall(builder.build());
		synchronized (calls) {
			if (!calls.containsKey(mRequestId)) {
				calls.put(mRequestId, new ArrayList<Call>());
			}

			calls.get(mRequestId).add(call);
		}
		call.enqueue(callback);
	}

	/**
	 * 以JSON格式提交POST请求
	 */
	private void RequestJSONParamsLPost(String url, String params,
			CcListener callback) {

		// Unlike the other senders, this one logs the URL and body before checking the network,
		// and reports offline with its own message.
		url = mBaseUri + url;

		Logger.d(TAG, "Request API:" + url);
		Logger.d(TAG, "Request params:" + params);

		if (!SystemTools.checkNet(mContext)) {
			if (callback != null && callback.mListener != null) {
				callback.mListener.onResponse(new ApiResult(false,
						"网络已断开连接，请检查", null));
			}
			Logger.d(TAG, "error noconnect");
			return;
		}

		MediaType JSON = MediaType
				.parse("application/json; charset=utf-8");

		Request.Builder builder = new Request.Builder().url(url);
		if (!TextUtils.isEmpty(ApiClient.accessToken)) {
			builder.addHeader("Authorization", "Bearer " + ApiClient.accessToken);
		}

		// 发送请求
		if (params != null) {
			builder.post(RequestBody.create(JSON, params));
		}

		Call call = client.newCall(builder.build());

		synchronized (calls) {
			if (!calls.containsKey(mRequestId)) {
				calls.put(mRequestId, new ArrayList<Call>());
			}

			calls.get(mRequestId).add(call);
		}
		call.enqueue(callback);
	}

	/**
	 * CcListener.
	 * 
	 * @category CcListener
	 * @access protected
	 */
	protected class CcListener implements Callback {
		/**
		 * Receives the parsed ApiResult; null is allowed and simply suppresses delivery.
		 */
		public final OnCcListener mListener;
		/**
		 * Selects the parser in onResponse; a tag with no branch falls back to fromApiResult.
		 */
		public final String mTag;

		public CcListener(OnCcListener callback, String tag) {
			mTag = tag;
			mListener = callback;
		}

		@Override
		public void onFailure(Call call, IOException e) {
			// The call is removed from the map first, so a finished call cannot be cancelled or
			// held later.
			removeCall(call);
			if (call.isCanceled()) {
				return;
			}
			// Logging happens only while the device is online and the error is neither a timeout
			// nor an unknown host; params[0] is the URL without its query string.
			if (SystemTools.checkNet(mContext)) {
				String url = call.request().url().toString();
				String[] params = url.split("[?]");
				if (e instanceof SocketTimeoutException) {

				} else if (e instanceof UnknownHostException) {

				} else {
					Logger.e(TAG, new Throwable("Exception " + params[0], e));
				}
			}
			// Every uncancelled failure reaches the listener as a failed ApiResult on the UI
			// thread.
			SystemTools.runOnUIThread(new Runnable() {
				public void run() {
					if (mListener != null) {
						mListener.onResponse(new ApiResult(false,
								"Network connect failed", null));
					}
				}
			});
		}

		@Override
		public void onResponse(Call call, Response response)
				throws IOException {
			removeCall(call);
			// A cancelled call closes its response to release the connection, and the listener
			// hears nothing.
			if (call.isCanceled()) {
				if (response != null) {
					response.close();
				}
				return;
			}

			String uri = call.request().url().toString();
			String content;
			if (response != null && response.isSuccessful()) {
				ResponseBody body = response.body();
				try {
					// body.string() reads and closes the body; a read error becomes a failed
					// result instead of an exception on the OkHttp thread.
					content = body.string();
				} catch (Exception e) {
					Logger.d(TAG, "request exception" + uri);

					SystemTools.runOnUIThread(new Runnable() {
						public void run() {
							if (mListener != null) {
								mListener.onResponse(new ApiResult(false,
										"Network connect failed", null));
							}
						}
					});
					return;
				}
				Logger.d(TAG, uri + ": " + content);
				// Only a body starting with "{" is parsed; a JSON array or an HTML page is
				// reported as a failure.
				if(!content.startsWith("{")){
					SystemTools.runOnUIThread(new Runnable() {
						public void run() {
							if (mListener != null) {
								mListener.onResponse(new ApiResult(false,
										"Network connect failed", null));
							}
						}
					});
					return;
				}

				final ApiResult mRes = new ApiResult();

				// The tag set in each endpoint method chooses which ApiResult parser reads the
				// body.
				if ("getCourseList".equals(mTag)) {  //getCourseList
					mRes.fromCourseList(content);
				} else if("getClassessList".equals(mTag)){ //getClassessList
					mRes.fromClassessList(content);
				}else if ("getCommentList".equals(mTag)) { //学生或者老师的测评文稿评论的接口
					mRes.fromCommentList(content);
				}else if("getLiveRes".equals(mTag)){ //获取直播资料
					mRes.fromLiveRes(content);
				} else if ("getLessonList".equals(mTag)) { //获取测评列表
					mRes.fromLessonList(content);
				}else if("joinLiveRoom".equals(mTag)){ //加入直播房间
					mRes.fromJoinLive(content);
				} else if ("getLiveOnlieUser".equals(mTag)) { //连麦直播间所有人员信息
					mRes.fromOnlieUser(content);
				} else if ("getRoomUserInfo".equals(mTag)) {  //获取连麦直播间用户信息
					mRes.fromRoomUserInfo(content);
				} else if ("createComment".equals(mTag)) {  //createComment
					mRes.fromComment(content);
				}
				else if ("meRecordList".equals(mTag)) {  //meRecordList
					mRes.fromRecordResult(content);
				}
				else if ("getCommentTemp".equals(mTag)) {  //获取批注模板
					mRes.fromCommentTemp(content);
				}
				else {
					mRes.fromApiResult(content);
				}
				// A parser that reports failure without a message gets a default error text so the
				// UI has something to show.
				if (!mRes.isOk() && TextUtils.isEmpty(mRes.getError())) {
					mRes.setError("网络异常，请重试");
				}
				SystemTools.runOnUIThread(new Runnable() {
					public void run() {
						// Exceptions thrown by the listener are caught and logged so they cannot
						// escape the UI-thread runnable.
						try {
							if (mListener != null) {
								mListener.onResponse(mRes);
							}
						} catch (Exception e) {
							Logger.e("CcApis", e);
						}
					}
				});
			} else {
				String errorMessage;
				int statusCode;
				if (response != null) {
					statusCode = response.code();
					errorMessage = response.message();
					// The code is reduced for logging: 500 and above become 500, 401 is kept and
					// anything else becomes 1, so 404 logs as 1 and 503 as 500.
					statusCode = statusCode >= 500 ? 500
							: statusCode == 401 ? statusCode : 1;
				} else {
					statusCode = 1;
					errorMessage = "Network connect failed";
				}
				Logger.d(TAG, "Error Response Status code:"
						+ String.valueOf(statusCode) + ", Error message:"
						+ errorMessage);
				// The error body is read like a success body and, on the UI thread, parsed with
				// fromApiResult so the server's error message reaches the listener.
				ResponseBody body = response.body();
				try {
					content = body.string();
				} catch (Exception e) {
					Logger.d(TAG, "request exception" + uri);

					SystemTools.runOnUIThread(new Runnable() {
						public void run() {
							if (mListener != null) {
								mListener.onResponse(new ApiResult(false,
										"Network connect failed", null));
							}
						}
					});
					return;
				}
				final String errorBody = content;
				SystemTools.runOnUIThread(new Runnable() {
					public void run() {
						try {
							final ApiResult mRes = new ApiResult();
							mRes.fromApiResult(errorBody);
							Logger.d(TAG, "request exception body" + errorBody);
							if (mListener != null) {
								mListener.onResponse(mRes);
							}
						} catch (Exception e) {
							Logger.e("CcApis", e);
						}
					}
				});
			}
		}

	}

	/**
	 * Callback for every endpoint; async results arrive on the UI thread, while offline checks
	 * call it directly on the caller's thread.
	 */
	public interface OnCcListener {
		public void onResponse(ApiResult object);
	}
}
