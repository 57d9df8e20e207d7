/*
 * Builds the full-screen live-class overlay as a FrameLayout, and a FrameLayout draws later
 * children above earlier ones, so the order of addView calls sets what covers what. The
 * constructor creates each child view once and hides the optional panels. The getters hand those
 * same instances to outside code, which shows, hides and fills them. The owner forwards lifecycle
 * calls here, and they are passed on to the video and picture players. setTime updates the
 * duration label in the bottom row.
 */
package com.mirerix.edu.ui.live;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.live.view.LiveBigPreviewView;
import com.mirerix.edu.ui.live.view.LiveCallView;
import com.mirerix.edu.ui.live.view.LiveMaterialView;
import com.mirerix.edu.ui.live.view.LiveMessageView;
import com.mirerix.edu.ui.live.view.LivePicturePlayView;
import com.mirerix.edu.ui.live.view.LiveSmallPreviewView;
import com.mirerix.edu.ui.live.view.LiveToolView;
import com.mirerix.edu.ui.live.view.LiveUserListView;
import com.mirerix.edu.ui.live.view.LiveUserManagerView;
import com.mirerix.edu.ui.live.view.LiveVideoPlayerView;

/**
 * 直播自定义遮罩
 */
public class LiveCover extends FrameLayout {
    /**
     * Each child is final and assigned once in the constructor, so state set through a getter's
     * returned view stays with the cover for its whole lifetime.
     */
    private final LiveBigPreviewView bigPreviewView;
    private final ImageView closeImg;
    private final LiveSmallPreviewView smallPreviewView;
    private final LiveToolView toolView;
    private final LivePicturePlayView picturePlayView;
    private final LiveVideoPlayerView videoPlayerView;
    private final LiveMessageView messageView;
    private final LiveMaterialView materialView;
    private final LiveUserManagerView liveUserManagerView;
    private final LiveCallView liveCallView;
    private final LiveUserListView liveUserListView;
    private final TextView liveTimeTv;

    public LiveCover(Context context) {
        super(context);
        setBackgroundColor(0xff4a7e74);
        // Added first, so it lies beneath every other child; -1, -1 are MATCH_PARENT for width and
        // height, so it fills the cover once made visible.
        bigPreviewView = new LiveBigPreviewView(context);
        bigPreviewView.setVisibility(GONE);
        addView(bigPreviewView, new LayoutParams(
                -1, -1
        ));
        // Top row: user list on the left, then an empty spacer, then the close button at the right
        // edge.
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        addView(layout, LayoutHelper.createFrame(-1, -2, Gravity.TOP, 15, 15, 15, 15));
        //用户列表
        liveUserListView = new LiveUserListView(context);
        layout.addView(liveUserListView, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_VERTICAL));
        // Zero width plus weight 1.0 makes this empty view absorb all spare width, which pushes
        // the close button to the right end of the row.
        layout.addView(new View(context), LayoutHelper.createLinear(0, 1, 1.0F));
        //关闭按钮
        closeImg = new ImageView(context);
        closeImg.setImageResource(R.mipmap.ic_end_live);
        closeImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(closeImg, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_VERTICAL, 15, 0, 0, 0));
        //小窗口
        smallPreviewView = new LiveSmallPreviewView(context);
        // Added after the top row, so it draws above it; anchored to the top-right corner and
        // pushed down by the top offset passed to LayoutHelper.
        addView(smallPreviewView, LayoutHelper.createFrame(-2, -2, Gravity.RIGHT | Gravity.TOP, 0, 75, 15, 0));
        LinearLayout bottomLayout = new LinearLayout(context);
        bottomLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(bottomLayout, LayoutHelper.createFrame(-1, -2, Gravity.BOTTOM, 15, 0, 15, 15));

        //工具按钮
        toolView = new LiveToolView(context);
        // Zero width with weight 1.0 lets the tool view take whatever width the time label leaves;
        // while the label is GONE it spans the whole row.
        bottomLayout.addView(toolView, LayoutHelper.createLinear(0, -2, 1.0F, Gravity.CENTER_VERTICAL));

        //直播时间
        liveTimeTv = new TextView(context);
        liveTimeTv.setTextSize(12);
        // Stays hidden until setTime receives a non-empty value, which also replaces this
        // placeholder text.
        liveTimeTv.setVisibility(GONE);
        liveTimeTv.setTextColor(0xffffffff);
        liveTimeTv.setText("直播时长：00:00:00");
        liveTimeTv.setPadding(SystemTools.dp(15), SystemTools.dp(5), SystemTools.dp(15), SystemTools.dp(5));
        SystemTools.setCornerBackground(liveTimeTv, 15, 15, 15, 15, 0x90000000);
        bottomLayout.addView(liveTimeTv, LayoutHelper.createLinear(-2, -2, Gravity.CENTER_VERTICAL, 20, 0, 20, 0));

        // Picture and video players get identical frame parameters, so if both are visible the
        // video player, added later, covers the picture player.
        picturePlayView = new LivePicturePlayView(context);
        picturePlayView.setVisibility(GONE);
        addView(picturePlayView, LayoutHelper.createFrame(-1, -1, 15, 60, 155, 60));
        videoPlayerView = new LiveVideoPlayerView(context);
        videoPlayerView.setVisibility(GONE);
        addView(videoPlayerView, LayoutHelper.createFrame(-1, -1, 15, 60, 155, 60));
        messageView = new LiveMessageView(context);
        // Added after both players, so chat messages draw above image or video playback.
        addView(messageView, LayoutHelper.createFrame(-2, -2, Gravity.BOTTOM, 15, 150, 200, 65));
        // The material, user manager and call panels are full-size and added last, so each one,
        // when shown, covers everything before it; the call view is topmost of all.
        materialView = new LiveMaterialView(context);
        materialView.setVisibility(GONE);
        addView(materialView, new LayoutParams(
                -1, -1
        ));
        liveUserManagerView = new LiveUserManagerView(context);
        liveUserManagerView.setVisibility(GONE);
        addView(liveUserManagerView, new LayoutParams(
                -1, -1
        ));

        liveCallView = new LiveCallView(context);
        liveCallView.setVisibility(GONE);
        addView(liveCallView, new LayoutParams(
                -1, -1
        ));

    }

    /**
     * Forwards teardown to the picture player's dissim and the video player's destory; the fields
     * stay set, so getters keep returning these same instances afterwards.
     */
    public void onDestory() {
        if (picturePlayView != null)
            picturePlayView.dissim();
        if (videoPlayerView != null) {
            videoPlayerView.destory();
        }
    }

    public void onResume(){
        if(videoPlayerView!=null){
            videoPlayerView.onResume();
        }
    }

    public void onPause(){
        if(videoPlayerView!=null){
            videoPlayerView.onPause();
        }
        if(picturePlayView!=null){
            picturePlayView.onPause();
        }
    }


    /**
     * Null or empty input is ignored, leaving the label's text and visibility unchanged. A value
     * such as "00:12:30" makes the label visible with the same prefix as the initial placeholder
     * followed by 00:12:30. The string is shown as given, not parsed.
     */
    public void setTime(String time) {
        if (!TextUtils.isEmpty(time)) {
            liveTimeTv.setVisibility(VISIBLE);
            liveTimeTv.setText("直播时长：" + time);
        }
    }

    /**
     * 页面退出
     */
    public void setOnExitClickListener(OnClickListener listener) {
        // Only the close image carries this listener; a later call replaces the earlier one, and
        // null clears it.
        closeImg.setOnClickListener(listener);
    }

    public LiveMaterialView getMaterialView() {
        return materialView;
    }

    public LiveUserManagerView getLiveUserManagerView() {
        return liveUserManagerView;
    }

    public LiveSmallPreviewView getSmallPreviewView() {
        return smallPreviewView;
    }

    public LiveToolView getToolView() {
        return toolView;
    }

    public LiveUserListView getLiveUserListView() {
        return liveUserListView;
    }

    public LivePicturePlayView getPicturePlayView() {
        return picturePlayView;
    }

    public LiveVideoPlayerView getVideoPlayerView() {
        return videoPlayerView;
    }

    public LiveMessageView getMessageView() {
        return messageView;
    }

    public LiveCallView getLiveCallView() {
        return liveCallView;
    }

    public LiveBigPreviewView getBigPreviewView() {
        return bigPreviewView;
    }
}
