/*
 * Wraps a single AliRtcEngine for a live class and tracks the current room, user and link-up state
 * in public fields for callers. init creates and configures the engine once and sets an
 * interactive low-latency role. joinRoom builds auth info from a LiveInitParam and joins the
 * channel. push, stopPush, subscribe, stopSubscribe and leaveRoom queue engine changes on
 * MyApplication.singleThreadExecutor, while preview setup runs on the caller's thread. Most
 * methods return quietly when there is no engine, so before init and after destory they do
 * nothing. destory unpublishes, destroys the engine and resets the state fields.
 */
package com.mirerix.edu.ui.live;

import android.content.Context;
import android.text.TextUtils;

import com.alivc.rtc.AliRtcAuthInfo;
import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineImpl;
import com.alivc.rtc.AliRtcEngineNotify;
import com.mirerix.edu.MyApplication;
import com.mirerix.edu.model.LiveInitParam;
import com.mirerix.edu.tools.Logger;
import com.mirerix.edu.tools.SystemTools;

import java.util.List;

import org.webrtc.sdk.SophonSurfaceView;

public class LiveController {

    private static final String TAG = "live";
    private static LiveController instance = null;

    /**
     * Uses the same double-checked creation as ChatController; every call after the first returns
     * the same controller.
     */
    public static LiveController getInstance(){

        if(instance == null)
            synchronized (LiveController.class){
                if(instance == null)
                    instance = new LiveController();
                return instance;
            }
        return instance;
    }

    /**
     * Null until init and again after destory; the null checks throughout this class depend on
     * that.
     */
    private AliRtcEngineImpl mSolneRel;
    public boolean isStuPushing;//学生是否是推流过
    public String roomId = "";//直播室id
    public String curUserid = "";//直播室使用者id
    public boolean curUserIsTeacher;//当前用户是否是老师
    /**
     * The setters below keep this value non-null, using "" to mean no linked user.
     */
    public String connectUserId = "";//当前连线的用户id
    public boolean isConnecting; //是否正在连线

    /**
     * Fields are reset only when an engine exists. Publishing is stopped directly on this thread,
     * before the engine is destroyed and its reference cleared.
     */
    public void destory(){
        if(mSolneRel != null){
            try{
                // Turning both local tracks off and then calling publish applies the unpublish
                // before the engine is destroyed. A failure here is logged, and teardown below
                // still runs.
                mSolneRel.configLocalAudioPublish(false);
                mSolneRel.configLocalCameraPublish(false);
                mSolneRel.publish();
            }catch (Exception e){
                Logger.e(TAG, e);
            }
            mSolneRel.destroy();
            mSolneRel = null;
            setStuPushing(false);
            roomId = "";
            curUserid = "";
            curUserIsTeacher = false;
            connectUserId = "";
            isConnecting = false;
        }

    }

    /**
     * Turning connecting off also clears connectUserId, so a stale id does not outlive the link.
     * Turning it on leaves the id as it was set.
     */
    public void setConnecting(boolean isConnecting){
        this.isConnecting = isConnecting;
        if(!this.isConnecting)
            connectUserId = "";
    }
    public void setConnectUserId(String userId){
        // Null and empty input are both stored as "".
        connectUserId = TextUtils.isEmpty(userId) ? "" : userId;
    }

    public void setStuPushing(boolean isPushing) {
        isStuPushing = isPushing;
    }

    /**
     * The engine's listeners are attached only when the engine is first created, so calling init
     * again with other listeners keeps the first pair. The compatibility mode and the role are
     * applied again on every call.
     */
    public void init(AliRtcEngineNotify solneRelNotify, AliRtcEngineEventListener solneRelEventListener){
        AliRtcEngine.setH5CompatibleMode(0);
        if(mSolneRel == null){
            mSolneRel = AliRtcEngine.getInstance(MyApplication.context);
            mSolneRel.setRtcEngineEventListener(solneRelEventListener);
            mSolneRel.setRtcEngineNotify(solneRelNotify);
            mSolneRel.setDeviceOrientationMode(AliRtcEngine.AliRtcOrientationMode.AliRtcOrientationModeLandscapeLeft);
        }
        initRole();
    }
    public AliRtcEngine getSolneRel(){
        return mSolneRel;
    }


    /**
     * When the caller passes a canvas that already has a view, that view is returned with no new
     * binding. Otherwise a new surface view is stacked above other windows, set to fill mode and
     * bound to userId's camera track. Errors are logged, and canvas.view is still returned.
     */
    public SophonSurfaceView startRemotePreview(Context context, AliRtcEngine.AliVideoCanvas canvas , String userId){
        try {
            if(canvas == null || canvas.view == null){
                canvas = new AliRtcEngine.AliVideoCanvas();
                SophonSurfaceView view = new SophonSurfaceView(context);
                view.setZOrderOnTop(true);
                view.setZOrderMediaOverlay(true);
                canvas.view = view;
                canvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeFill;
                mSolneRel.setRemoteViewConfig(canvas, userId, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
            }
        }catch (Exception e){
            Logger.e(TAG, e);
        }

        return canvas.view;
    }

    /**
     * Returns null when no engine exists. Otherwise it returns the created view even if a later
     * step threw; the listener fires only after startPreview itself succeeds.
     */
    public SophonSurfaceView startPreview(Context context, OnPreviewListener onPreviewListener){
        if(mSolneRel == null)
            return null;

        SophonSurfaceView view = null;
        try {
            AliRtcEngine.AliVideoCanvas cameraCanvas = new AliRtcEngine.AliVideoCanvas();
            view = new SophonSurfaceView(context);
            view.setZOrderOnTop(true);
            view.setZOrderMediaOverlay(true);
            cameraCanvas.view = view;
            cameraCanvas.renderMode = AliRtcEngine.AliRtcRenderMode.AliRtcRenderModeFill;
            mSolneRel.setLocalViewConfig(cameraCanvas, AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera);
            mSolneRel.startPreview();
            if(onPreviewListener != null)
                onPreviewListener.onPreview();
        }catch (Exception e){
            Logger.e(TAG, e);
        }
        return view;
    }

    public void stopPreview(){
        if(mSolneRel == null)
            return;

        // The engine call is posted to the UI thread, and the engine is read only when the
        // runnable runs.
        SystemTools.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                try {
                    mSolneRel.stopPreview();
                } catch (Exception e) {
                    Logger.e(TAG, e);
                }
            }
        });

    }

    public void muteLocalMic(boolean isMut){
        if(mSolneRel != null)
            mSolneRel.muteLocalMic(isMut);
    }
    
    public void muteAllRemoteMic(boolean isMut){
        if(mSolneRel != null)
            mSolneRel.muteAllRemoteAudioPlaying(isMut);
    }

    public void switchCamera(){
        if(mSolneRel != null)
            mSolneRel.switchCamera();
    }


    /**
     * A null param or a missing engine makes this a no-op.
     */
    public void joinRoom(LiveInitParam liveInitParam, boolean autoPublish, boolean autoSubscribe) {

        if(liveInitParam == null)
            return;

        if(mSolneRel == null)
                return;

        try {
           // When the engine is already in a channel it leaves first, so a second join replaces
           // the first instead of failing.
           if(mSolneRel.isInCall()){
               mSolneRel.leaveChannel();//已经连接房间了，就直接退出
           }

            AliRtcAuthInfo authInfo = new AliRtcAuthInfo();
            authInfo.setConferenceId(liveInitParam.getChannelId());
            authInfo.setAppid(liveInitParam.getAppId());
            authInfo.setToken(liveInitParam.getToken());
            authInfo.setNonce(liveInitParam.getNonce());
            authInfo.setUserId(liveInitParam.getUserId());
            List<String> gslbs = liveInitParam.getGslbs();
            // The gslb list is copied into an array of the same size for the auth info.
            String[] _gslbs = new String[gslbs.size()];
            gslbs.toArray(_gslbs);
            authInfo.setGslb(_gslbs);
            authInfo.setTimestamp(liveInitParam.getTimestamp());
            // The video profile and the publish/subscribe flags are set before joinChannel, so
            // they already apply when the join happens.
            mSolneRel.setVideoProfile(AliRtcEngine.AliRtcVideoProfile.AliRTCSDK_Video_Profile_720_960P_30,
                    AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackBoth);
            mSolneRel.setAutoPublishSubscribe(autoPublish, autoSubscribe);
            mSolneRel.joinChannel(authInfo, liveInitParam.getUserId());

        }catch (Exception e){
            Logger.e(TAG, e);

        }


    }

    /**
     * Both local tracks are enabled, and then publish applies them. isStuPushing becomes true only
     * if publish returned without throwing.
     */
    public void push(){
        MyApplication.singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if(mSolneRel == null)
                        return;

                    mSolneRel.configLocalAudioPublish(true);
                    mSolneRel.configLocalCameraPublish(true);
                    mSolneRel.publish();
                    setStuPushing(true);
                }catch (Exception e){
                    Logger.e(TAG, e);
                }
            }
        });
    }


    /**
     * Both calls need an engine, so this does nothing when init could not create one.
     */
    private void initRole(){
        if(mSolneRel == null)
            return;

        mSolneRel.setChannelProfile(AliRtcEngine.AliRTCSDK_Channel_Profile.AliRTCSDK_Interactive_With_Low_Latency_Live);
        mSolneRel.setClientRole(AliRtcEngine.AliRTCSDK_Client_Role.AliRTCSDK_Interactive);
    }

    /**
     * Mirrors push: both tracks are disabled and republished, and isStuPushing is cleared only
     * after that succeeds.
     */
    public void stopPush(){
        MyApplication.singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    if(mSolneRel == null)
                        return;

                    mSolneRel.configLocalAudioPublish(false);
                    mSolneRel.configLocalCameraPublish(false);
                    mSolneRel.publish();
                    setStuPushing(false);
                }catch (Exception e){
                    Logger.e(TAG, e);
                }
            }
        });
    }
    /**
     * Configures uid's remote audio and camera track first, then calls subscribe so the engine
     * applies that configuration.
     */
    public void subscribe(String uid){
        MyApplication.singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    if(mSolneRel == null)
                        return;
                    mSolneRel.configRemoteAudio(uid, true);
                    mSolneRel.configRemoteCameraTrack(uid, false, true);
                    mSolneRel.subscribe(uid);
                }catch (Exception e){
                    Logger.e(TAG, e);
                }
            }
        });
    }

    /**
     * Stops receiving by calling subscribe again with uid's audio and camera both turned off, not
     * by a separate unsubscribe call.
     */
    public void stopSubscribe(String uid){
        MyApplication.singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    if(mSolneRel == null)
                        return;
                    mSolneRel.configRemoteAudio(uid, false);
                    mSolneRel.configRemoteCameraTrack(uid, false,false);
                    mSolneRel.subscribe(uid);
                }catch (Exception e){
                    Logger.e(TAG, e);
                }
            }
        });
    }


    /**
     * Leaves the channel only if the engine is in one. The engine and the room and user fields are
     * kept, so a later joinRoom can reuse them without init.
     */
    public void leaveRoom(){
        MyApplication.singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try{
                    if(mSolneRel == null)
                        return;
                    if(mSolneRel.isInCall()){
                        mSolneRel.leaveChannel();
                    }
                }catch (Exception e){
                    Logger.e(TAG, e);
                }
            }
        });
    }





    public interface OnPreviewListener{
        void onPreview();
    }
}
