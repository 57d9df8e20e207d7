/*
 * Full-size host for a single video surface. showPreview moves the surface out of its current
 * parent into this frame and shows the frame. A tap anywhere hides the frame, detaches the surface
 * and hands it back through the listener with the teacher flag saved at show time, so the caller
 * can reattach it elsewhere.
 */
package com.mirerix.edu.ui.live.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.mirerix.edu.base.LayoutHelper;

import org.webrtc.sdk.SophonSurfaceView;

public class LiveBigPreviewView extends FrameLayout {

    /**
     * Saved by showPreview and passed back on tap, so the caller knows whose surface it is getting
     * back.
     */
    private boolean isTeacher;

    public void setOnBigPreviewListener(OnBigPreviewListener onBigPreviewListener) {
        this.onBigPreviewListener = onBigPreviewListener;
    }

    private OnBigPreviewListener onBigPreviewListener;

    public LiveBigPreviewView(Context context) {
        super(context);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                dismiss();

                // Stays null if nothing was attached; the listener is still called in that case.
                SophonSurfaceView previewView = null;
                if (getChildCount() > 0) {
                    previewView = (SophonSurfaceView) getChildAt(0);
                    removeAllViews();
                }

                if (onBigPreviewListener != null) {
                    onBigPreviewListener.onClick(isTeacher, previewView);
                }

            }
        });
    }

    public void showPreview(SophonSurfaceView previewView,boolean isTeacher) {
        this.isTeacher = isTeacher;
        if (previewView != null) {

            setVisibility(VISIBLE);
            // Both z-order flags are cleared so the surface draws in normal view order inside this
            // frame.
            previewView.setZOrderOnTop(false);
            previewView.setZOrderMediaOverlay(false);
            if (this.getChildCount() > 0) {
                this.removeAllViews();
            }

            // The old parent is emptied entirely, not just of this surface, because a view must
            // have no parent before addView.
            ViewParent viewParent = previewView.getParent();
            if (viewParent != null && viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeAllViews();
            }
            this.addView(previewView, LayoutHelper.createFrame(-1, -1.0f));
        }


    }

    /**
     * True only while a surface is attached and this view and all its ancestors are visible.
     */
    public boolean isShow() {
        return getChildCount() > 0 && isShown();
    }

    public void dismiss() {
        setVisibility(GONE);
    }


    public interface OnBigPreviewListener{
        void onClick(boolean isTeacher, SophonSurfaceView previewView);
    }
}
