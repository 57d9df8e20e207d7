/*
 * Plain holder of one user's name and ID, two flip flags, and that user's screen and camera
 * SophonSurfaceView.
 */
package com.mirerix.edu.ui.cell.group;

import org.webrtc.sdk.SophonSurfaceView;

public class ChartUserBean {


    //用户名
    public String mUserName;

    //用户ID
    public String mUserId;

    public boolean mIsCameraFlip;
    public boolean mIsScreenFlip;

    //屏幕SurfaceView
    public SophonSurfaceView mScreenSurface;
    //摄像头SurfaceView
    public SophonSurfaceView mCameraSurface;


}
