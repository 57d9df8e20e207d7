// Stand-in for the unserved Alibaba RTC SDK 1.x (com.alivc.rtc.AliRtcEngine): a plain stand-in for the
// RTC device and cloud, written from this app's calls. It keeps the channel and the publish flags
// and reports results to the listener on its own callback thread, as the SDK does; it sends and
// receives no media, so no other user ever appears in a channel.
package com.alivc.rtc;

import android.content.Context;

import org.webrtc.sdk.SophonSurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class AliRtcEngine {

    /** Result code of a subscribe to a user who is not in the channel. */
    private static final int USER_NOT_IN_CHANNEL = 1;

    private static AliRtcEngineImpl instance;

    private final ExecutorService callbackThread = Executors.newSingleThreadExecutor();
    private AliRtcEngineEventListener listener;
    /** Told about other users in the channel; there are none here. */
    private AliRtcEngineNotify notify;

    private boolean autoPublish;
    private AliRtcAuthInfo channel;
    private String displayName;
    private boolean audioPublish = true;
    private boolean cameraPublish = true;
    private boolean audioPublished;
    private boolean cameraPublished;

    AliRtcEngine(Context context) {
    }

    /** Only affects how web clients see the stream, which this stand-in does not send. */
    public static void setH5CompatibleMode(int mode) {
    }

    /** One engine per process until destroy(). */
    public static synchronized AliRtcEngineImpl getInstance(Context context) {
        if (instance == null) {
            instance = new AliRtcEngineImpl(context);
        }
        return instance;
    }

    public void setRtcEngineEventListener(AliRtcEngineEventListener listener) {
        this.listener = listener;
    }

    public void setRtcEngineNotify(AliRtcEngineNotify notify) {
        this.notify = notify;
    }

    // Camera, renderer, audio device and encoder settings: there is no media, so nothing to apply.

    public void setDeviceOrientationMode(AliRtcOrientationMode mode) {
    }

    public void setChannelProfile(AliRTCSDK_Channel_Profile profile) {
    }

    public void setClientRole(AliRTCSDK_Client_Role role) {
    }

    public void setVideoProfile(AliRtcVideoProfile profile, AliRtcVideoTrack track) {
    }

    public void setLocalViewConfig(AliVideoCanvas canvas, AliRtcVideoTrack track) {
    }

    public void setRemoteViewConfig(AliVideoCanvas canvas, String uid, AliRtcVideoTrack track) {
    }

    public void enableHighDefinitionPreview(boolean enable) {
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    public void switchCamera() {
    }

    public void muteLocalMic(boolean mute) {
    }

    public void muteAllRemoteAudioPlaying(boolean mute) {
    }

    public void muteRemoteAudioPlaying(String uid, boolean mute) {
    }

    public void configRemoteAudio(String uid, boolean enable) {
    }

    public void configRemoteCameraTrack(String uid, boolean master, boolean enable) {
    }

    /** Auto subscribe has nobody to subscribe to here. */
    public void setAutoPublishSubscribe(boolean autoPublish, boolean autoSubscribe) {
        this.autoPublish = autoPublish;
    }

    /** Enters the channel; onJoinChannelResult(0) follows. With auto publish the local tracks are sent. */
    public void joinChannel(AliRtcAuthInfo authInfo, String displayName) {
        channel = authInfo;
        this.displayName = displayName;
        if (autoPublish) {
            audioPublished = audioPublish;
            cameraPublished = cameraPublish;
        }
        callback(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onJoinChannelResult(0);
                }
            }
        });
    }

    public boolean isInCall() {
        return channel != null;
    }

    public void leaveChannel() {
        channel = null;
        audioPublished = false;
        cameraPublished = false;
    }

    public void configLocalAudioPublish(boolean enable) {
        audioPublish = enable;
    }

    public void configLocalCameraPublish(boolean enable) {
        cameraPublish = enable;
    }

    /** Applies the publish config in a channel. */
    public void publish() {
        if (channel != null) {
            audioPublished = audioPublish;
            cameraPublished = cameraPublish;
        }
    }

    /** The user is never in the channel here, so the result reports that, with no tracks. */
    public void subscribe(final String uid) {
        callback(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onSubscribeResult(uid, USER_NOT_IN_CHANNEL, AliRtcVideoTrack.AliRtcVideoTrackNo, AliRtcAudioTrack.AliRtcAudioTrackNo);
                }
            }
        });
    }

    /** Null: no other user is in the channel. */
    public AliRtcRemoteUserInfo getUserInfo(String uid) {
        return null;
    }

    /** Empty: no other user is in the channel, so there is no media to describe. */
    public String getMediaInfoWithUserId(String uid, AliRtcVideoTrack track, String[] keys) {
        return "";
    }

    public void destroy() {
        leaveChannel();
        listener = null;
        notify = null;
        callbackThread.shutdown();
        synchronized (AliRtcEngine.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private void callback(Runnable r) {
        if (!callbackThread.isShutdown()) {
            callbackThread.execute(r);
        }
    }

    public enum AliRtcOrientationMode {
        AliRtcOrientationModeLandscapeLeft
    }

    public enum AliRtcRenderMode {
        AliRtcRenderModeAuto, AliRtcRenderModeFill
    }

    public enum AliRtcRenderMirrorMode {
        AliRtcRenderMirrorModeAllEnabled, AliRtcRenderMirrorModeAllDisable
    }

    public enum AliRtcVideoTrack {
        AliRtcVideoTrackNo, AliRtcVideoTrackCamera, AliRtcVideoTrackScreen, AliRtcVideoTrackBoth
    }

    public enum AliRtcAudioTrack {
        AliRtcAudioTrackNo
    }

    public enum AliRtcVideoProfile {
        AliRTCSDK_Video_Profile_720_960P_30
    }

    public enum AliRTCSDK_Channel_Profile {
        AliRTCSDK_Interactive_With_Low_Latency_Live
    }

    public enum AliRTCSDK_Client_Role {
        AliRTCSDK_Interactive
    }

    public static class AliVideoCanvas {
        public SophonSurfaceView view;
        public AliRtcRenderMode renderMode = AliRtcRenderMode.AliRtcRenderModeAuto;
        public AliRtcRenderMirrorMode mirrorMode;
    }
}
