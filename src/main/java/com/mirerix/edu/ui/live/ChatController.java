/*
 * Keeps one SignalR hub connection per live room and turns the hub's server pushes into
 * LiveMessage objects for a single registered listener. Outgoing actions do not use the hub; they
 * go through MyApplication.apiClient, and most report a status code back to the same listener
 * through onSendMessage. init must run first. It registers every push handler, then starts the
 * connection on the shared executor, sends EnterChatRoom and calls onConnect. destory stops the
 * connection and drops the listener, so later pushes are built and logged but not delivered.
 */
package com.mirerix.edu.ui.live;

import com.mirerix.edu.API.ApiClient;
import com.mirerix.edu.API.ApiResult;
import com.mirerix.edu.MyApplication;
import com.mirerix.edu.model.User;
import com.mirerix.edu.tools.Logger;
import com.mirerix.edu.ui.live.im.BaseMessage;
import com.mirerix.edu.ui.live.im.CMDType;
import com.mirerix.edu.ui.live.im.ImUser;
import com.mirerix.edu.ui.live.im.LiveMessage;
import com.mirerix.edu.ui.live.im.MessageDirection;
import com.mirerix.edu.ui.live.im.MessageFactory;
import com.microsoft.signalr.HubConnection;
import com.microsoft.signalr.HubConnectionBuilder;

import io.reactivex.Single;

public class ChatController {

    /**
     * Status codes passed to onSendMessage. Each request kind has a pair: the even value means
     * success and the following odd value means error, for example 2 and 3 for an invite.
     */
    public static final int send_message_success = 0;
    public static final int send_message_error = 1;
    public static final int send_invite_success = 2;
    public static final int send_invite_error = 3;
    public static final int send_disconnect_successs = 4;
    public static final int send_disconnect_error = 5;
    public static final int send_agreeconnect_success = 6;
    public static final int send_agreeconnect_error = 7;



    /**
     * The only delivery target. Setting it replaces any earlier listener, and while it is null
     * every handler still builds and logs its message but drops it.
     */
    OnMessageReciverListener onMessageReciverListener;


    private static final String TAG = "ChatController";

    private static ChatController instance = null;

    /**
     * The lock is taken only while no instance exists. The second null check inside it keeps two
     * threads racing on the first call from creating two controllers; every later call returns the
     * same object.
     */
    public static ChatController getInstance(){

        if(instance == null)
            synchronized (ChatController.class){
                if(instance == null)
                    instance = new ChatController();
                return instance;
            }
        return instance;
    }

    public void setOnMessageReciverListener(OnMessageReciverListener onMessageReciverListener) {
        this.onMessageReciverListener = onMessageReciverListener;
    }

    /**
     * Replaced on every init, so destory stops only the connection from the most recent init.
     */
    private HubConnection hubConnection;
    /**
     * Each handler captures roomId, so every message it builds is tagged with the room of this
     * call. The token provider is deferred, so the access token is read from apiClient each time
     * the connection asks for it, not once at build time.
     */
    public void init(final String roomId){
        hubConnection = HubConnectionBuilder.create("https://api.liveclass.example/signalr-messagehub")
                .withAccessTokenProvider(Single.defer(() ->
                                         Single.just(MyApplication.apiClient.getAccessToken())))
                .build();
        
        // Handlers are registered here, before the executor task below starts the connection.
        // Pushes that arrive right after EnterChatRoom therefore already have a handler. Long
        // arguments are turned into string ids with String.valueOf.
        hubConnection.on("OnEnterRoomSuccess", (userId)->{
            LiveMessage message = MessageFactory.createCMD(String.valueOf(userId), roomId, CMDType.EnterRoom);
            if(onMessageReciverListener != null)
                onMessageReciverListener.onNewMessage(message);

            Logger.e(TAG, "用户"+(userId.toString())+"加入聊天室");
        }, Long.class);
        
        // A failed entry is only logged; the listener gets no message and onConnect may still have
        // fired.
        hubConnection.on("OnEnterRoomFail", (msg)->{
            Logger.e(TAG,  "加入聊天室失败："+ msg);
        }, String.class);
        
        // The hub passes the sender id and the text as two strings. The sender's profile is
        // fetched before delivery, and the message is delivered even when the lookup fails, only
        // without fromUser.
        hubConnection.on("OnMessage", (sendUserId, msg)->{
            MyApplication.apiClient.getRoomUserInfo(String.valueOf(sendUserId), new ApiClient.OnCcListener() {
                @Override
                public void onResponse(ApiResult result) {
                    // Exceptions from building the message or from the listener are caught and
                    // logged here, so they do not escape into the ApiClient callback.
                    try {
                        LiveMessage message = MessageFactory.createTxt(String.valueOf(sendUserId), roomId, msg);
                        message.setDirection(MessageDirection.RECIVER);
                        if(result.isOk()){
                            User user = (User)result.getResult();
                            message.setFromUser(creteUser(user));
                        }


                        if (onMessageReciverListener != null)
                            onMessageReciverListener.onNewMessage(message);

                        Logger.e(TAG, "接收用户[" + sendUserId + "]消息：" + msg);
                    }catch (Exception e){
                        Logger.e(TAG, e);
                    }
                }
            });
            
            
        }, String.class, String.class);
        // Follows the same lookup-then-deliver pattern as OnMessage, but builds an InvitConnect
        // command instead of text.
        hubConnection.on("OnInvitConnect", (userId)->{
            MyApplication.apiClient.getRoomUserInfo(String.valueOf(userId), new ApiClient.OnCcListener() {
                @Override
                public void onResponse(ApiResult result) {
                    try {
                        LiveMessage message = MessageFactory.createCMD(String.valueOf(userId), roomId, CMDType.InvitConnect);
                        message.setDirection(MessageDirection.RECIVER);
                        if (result.isOk()) {
                            User user = (User) result.getResult();
                            message.setFromUser(creteUser(user));
                        }

                        if (onMessageReciverListener != null)
                            onMessageReciverListener.onNewMessage(message);

                        Logger.e(TAG, "用户" + (userId.toString()) + "被邀请连线");
                    } catch (Exception e) {
                        Logger.e(TAG, e);
                    }
                }
            });
        }, Long.class);

        hubConnection.on("OnAgreeInvitConnect", (userId)->{
            LiveMessage message = MessageFactory.createCMD(String.valueOf(userId), roomId, CMDType.AgreeInvitConnect);
            if(onMessageReciverListener != null)
                onMessageReciverListener.onNewMessage(message);

            Logger.e(TAG, "用户"+(userId.toString())+"同意邀请连线");
        }, Long.class);

        hubConnection.on("OnDisAgreeInvitConnect", (userId)->{
            LiveMessage message = MessageFactory.createCMD(String.valueOf(userId), roomId, CMDType.DisAgreeInvitConnect);
            if(onMessageReciverListener != null)
                onMessageReciverListener.onNewMessage(message);

            Logger.e(TAG, "用户"+(userId.toString())+"拒绝邀请连线");
        }, Long.class);

        hubConnection.on("OnDisConnect", (userId)->{
            LiveMessage message = MessageFactory.createCMD(String.valueOf(userId), roomId, CMDType.DisConnect);
            if(onMessageReciverListener != null)
                onMessageReciverListener.onNewMessage(message);

            Logger.e(TAG, "用户"+(userId.toString())+"被断开连线");
        }, Long.class);

        hubConnection.on("OnExitRoom", (userId)->{
            LiveMessage message = MessageFactory.createCMD(String.valueOf(userId), roomId, CMDType.ExitRoom);
            if(onMessageReciverListener != null)
                onMessageReciverListener.onNewMessage(message);

            Logger.e(TAG, "用户"+(userId.toString())+"退出");
        }, Long.class);

        // This push carries no user, so the command is built with an empty sender id.
        hubConnection.on("OnFinishLive", ()->{
            LiveMessage message = MessageFactory.createCMD("", roomId, CMDType.FinishLive);
            if(onMessageReciverListener != null)
                onMessageReciverListener.onNewMessage(message);
            Logger.e(TAG, "直播已结束");
        });

        // start().blockingAwait() blocks until the connection is up, so it runs on the executor
        // instead of the caller's thread. EnterChatRoom is sent only after start completes. If
        // start throws, the error is logged, the room is never entered and onConnect is not
        // called.
        MyApplication.singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    hubConnection.start().blockingAwait();
                    hubConnection.send("EnterChatRoom", roomId);

                    if(onMessageReciverListener != null)
                        onMessageReciverListener.onConnect();

                    Logger.d(TAG, "connect im success...");
                }catch(Exception e){
                    Logger.e(TAG, e);
                }
            }
        });
    }

    /**
     * Maps an API User onto the chat user model, with the surname used as the display name.
     */
    final ImUser creteUser(User user){
        ImUser ImUser = new ImUser();
        ImUser.setUserId(user.getId());
        ImUser.setUserName(user.getSurname());
        ImUser.setAvatar(user.getAvatarUrl());
        return ImUser;
    }


    /**
     * The text goes through the REST client, not the hub. The request's outcome comes back as
     * send_message_success or send_message_error.
     */
    public void sendMessage(final String roomId, String msg){
        MyApplication.apiClient.sendMessage(roomId, msg, new ApiClient.OnCcListener() {
            @Override
            public void onResponse(ApiResult result) {
                Logger.d(TAG, "send message " + result.isOk());
                int status = result.isOk() ? send_message_success : send_message_error;
                if(onMessageReciverListener != null)
                    onMessageReciverListener.onSendMessage(status);
            }
        });
    }


    public void inviteConnect(String userId, String roomId){
        MyApplication.apiClient.invitConnect(userId, roomId, new ApiClient.OnCcListener() {
            @Override
            public void onResponse(ApiResult result) {
                Logger.d(TAG, "send invite message " + result.isOk());
                int status = result.isOk() ? send_invite_success : send_invite_error;
                if(onMessageReciverListener != null)
                    onMessageReciverListener.onSendMessage(status);
            }
        });
    }

    public void disConnect(String userId, String roomId){
        MyApplication.apiClient.disUserConnect(userId, roomId, new ApiClient.OnCcListener() {
            @Override
            public void onResponse(ApiResult result) {
                Logger.d(TAG, "send disConnect message " + result.isOk());
                int status = result.isOk() ? send_disconnect_successs : send_disconnect_error;
                if(onMessageReciverListener != null)
                    onMessageReciverListener.onSendMessage(status);
            }
        });
    }

    /**
     * Only the agreement flag is logged; the listener is not told the result.
     */
    public void agreeConnect(String userId, boolean isAgree){
        MyApplication.apiClient.agreeInvitConnect(userId, isAgree, new ApiClient.OnCcListener() {
            @Override
            public void onResponse(ApiResult result) {
                Logger.d(TAG, "agreeConnect isAgaree " + isAgree);
            }
        });
    }


    /**
     * The listener is cleared even though stop is not awaited, so callbacks that arrive late find
     * no listener. The hubConnection reference is kept, and the next init replaces it.
     */
    public void destory(){
        try {
            if(hubConnection != null)
                hubConnection.stop();

            onMessageReciverListener = null;
        }catch(Exception e){
            Logger.e(TAG, e);
        }
    }


    public interface OnMessageReciverListener{
        void onNewMessage(BaseMessage message);
        /**
         * Receives one of the send_* status constants declared above.
         */
        void onSendMessage(int potion);
        void onConnect();
    }

}
