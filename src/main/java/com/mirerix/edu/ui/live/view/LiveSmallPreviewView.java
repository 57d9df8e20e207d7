/*
 * Stacks two LivePreviewView tiles, one for the teacher and one for the student, both hidden until
 * they are given a surface. Tapping a tile asks the listener's onBreak, and unless it returns true
 * the tile is hidden and its surface is removed and handed to onTeacher or onStudent to be shown
 * elsewhere. isShowBigPreview records that the student surface was handed off, and
 * showStuPreSurface refuses new surfaces while it is true, until setShowBigPreview(false) clears
 * it.
 */
package com.mirerix.edu.ui.live.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.mirerix.edu.base.LayoutHelper;

import org.webrtc.sdk.SophonSurfaceView;

public class LiveSmallPreviewView extends FrameLayout {
    private final static String TAG = "LiveSmallPreviewView";

    /**
     * onBreak returning true cancels a tap; onTeacher and onStudent receive the surface taken out
     * of the tile, which is null if the tile held none.
     */
    public interface OnLiveSmallPreviewListener {
        void onTeacher(SophonSurfaceView surfaceView);

        void onStudent(SophonSurfaceView surfaceView);

        boolean onBreak();
    }

    private OnLiveSmallPreviewListener onLiveSmallPreviewListener;
    private final LivePreviewView teacherPre;
    private final LivePreviewView studentPre;
    /**
     * True after the student tile handed its surface to the listener; while true,
     * showStuPreSurface ignores new surfaces.
     */
    private boolean isShowBigPreview;

    public void setOnLiveSmallPreviewListener(OnLiveSmallPreviewListener onLiveSmallPreviewListener) {
        this.onLiveSmallPreviewListener = onLiveSmallPreviewListener;
    }

    public LiveSmallPreviewView(Context context) {
        super(context);
        teacherPre = new LivePreviewView(context);
        teacherPre.setVisibility(GONE);
        // Taps do nothing when no listener is set, so the tile keeps its surface.
        teacherPre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLiveSmallPreviewListener != null) {
                    if (onLiveSmallPreviewListener.onBreak()) {
                        return;
                    }
                    teacherPre.setVisibility(GONE);
                    onLiveSmallPreviewListener.onTeacher(teacherPre.removeSurface());
                }
            }
        });
        addView(teacherPre, LayoutHelper.createFrame(130, 84, Gravity.TOP));
        studentPre = new LivePreviewView(context);
        studentPre.setVisibility(GONE);
        studentPre.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onLiveSmallPreviewListener != null) {
                    if (onLiveSmallPreviewListener.onBreak()) {
                        return;
                    }
                    // Set before the surface is handed off, so a showStuPreSurface call made from
                    // onStudent is already refused.
                    isShowBigPreview = true;
                    studentPre.setVisibility(GONE);
                    onLiveSmallPreviewListener.onStudent(studentPre.removeSurface());
                }
            }
        });
        addView(studentPre, LayoutHelper.createFrame(130, 84, Gravity.TOP,
                0, 90, 0, 0));
    }

    public void setShowBigPreview(boolean showBigPreview) {
        isShowBigPreview = showBigPreview;
    }

    public void setTeacherName(String name) {
        teacherPre.setName(name);
    }

    public void setStudentName(String name) {
        studentPre.setName(name);
    }

    /**
     * Unlike the student tile, the teacher tile always takes the new surface, replacing whatever
     * it held.
     */
    public void showTeaPreSurface(SophonSurfaceView surfaceView) {
        if (surfaceView == null) {
            return;
        }
        teacherPre.setVisibility(VISIBLE);
        teacherPre.addSurface(surfaceView);
    }

    /**
     * Refuses a null surface, a tile that already has one, and the case where the student surface
     * is shown large.
     */
    public void showStuPreSurface(SophonSurfaceView surfaceView) {
        if (surfaceView == null) return;
        if (studentPre.isPrevewing()) return;
        if (isShowBigPreview) return;
        studentPre.setVisibility(VISIBLE);
        studentPre.addSurface(surfaceView);
        isShowBigPreview = false;
    }

    /**
     * Only false has an effect, hiding the tile and discarding its surface; true leaves the tile
     * as it is.
     */
    public void showStudentPreview(boolean needShow) {
        if (!needShow) {
            studentPre.setVisibility(GONE);
            studentPre.removeSurface();
        }
    }

    /**
     * Changes visibility only; the tile's surface is kept.
     */
    public void showTeacherView(boolean isShow) {
        teacherPre.setVisibility(isShow ? VISIBLE : GONE);
    }

    public void showStudentView(boolean isShow) {
        studentPre.setVisibility(isShow ? VISIBLE : GONE);
    }
}
