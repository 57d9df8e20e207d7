/*
 * Runs a live classroom screen for either the teacher or a student. Once the recording, camera and
 * storage permissions are granted, init joins the room through the API and then sets up
 * LiveController (RTC engine, previews, pushing) and ChatController (room messages). LiveCover is
 * the only content view, and onCreate wires every sub-view listener to it before init runs. The
 * role comes from comparing the intent's teacherId with the inherited userId, and the isTeacher,
 * roomId and teacherId fields set in init steer the callbacks below. RTC and chat callbacks post
 * their view work to the UI thread, and endLive is the shared exit path: it calls the exit API,
 * leaves the RTC room and finishes.
 */
package com.mirerix.edu.ui.live;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alivc.rtc.AliRtcEngine;
import com.alivc.rtc.AliRtcEngineEventListener;
import com.alivc.rtc.AliRtcEngineNotify;
import com.mirerix.edu.API.ApiClient;
import com.mirerix.edu.API.ApiResult;
import com.mirerix.edu.MyApplication;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.model.LiveChapter;
import com.mirerix.edu.model.LiveInitParam;
import com.mirerix.edu.model.User;
import com.mirerix.edu.tools.Logger;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.component.AlterDialog;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.mirerix.edu.ui.live.im.BaseMessage;
import com.mirerix.edu.ui.live.im.CMDType;
import com.mirerix.edu.ui.live.im.ImUser;
import com.mirerix.edu.ui.live.im.LiveMessage;
import com.mirerix.edu.ui.live.im.MessageType;
import com.mirerix.edu.ui.live.view.LiveBigPreviewView;
import com.mirerix.edu.ui.live.view.LiveCallView;
import com.mirerix.edu.ui.live.view.LiveMaterialView;
import com.mirerix.edu.ui.live.view.LiveSmallPreviewView;
import com.mirerix.edu.ui.live.view.LiveToolView;
import com.mirerix.edu.ui.live.view.LiveUserListView;
import com.mirerix.edu.ui.live.view.LiveUserManagerView;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.webrtc.sdk.SophonSurfaceView;

public class LiveActivity extends BaseActivity {

    static private final String TAG = "LiveActivity";

    /**
     * These are requested together in one call. onRequestPermissionsResult checks the first three
     * results by index, so this order and count must match the checks there and in onCreate.
     */
    private static final String[] REQUESTED_PERMISSIONS = {
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * Request code matched in onRequestPermissionsResult; results that arrive with any other code
     * are ignored.
     */
    private static final int PERMISSION_REQ_ID = 2;
    private LiveCover liveCover;
    private Context mContext;
    /**
     * Empty until init reads the "roomId" intent extra. Every ChatController and API call here
     * passes it.
     */
    private String roomId = "";
    /**
     * Stays false until a successful join-room response compares teacherId with userId, so
     * anything that runs earlier treats the user as a student.
     */
    private boolean isTeacher;
    /**
     * Only the teacher's path starts this timer, and startTimer creates it lazily.
     */
    private Timer mBroadcastTimer;
    private BroadcastTimerTask mBroadcastTimerTask;
    /**
     * Elapsed live seconds shown on the cover. The Timer thread increments it and the UI thread
     * reads it.
     */
    protected long mSecond = 0;
    /**
     * Created on first use and reused for both end-of-live notices: the FinishLive command and the
     * teacher's video track going away.
     */
    private AlterDialog alterDialog;
    /**
     * Read from the intent. It marks text messages from the teacher, decides the role, and tells
     * the teacher's remote stream apart from a student's.
     */
    private String teacherId = "";
    /**
     * Progress dialog shown while the exit request runs; the request's response callback dismisses
     * it.
     */
    private AlertDialog loading;

    /**
     * Lets the small preview ask whether the big preview is already showing and move a surface
     * into it. The boolean passed to showPreview records whether that surface is the teacher's, so
     * the big preview can hand it back to the right slot.
     */
    private LiveSmallPreviewView.OnLiveSmallPreviewListener onLiveSmallPreviewListener = new LiveSmallPreviewView.OnLiveSmallPreviewListener() {
        @Override
        public boolean onBreak() {
            return liveCover.getBigPreviewView().isShow();
        }

        @Override
        public void onTeacher(SophonSurfaceView surface) {
            liveCover.getBigPreviewView().showPreview(surface, true);
        }

        @Override
        public void onStudent(SophonSurfaceView surface) {
            liveCover.getBigPreviewView().showPreview(surface, false);
        }
    };


    /**
     * Reverse of the small-preview hand-off: a click on the big preview clears the small view's
     * big-preview flag and returns the surface to the student or teacher slot.
     */
    private LiveBigPreviewView.OnBigPreviewListener onBigPreviewListener = new LiveBigPreviewView.OnBigPreviewListener() {
        @Override
        public void onClick(boolean isTeacher, SophonSurfaceView surface) {
            liveCover.getSmallPreviewView().setShowBigPreview(false);
            // Here isTeacher is the parameter reported by the big preview; it shadows the activity
            // field.
            if (!isTeacher) {
                liveCover.getSmallPreviewView().showStuPreSurface(surface);
            } else {
                liveCover.getSmallPreviewView().showTeaPreSurface(surface);
            }
        }
    };


    /**
     * Student-side answers to a connect invitation, each reported to the room through
     * ChatController.agreeConnect or disConnect.
     */
    private LiveCallView.OnLiveCallListener onLiveCallListener = new LiveCallView.OnLiveCallListener() {
        @Override
        public void onAgree(ImUser imUser) {
            // Opens the student slot before the local surface is created and placed into it.
            liveCover.getSmallPreviewView().showStudentPreview(true);
            // Push and the camera-switch button wait for onPreview, so nothing is published before
            // the local preview has started.
            SophonSurfaceView sophonSurfaceView = LiveController.getInstance().startPreview(mContext, new LiveController.OnPreviewListener() {
                @Override
                public void onPreview() {
                    LiveController.getInstance().push();
                    liveCover.getToolView().showCameraSwitch(true);
                }
            });

            liveCover.getSmallPreviewView().showStuPreSurface(sophonSurfaceView);
            // The slot is labelled with the user id, not a display name.
            if (imUser != null)
                liveCover.getSmallPreviewView().setStudentName(imUser.getUserId());

            ChatController.getInstance().agreeConnect(roomId, true);
        }

        // Refusing only hides the slot and sends the refusal; no preview was started on this path.
        @Override
        public void onRefuse() {
            liveCover.getSmallPreviewView().showStudentPreview(false);
            ChatController.getInstance().agreeConnect(roomId, false);
        }

        @Override
        public void onCancel(ImUser imUser) {
            // With no user there is no one to hang up on, so the connecting flag and the slot stay
            // as they are.
            if (imUser == null)
                return;
            LiveController.getInstance().setConnecting(false);
            liveCover.getSmallPreviewView().showStudentPreview(false);
            ChatController.getInstance().disConnect(roomId, imUser.getUserId());
        }
    };


    /**
     * Handles room messages from ChatController. The cast to LiveMessage assumes every delivered
     * message is one. Text messages are appended to the message view, and command messages drive
     * the connect handshake and the end of the live.
     */
    private ChatController.OnMessageReciverListener onMessageReciverListener = new ChatController.OnMessageReciverListener() {

        @Override
        public void onNewMessage(BaseMessage baseMessage) {
            if (baseMessage == null)
                return;
            // Every message's view work is posted to the UI thread before the cast and branching.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    LiveMessage liveMessage = (LiveMessage) baseMessage;
                    if (liveMessage.getMessageType() == MessageType.TXT) {
                        // The sender is compared by user id: with teacherId "t1", a text from user
                        // "t1" is shown as the teacher's.
                        liveMessage.setTeacher(liveMessage.getFromUser().getUserId().equals(teacherId));
                        liveCover.getMessageView().append(liveMessage);
                    } else {
                        if (liveMessage.getMessageType() == MessageType.CMD) {
                            CMDType cmdType = liveMessage.getCmdType();
                            // Every participant gets the end notice, and confirming it runs
                            // endLive.
                            if (cmdType == CMDType.FinishLive) {

                                if (alterDialog == null)
                                    alterDialog = new AlterDialog(LiveActivity.this);
                                alterDialog.setTipText("直播已结束");
                                alterDialog.setOnAlterDialogClickListener(() -> endLive());
                                alterDialog.show();

                            } else if (cmdType == CMDType.DisConnect) {
                                // A student whose own id is the message's from-user and who is
                                // currently pushing stops publishing first, then its local
                                // preview.
                                if (!isTeacher && userId.equals(liveMessage.getFromUser().getUserId()) && LiveController.getInstance().isStuPushing) {
                                    LiveController.getInstance().stopPush();
                                    LiveController.getInstance().stopPreview();
                                }
                                // The student the teacher hung up on stops ringing.
                                if (!isTeacher && userId.equals(liveMessage.getFromUser().getUserId())) {
                                    liveCover.getLiveCallView().dissim();
                                }
                                // Every receiver, teacher included, hides the student slot.
                                liveCover.getSmallPreviewView().showStudentPreview(false);
                            } else if (cmdType == CMDType.DisAgreeInvitConnect) {

                                // Only the teacher reacts: it closes its outgoing call view and
                                // clears the connecting flag.
                                if (isTeacher) {
                                    liveCover.getLiveCallView().dissim();
                                    LiveController.getInstance().setConnecting(false);
                                }

                            } else if (cmdType == CMDType.AgreeInvitConnect) {

                                // The teacher records that a student accepted and keeps the
                                // sender's id as the connected user.
                                if (isTeacher) {
                                    liveCover.getLiveCallView().dissim();
                                    LiveController.getInstance().setConnecting(true);
                                    ImUser imUser = liveMessage.getFromUser();
                                    if (imUser != null)
                                        LiveController.getInstance().setConnectUserId(imUser.getUserId());
                                }

                            } else if (cmdType == CMDType.InvitConnect) {

                                // A student opens the incoming call view only when the from-user
                                // id equals its own userId. The teacher id is set on the ImUser
                                // before that user is passed to the view.
                                if (!isTeacher && userId.equals(baseMessage.getFromUser().getUserId())) {
                                    ImUser imUser = liveMessage.getFromUser();
                                    if (imUser != null)
                                        imUser.setTeacherId(teacherId);
                                    liveCover.getLiveCallView().show(true, imUser);
                                }

                            } else if (cmdType == CMDType.ExitRoom) {
                                // 学生离开房间
                            }
                        }
                    }
                }
            });


        }

        @Override
        public void onSendMessage(int code) {
            // Code 3 shows the invite-failure toast and code 5 the disconnect-failure toast; any
            // other code is ignored.
            if (code == 3) {
                //邀请失败
                SystemTools.Toast(LiveActivity.this, "邀请失败，请重新邀请");
            } else if (code == 5) {
                SystemTools.Toast(LiveActivity.this, "断开失败，请重试");
            }
        }

        @Override
        public void onConnect() {

        }
    };


    /**
     * Plays the chosen chapter by its id, in the video player when isVideo is true and in the
     * picture viewer otherwise.
     */
    private LiveMaterialView.OnMaterialItemClickListener onMaterialItemClickListener = new LiveMaterialView.OnMaterialItemClickListener() {
        @Override
        public void onItem(LiveChapter liveChapter) {
            if (liveChapter == null)
                return;
            if (liveChapter.isVideo()) {

                liveCover.getVideoPlayerView().show(liveChapter.getId());

            } else {

                liveCover.getPicturePlayView().show(liveChapter.getId());

            }
        }
    };

    /**
     * Teacher-side invite from the user manager. It sends the invitation first, then shows the
     * outgoing call view built from the User's avatar, surname and id.
     */
    private LiveUserManagerView.OnConnectListener onConnectListener = new LiveUserManagerView.OnConnectListener() {
        @Override
        public void onConnect(User user) {
            if (user == null)
                return;

            ChatController.getInstance().inviteConnect(roomId, user.getId());
            ImUser imUser = new ImUser();
            imUser.setAvatar(user.getAvatarUrl());
            imUser.setUserName(user.getSurname());
            imUser.setUserId(user.getId());
            liveCover.getLiveCallView().show(false, imUser);
        }
    };


    /**
     * List-side actions on a user. Connecting sends the same invite as onConnectListener, but only
     * after a confirmation dialog.
     */
    private LiveUserListView.OnLiveUserListener onLiveUserListener = new LiveUserListView.OnLiveUserListener() {
        @Override
        public void onConnect(User user) {
            if (user == null)
                return;
            SystemDialog.showCanCelLiveDialog(LiveActivity.this, "是否确认连线?", new SystemDialog.OnDialogListener() {
                @Override
                public void onOk() {
                    ChatController.getInstance().inviteConnect(roomId, user.getId());
                    ImUser imUser = new ImUser();
                    imUser.setAvatar(user.getAvatarUrl());
                    imUser.setUserName(user.getSurname());
                    imUser.setUserId(user.getId());
                    liveCover.getLiveCallView().show(false, imUser);
                }

                @Override
                public void onCancel() {

                }
            });
        }

        // Sends the disconnect command and hides the student slot locally without waiting for any
        // reply.
        @Override
        public void onDisConnect(User user) {
            if (user == null)
                return;
            ChatController.getInstance().disConnect(roomId, user.getId());
            liveCover.getSmallPreviewView().showStudentPreview(false);
        }

        @Override
        public void onDelete(User user) {
            //没有删除功能
        }

        @Override
        public void onManagerUser() {
        }
    };


    /**
     * Asks for confirmation before endLive; cancelling leaves the live running.
     */
    private View.OnClickListener onExitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemDialog.showCanCelLiveDialog(LiveActivity.this, "确认要退出直播间吗?", new SystemDialog.OnDialogListener() {
                @Override
                public void onOk() {
                    endLive();
                }

                @Override
                public void onCancel() {

                }
            });
        }
    };


    /**
     * Toolbar actions, forwarded to LiveController for audio and camera and to ChatController for
     * chat.
     */
    private LiveToolView.OnLiveToolListener onLiveToolListener = new LiveToolView.OnLiveToolListener() {
        @Override
        public void onMuteMe(boolean isMute) {
            LiveController.getInstance().muteLocalMic(isMute);
        }

        @Override
        public void onMuteStu(boolean isMute) {
            // Mutes or unmutes every remote microphone at once rather than a single student's.
            LiveController.getInstance().muteAllRemoteMic(isMute);
        }

        @Override
        public void onConnectVideo() {
            liveCover.getLiveUserManagerView().show();
        }


        @Override
        public void onChangeCamera() {
            LiveController.getInstance().switchCamera();
        }

        // The material list opens only while neither the video player nor the picture view is on
        // screen, so at most one material plays at a time.
        @Override
        public void onResource() {
            if (liveCover.getVideoPlayerView().isShown() || liveCover.getPicturePlayView().isShown()) {
                SystemTools.Toast(mContext, "请先关闭当前素材播放窗口");
                return;
            }
            liveCover.getMaterialView().show();
        }

        @Override
        public void onSendMessage(String message) {
            // Null or empty input is dropped before it reaches ChatController.
            if (TextUtils.isEmpty(message))
                return;

            ChatController.getInstance().sendMessage(roomId, message);
        }

        @Override
        public void onExit() {

        }
    };

    /**
     * Returns 0 and gives no layout resource; onCreate sets the LiveCover as the content view.
     */
    @Override
    protected int getLayoutId() {
        return 0;
    }

    /**
     * Clears keep-screen-on, stops the timer, then releases LiveController, ChatController and the
     * cover's resources, all before the base class is destroyed.
     */
    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        stopTimer();
        LiveController.getInstance().destory();
        ChatController.getInstance().destory();
        liveCover.onDestory();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // The cover gets lifecycle events before the base class, both here and in onPause.
        liveCover.onResume();
        super.onResume();
    }

    @Override
    protected void onPause() {
        liveCover.onPause();
        super.onPause();
    }


    /**
     * Returns true when the given permission is already held. Otherwise it requests all three
     * permissions in one call and returns false. Because of the short-circuit in onCreate, a
     * launch makes at most one request, and init then waits for its result.
     */
    private boolean checkSelfPermission(String permission, int requestCode) {
        if (ContextCompat.checkSelfPermission(this, permission) !=
                PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, REQUESTED_PERMISSIONS, requestCode);
            return false;
        }
        return true;
    }

    /**
     * init runs only if the first three results are all granted. For example, granting audio and
     * camera but denying storage finishes the activity, and an exception thrown by init also
     * finishes it and is logged.
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQ_ID: {
                if (grantResults.length >= 3
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED
                        && grantResults[1] == PackageManager.PERMISSION_GRANTED
                        && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        init();
                    } catch (Exception e) {
                        this.finish();
                        Logger.e(TAG, e);
                    }
                } else {
                    this.finish();
                }
                break;
            }
        }
    }


    /**
     * Window flags are set before super.onCreate. All listeners are attached to the cover's views
     * before the permission check, so they are in place whenever init starts the controllers.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        mContext = this;
        liveCover = new LiveCover(this);
        liveCover.getToolView().setOnLiveToolListener(onLiveToolListener);
        liveCover.setOnExitClickListener(onExitClickListener);
        liveCover.getLiveUserManagerView().setOnConnectListener(onConnectListener);
        liveCover.getLiveUserListView().setOnLiveUserListener(onLiveUserListener);
        liveCover.getMaterialView().setOnMaterialItemClickListener(onMaterialItemClickListener);
        liveCover.getLiveCallView().setOnLiveCallListener(onLiveCallListener);
        liveCover.getBigPreviewView().setOnBigPreviewListener(onBigPreviewListener);
        liveCover.getSmallPreviewView().setOnLiveSmallPreviewListener(onLiveSmallPreviewListener);
        setContentView(liveCover);
        // If all three permissions are already granted, init runs now; otherwise
        // onRequestPermissionsResult runs it after the user answers.
        if (checkSelfPermission(REQUESTED_PERMISSIONS[0], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[1], PERMISSION_REQ_ID) &&
                checkSelfPermission(REQUESTED_PERMISSIONS[2], PERMISSION_REQ_ID)) {

            try {
                init();
            } catch (Exception e) {
                this.finish();
                Logger.e(TAG, e);
            }

        }
    }


    /**
     * Reads roomId and teacherId from the intent and asks the API to join; all controller setup
     * waits for a successful response. The RTC engine gets its listeners and the teacher's local
     * preview is created before joinRoom is called, and chat starts listening in the same step.
     */
    private void init() {
        Intent intent = getIntent();
        roomId = intent.getStringExtra("roomId");
        teacherId = intent.getStringExtra("teacherId");
        MyApplication.apiClient.joinLiveRoom(roomId, new ApiClient.OnCcListener() {
            @Override
            public void onResponse(ApiResult apiResult) {
                if (apiResult.isOk()) {
                    LiveInitParam initParam = (LiveInitParam) apiResult.getResult();
                    // A successful response without init parameters stops here: no room is joined
                    // and the activity stays open.
                    if (initParam == null)
                        return;
                    LiveController.getInstance().roomId = roomId;
                    isTeacher = teacherId.equals(userId);
                    liveCover.getLiveUserListView().showUserListView(isTeacher);
                    LiveController.getInstance().init(mEngineNotify, mEventListener);
                    LiveController.getInstance().curUserIsTeacher = isTeacher;
                    // curUserid comes from the server response, not from the inherited userId.
                    LiveController.getInstance().curUserid = initParam.getUserId();
                    ChatController.getInstance().init(roomId);
                    ChatController.getInstance().setOnMessageReciverListener(onMessageReciverListener);
                    // Only the teacher starts a local preview here; a student's camera starts when
                    // it agrees to a call.
                    if (isTeacher) {
                        // 如果是老师
                        SophonSurfaceView teacherSurView = LiveController.getInstance().startPreview(mContext, null);
                        liveCover.getSmallPreviewView().showTeaPreSurface(teacherSurView);
                        liveCover.getSmallPreviewView().setTeacherName(userId);
                    }
                    liveCover.getLiveUserListView().setLiveUserId(teacherId);
                    LiveController.getInstance().joinRoom(initParam, false, false);
                } else {
                    // A failed join shows a toast and exits through endLive, which still calls the
                    // exit API.
                    SystemTools.Toast(LiveActivity.this, "加入房间失败，请重试");
                    endLive();
                }

            }
        });

    }


    /**
     * Fetches the online users and gives the same list to both the user list and the user manager.
     * A failed response leaves both unchanged. It runs after the channel is joined and whenever a
     * remote user comes online.
     */
    public void refreshUserList() {
        MyApplication.apiClient.getLiveOnlieUser(roomId, new ApiClient.OnCcListener() {
            @Override
            public void onResponse(ApiResult apiResult) {
                if (apiResult.isOk()) {
                    List<User> users = (List<User>) apiResult.getResult();
                    liveCover.getLiveUserListView().setData(users);
                    liveCover.getLiveUserManagerView().setData(users);
                }
            }
        });
    }


    /**
     * 退出直播间
     */
    private void endLive() {
        // Stops the timer, shows a progress dialog and calls the exit API, passing the current
        // role. The callback leaves the RTC room, dismisses the dialog and finishes without
        // checking the result, so the activity closes even if the exit call reports failure.
        stopTimer();
        loading = SystemDialog.initDownloadProcessBar(this, "正在加载...");
        MyApplication.apiClient.exitLive(isTeacher, roomId, new ApiClient.OnCcListener() {
            @Override
            public void onResponse(ApiResult apiResult) {
                LiveController.getInstance().leaveRoom();
                if (loading != null)
                    loading.dismiss();
                finish();
            }
        });

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        Logger.d(TAG, "onPointerCaptureChanged...");
    }

    /**
     * RTC engine events. Only the join and subscribe results change state here; the other events
     * are logged or ignored.
     */
    private AliRtcEngineEventListener mEventListener = new AliRtcEngineEventListener() {

        @Override
        public void onPublishChangedNotify(int i, boolean b) {
            super.onPublishChangedNotify(i, b);
            Logger.d(TAG, "onPublishChangedNotify...");
        }

        @Override
        public void onUpdateRoleNotify(AliRtcEngine.AliRTCSDK_Client_Role old_role, AliRtcEngine.AliRTCSDK_Client_Role new_role) {
            super.onUpdateRoleNotify(old_role, new_role);
            Logger.d(TAG, "onUpdateRoleNotify...");
        }

        // Result 0 is treated as joined: the user list is refreshed, and the teacher also starts
        // the elapsed timer, publishes and shows the camera switch. Any other code exits through
        // endLive and shows the code in a toast.
        @Override
        public void onJoinChannelResult(final int result) {
            runOnUiThread(() -> {
                if (result == 0) {
                    refreshUserList();
                    if (isTeacher) {
                        startTimer();
                        LiveController.getInstance().push();
                        liveCover.getToolView().showCameraSwitch(true);
                    }
                    SystemTools.Toast(LiveActivity.this, "加入频道成功");
                } else {
                    endLive();
                    SystemTools.Toast(LiveActivity.this, "加入频道失败 错误码: " + result);
                }
            });

        }

        // A zero result sets up the remote view for that user through startRemotePre; other
        // results are dropped.
        @Override
        public void onSubscribeResult(final String uid, final int result, final AliRtcEngine.AliRtcVideoTrack track, final AliRtcEngine.AliRtcAudioTrack audioTrack) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result == 0) {
                        startRemotePre(track, uid);
                    }
                }
            });
        }

        @Override
        public void onOccurError(int error) {
            Logger.d(TAG, "onOccurError:" + error);
        }

        @Override
        public void onUnsubscribeResult(int i, String s) {

        }
    };


    /**
     * Remote-user notifications: these keep the user lists and the remote previews in step with
     * who is online and publishing.
     */
    private AliRtcEngineNotify mEngineNotify = new AliRtcEngineNotify() {
        @Override
        public void onRemoteUserOnLineNotify(String uid) {
            // The list request starts here; its response updates both list views.
            refreshUserList();
            Logger.d(TAG, "onRemoteUserOnLineNotify," + uid);
        }

        @Override
        public void onRemoteUserOffLineNotify(String uid) {
            // Removes the user from both lists on the UI thread.
            SystemTools.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    liveCover.getLiveUserListView().delete(uid);
                    liveCover.getLiveUserManagerView().delete(uid);
                }
            });
        }

        // Each track change goes through startRemotePre, which decides whether to show a remote
        // view or close one.
        @Override
        public void onRemoteTrackAvailableNotify(final String uid, final AliRtcEngine.AliRtcAudioTrack audioTrack, final AliRtcEngine.AliRtcVideoTrack videoTrack) {
            Logger.d(TAG, "onRemoteTrackAvailableNotify...");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    startRemotePre(videoTrack, uid);
                }
            });
        }

        @Override
        public void onRemoteUserUnPublish(AliRtcEngine engine, String uid) {
            Logger.d(TAG, "onRemoteUserUnPublish," + uid);
        }
    };

    /**
     * Subscribes to the user and reads its camera canvas from the engine's user info. A camera
     * track from teacherId fills the teacher slot, while a camera track from anyone else marks a
     * connection active and fills the student slot. With no video track, a student's slot is
     * closed, and the teacher's absence shows the end-of-live notice. Other track values only
     * subscribe. Exceptions are logged and swallowed.
     */
    private void startRemotePre(AliRtcEngine.AliRtcVideoTrack videoTrack, final String student) {
        try {
            // Nothing happens until LiveController holds an engine object here.
            if (LiveController.getInstance().getSolneRel() != null) {
                LiveController.getInstance().subscribe(student);
                AliRtcEngine.AliVideoCanvas aliVideoCanvas = LiveController.getInstance().getSolneRel().getUserInfo(student).getCameraCanvas();
                if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackCamera) {
                    if (student.equals(teacherId)) {
                        SophonSurfaceView teacherSurView = LiveController.getInstance().startRemotePreview(mContext, aliVideoCanvas, student);
                        liveCover.getSmallPreviewView().showTeaPreSurface(teacherSurView);
                        liveCover.getSmallPreviewView().setTeacherName(student);
                    } else {
                        LiveController.getInstance().setConnecting(true);
                        SophonSurfaceView teacherSurView = LiveController.getInstance().startRemotePreview(mContext, aliVideoCanvas, student);
                        liveCover.getSmallPreviewView().setStudentName(student);
                        liveCover.getSmallPreviewView().showStuPreSurface(teacherSurView);
                    }

                } else if (videoTrack == AliRtcEngine.AliRtcVideoTrack.AliRtcVideoTrackNo) {
                    if (!student.equals(teacherId)) {
                        LiveController.getInstance().setConnecting(false);
                        liveCover.getSmallPreviewView().showStudentPreview(false);
                    } else {

                        if (alterDialog == null)
                            alterDialog = new AlterDialog(LiveActivity.this);
                        alterDialog.setTipText("直播已结束");
                        alterDialog.setOnAlterDialogClickListener(() -> endLive());
                        alterDialog.show();
                    }
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, e);
        }
    }

    /**
     * Counts one second per run and pushes the formatted total to the cover on the UI thread.
     */
    private class BroadcastTimerTask extends TimerTask {

        @Override
        public void run() {
            mSecond++;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    liveCover.setTime(SystemTools.formattedTime(mSecond));
                }
            });
        }
    }

    /**
     * Does nothing when a timer object already exists, so a repeated join result cannot add a
     * second counter.
     */
    private void startTimer() {
        if (mBroadcastTimer == null) {
            // Daemon timer, so it does not keep the process alive. The first tick comes after one
            // second and then one every second, so after 90 ticks mSecond is 90.
            mBroadcastTimer = new Timer(true);
            mBroadcastTimerTask = new BroadcastTimerTask();

            mBroadcastTimer.schedule(mBroadcastTimerTask, 1000, 1000);
        }
    }

    /**
     * The task and the timer thread are cancelled; mBroadcastTimer stays set, so a later
     * startTimer call does nothing.
     */
    private void stopTimer() {
        if (mBroadcastTimer != null) {
            mBroadcastTimerTask.cancel();
            mBroadcastTimer.cancel();
        }
    }

}
