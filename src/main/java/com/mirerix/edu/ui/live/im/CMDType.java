package com.mirerix.edu.ui.live.im;

/**
 * Command carried by a CMD message and read through getCmdType on LiveMessage.
 */
public enum CMDType {

    //进入课堂
    EnterRoom,
    //邀请连麦
    InvitConnect,
    //同意连麦邀请
    AgreeInvitConnect,
    //不同意连麦邀请
    DisAgreeInvitConnect,
    //挂断
    DisConnect,
    //退出课堂
    ExitRoom,
    //结束课程
    FinishLive
}
