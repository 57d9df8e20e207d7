/*
 * A video tile that holds one SophonSurfaceView in an inner container, under a translucent bottom
 * bar showing a user's surname. isPrevewing, removeSurface and addSurface all work on that
 * container's children, so a caller can move a surface between tiles by taking it from
 * removeSurface on one and passing it to addSurface on another. setName looks up the user once
 * through the app's API client and fills the bar from the result.
 */
package com.mirerix.edu.ui.live.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.mirerix.edu.API.ApiClient;
import com.mirerix.edu.API.ApiResult;
import com.mirerix.edu.MyApplication;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.model.User;
import com.mirerix.edu.tools.SystemTools;

import org.webrtc.sdk.SophonSurfaceView;

public class LivePreviewView extends FrameLayout {

    /**
     * Holds the video surface; addSurface empties it first, so it has at most one child after each
     * add.
     */
    private final FrameLayout surfaceCon;
    private final LinearLayout liveInfoCon;
    private final TextView nameView;
    private final TextView timeView;
    private SophonSurfaceView surfaceView;
    /**
     * Set by the first successful lookup; once set, setName calls do nothing.
     */
    private User user;

    public LivePreviewView(@NonNull Context context) {
        super(context);
        surfaceCon = new FrameLayout(context);
        addView(surfaceCon, new FrameLayout.LayoutParams(-1, -1));

        liveInfoCon = new LinearLayout(context);
        liveInfoCon.setOrientation(LinearLayout.HORIZONTAL);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(0x90000000);
        liveInfoCon.setBackground(gradientDrawable);
        liveInfoCon.setPadding(0, SystemTools.dp(3), 0, SystemTools.dp(3));
        LayoutParams bottomParams = new LayoutParams(-1, -2);
        bottomParams.gravity = Gravity.BOTTOM;
        addView(liveInfoCon, bottomParams);

        nameView = new TextView(context);
        nameView.setTextSize(12);
        nameView.setTextColor(Color.WHITE);
        nameView.setSingleLine(true);
        // Long names are cut at 60dp and end with an ellipsis.
        nameView.setMaxWidth(SystemTools.dp(60));
        nameView.setEllipsize(TextUtils.TruncateAt.END);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(-2, -2);
        textParams.gravity = Gravity.CENTER_VERTICAL;
        textParams.leftMargin = SystemTools.dp(10);
        liveInfoCon.addView(nameView, textParams);
        timeView = new TextView(context);
        timeView.setTextSize(12);
        timeView.setVisibility(GONE);
        timeView.setTextColor(Color.WHITE);
        timeView.setSingleLine(true);
        timeView.setMaxWidth(SystemTools.dp(60));
        timeView.setGravity(Gravity.RIGHT);
        timeView.setEllipsize(TextUtils.TruncateAt.END);

        // Width 0 with weight 1 gives the time text all the bar's width left after the name, and
        // its right gravity pushes the text to the bar's end.
        textParams = new LinearLayout.LayoutParams(0, -2);
        textParams.weight = 1;
        textParams.gravity = Gravity.CENTER_VERTICAL;
        textParams.leftMargin = SystemTools.dp(10);
        textParams.rightMargin = SystemTools.dp(10);
        liveInfoCon.addView(timeView, textParams);

    }

    /**
     * True whenever the container has any child, whatever its type.
     */
    public boolean isPrevewing() {
        return surfaceCon.getChildCount() > 0;
    }

    /**
     * Returns and detaches the first child only when it is a SophonSurfaceView; an empty container
     * gives a null child, which fails the instanceof, so null is returned and nothing is removed.
     */
    public SophonSurfaceView removeSurface() {
        final SophonSurfaceView surfaceView;
        if (surfaceCon.getChildAt(0) instanceof SophonSurfaceView) {
            surfaceView = (SophonSurfaceView) surfaceCon.getChildAt(0);
            surfaceCon.removeViewAt(0);
            return surfaceView;
        }
        return null;
    }

    public void addSurface(SophonSurfaceView surfaceView) {
        if (surfaceView == null) {
            return;
        }
        // Puts the surface above the window's content, so the tile stays visible over other video
        // shown beneath it.
        surfaceView.setZOrderOnTop(true);
        surfaceView.setZOrderMediaOverlay(true);
        // A view can have only one parent, so the surface is detached from its old container
        // first; removeAllViews clears every child of that old parent, not just this surface.
        ViewParent parent = surfaceView.getParent();
        if (parent != null) {
            if (parent instanceof ViewGroup) {
                ViewGroup viewGroup = (ViewGroup) parent;
                viewGroup.removeAllViews();
            }
        }
        surfaceCon.removeAllViews();
        surfaceCon.addView(surfaceView, LayoutHelper.createFrame(-1, -1));
    }

    /**
     * The name is passed as the lookup key; a non-ok result leaves the bar unchanged, and an ok
     * result with no user hides the bar.
     */
    public void setName(String name) {
        if (user != null) {
            return;
        }
        MyApplication.apiClient.getRoomUserInfo(name, new ApiClient.OnCcListener() {
            @Override
            public void onResponse(ApiResult result) {
                if (result.isOk()) {
                    user = (User) result.getResult();
                    if(user!=null){
                        liveInfoCon.setVisibility(VISIBLE);
                        nameView.setText(user.getSurname());
                    } else {
                        liveInfoCon.setVisibility(GONE);
                    }
                }
            }
        });
    }
}
