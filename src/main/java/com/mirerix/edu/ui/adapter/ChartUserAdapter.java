/*
 * Keeps an ordered list of ChartUserBean, one per user id, and renders each as a 90 dp wide column
 * holding two SurfaceBox views, camera above screen. Callers get a bean with createDataIfNull,
 * fill its surfaces, and hand it back to updateData, which replaces or appends by user id;
 * removeData drops one. Binding moves the bean's surfaces into the holder's boxes and wires the
 * four buttons, which change the bean's own flip flags before telling the optional
 * OnSubConfigChangeListener.
 */
package com.mirerix.edu.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.activities.live.LiveBroadCastActivity;
import com.mirerix.edu.ui.cell.group.ChartUserBean;

import org.webrtc.sdk.SophonSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * Remote users of a live room, one item per user id, in a horizontal list. Each item shows the
 * user's camera and screen surfaces (a box is hidden while its surface is null), and under each
 * surface a mirror button (reports the new flip state) and an info button, both with the track
 * type LiveBroadCastActivity.CAMERA or SCREEN.
 */
public class ChartUserAdapter extends RecyclerView.Adapter<ChartUserAdapter.UserViewHolder> {

    /**
     * Searched linearly by mUserId through indexOf; a user id is listed at most once as long as
     * beans only enter through updateData.
     */
    private final List<ChartUserBean> mList = new ArrayList<>();
    /**
     * May stay null; every button click checks it before calling.
     */
    private OnSubConfigChangeListener mOnSubConfigChangeListener;

    public interface OnSubConfigChangeListener {
        void onFlipView(String userId, int trackType, boolean isFlip);

        void onShowVideoInfo(String userId, int trackType);
    }

    public void setOnSubConfigChangeListener(OnSubConfigChangeListener listener) {
        mOnSubConfigChangeListener = listener;
    }

    /**
     * The listed bean of uid, or a new bean for uid that is listed once passed to updateData.
     */
    public ChartUserBean createDataIfNull(String uid) {
        int index = indexOf(uid);
        if (index >= 0) {
            // This is the listed instance itself, so changes to it show only after the item is
            // rebound, for example through updateData with notify.
            return mList.get(index);
        }
        // The new bean is not added here; until updateData is called it is not shown, and another
        // call for the same uid returns another fresh bean.
        ChartUserBean bean = new ChartUserBean();
        bean.mUserId = uid;
        return bean;
    }

    /**
     * Replaces the item with the same user id, or appends the bean when the user is new.
     */
    public void updateData(ChartUserBean data, boolean notify) {
        // Example: with users [a, b], updating b replaces index 1 and notifies change 1; updating
        // c appends it at index 2 and notifies insertion 2.
        int index = indexOf(data.mUserId);
        if (index >= 0) {
            mList.set(index, data);
            // With notify false the list changes without telling the RecyclerView; notifying is
            // left to the caller.
            if (notify) {
                notifyItemChanged(index);
            }
        } else {
            mList.add(data);
            if (notify) {
                notifyItemInserted(mList.size() - 1);
            }
        }
    }

    public void removeData(String uid, boolean notify) {
        int index = indexOf(uid);
        // An unknown uid changes nothing.
        if (index >= 0) {
            mList.remove(index);
            if (notify) {
                notifyItemRemoved(index);
            }
        }
    }

    private int indexOf(String uid) {
        for (int i = 0; i < mList.size(); i++) {
            // A bean with a null mUserId never matches, and a null uid matches no bean.
            if (mList.get(i).mUserId != null && mList.get(i).mUserId.equals(uid)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LinearLayout item = new LinearLayout(context);
        item.setOrientation(LinearLayout.VERTICAL);
        // Same 90 dp width as each SurfaceBox; the height wraps, so a hidden box takes no room in
        // the column.
        item.setLayoutParams(new RecyclerView.LayoutParams(SystemTools.dp(90), ViewGroup.LayoutParams.WRAP_CONTENT));
        return new UserViewHolder(item);
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        // Captured by the click listeners below, which act on this bean; a rebind replaces all
        // four listeners.
        final ChartUserBean item = mList.get(position);
        holder.camera.bind(item.mCameraSurface);
        holder.screen.bind(item.mScreenSurface);
        holder.camera.flip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is toggled even with no listener set, so the value reported is always
                // the new state.
                item.mIsCameraFlip = !item.mIsCameraFlip;
                if (mOnSubConfigChangeListener != null) {
                    mOnSubConfigChangeListener.onFlipView(item.mUserId, LiveBroadCastActivity.CAMERA, item.mIsCameraFlip);
                }
            }
        });
        holder.camera.info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSubConfigChangeListener != null) {
                    mOnSubConfigChangeListener.onShowVideoInfo(item.mUserId, LiveBroadCastActivity.CAMERA);
                }
            }
        });
        holder.screen.flip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.mIsScreenFlip = !item.mIsScreenFlip;
                if (mOnSubConfigChangeListener != null) {
                    mOnSubConfigChangeListener.onFlipView(item.mUserId, LiveBroadCastActivity.SCREEN, item.mIsScreenFlip);
                }
            }
        });
        holder.screen.info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnSubConfigChangeListener != null) {
                    mOnSubConfigChangeListener.onShowVideoInfo(item.mUserId, LiveBroadCastActivity.SCREEN);
                }
            }
        });
    }

    public static class UserViewHolder extends RecyclerView.ViewHolder {
        final SurfaceBox camera;
        final SurfaceBox screen;

        UserViewHolder(LinearLayout itemView) {
            super(itemView);
            // Each SurfaceBox adds itself to itemView as it is built, so this order puts the
            // camera box above the screen box.
            camera = new SurfaceBox(itemView);
            screen = new SurfaceBox(itemView);
        }
    }

    /**
     * A 90x120 dp box holding one surface, with the mirror and info buttons along its bottom.
     */
    static class SurfaceBox {
        final FrameLayout box;
        final FrameLayout surfaceContainer;
        final TextView flip;
        final TextView info;

        SurfaceBox(LinearLayout parent) {
            Context context = parent.getContext();
            box = new FrameLayout(context);
            box.setBackgroundColor(Color.BLACK);
            parent.addView(box, new LinearLayout.LayoutParams(SystemTools.dp(90), SystemTools.dp(120)));
            surfaceContainer = new FrameLayout(context);
            // -1 is MATCH_PARENT: the surface container fills the whole box.
            box.addView(surfaceContainer, new FrameLayout.LayoutParams(-1, -1));
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; added after the surface container, the
            // button row draws over the bottom of the surface.
            box.addView(buttons, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
            flip = button(context, "镜像");
            // Width 0 with weight 1 splits the row equally between the two buttons.
            buttons.addView(flip, new LinearLayout.LayoutParams(0, -2, 1));
            info = button(context, "信息");
            buttons.addView(info, new LinearLayout.LayoutParams(0, -2, 1));
        }

        private static TextView button(Context context, String text) {
            TextView tv = new TextView(context);
            tv.setText(text);
            tv.setTextSize(11);
            tv.setTextColor(Color.WHITE);
            tv.setGravity(Gravity.CENTER);
            // Partly transparent black, so the video stays visible under the buttons.
            tv.setBackgroundColor(0x66000000);
            tv.setPadding(0, SystemTools.dp(3), 0, SystemTools.dp(3));
            return tv;
        }

        /**
         * Moves the surface into this box (a surface can have one parent only, and a rebind may
         * bring it from another item); a null surface hides the box.
         */
        void bind(SophonSurfaceView surface) {
            // Cleared first, so a recycled holder never keeps the previous user's surface, even
            // when the new surface is null.
            surfaceContainer.removeAllViews();
            if (surface == null) {
                box.setVisibility(View.GONE);
                return;
            }
            ViewParent oldParent = surface.getParent();
            // addView throws IllegalStateException for a view that still has a parent, so it is
            // detached first.
            if (oldParent instanceof ViewGroup) {
                ((ViewGroup) oldParent).removeView(surface);
            }
            surfaceContainer.addView(surface, new FrameLayout.LayoutParams(-1, -1));
            box.setVisibility(View.VISIBLE);
        }
    }
}
