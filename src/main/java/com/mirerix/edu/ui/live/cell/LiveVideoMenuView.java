/*
 * A translucent 48dp bar holding a single play/pause image button for video playback. A tap is
 * passed to the OnVideoMenuListener, when one is set. The caller reports the real playback state
 * back through setPlayStatus, which swaps the icon. The onExit method of the listener interface is
 * never called from this class.
 */
package com.mirerix.edu.ui.live.cell;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mirerix.edu.R;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.SystemTools;

public class LiveVideoMenuView extends LinearLayout {
    private OnVideoMenuListener onVideoMenuListener;
    private final ImageView beforPageTv;
    public void setOnVideoMenuListener(OnVideoMenuListener onVideoMenuListener) {
        this.onVideoMenuListener = onVideoMenuListener;
    }
    private boolean isPlaying ;
    public interface OnVideoMenuListener{
        void onPlayOrPause();
        void onExit();
    }

    public LiveVideoMenuView(Context context) {
        super(context);

        this.setOrientation(LinearLayout.HORIZONTAL);
        this.setBackgroundColor(0x90000000);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SystemTools.dp(48)));

        // Starts with the pause icon until setPlayStatus is first called.
        beforPageTv = new ImageView(context);
        beforPageTv.setImageResource(R.mipmap.ic_live_pause);
        beforPageTv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(onVideoMenuListener!=null){
                    onVideoMenuListener.onPlayOrPause();
                }
            }
        });
        addView(beforPageTv, LayoutHelper.createLinear(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,Gravity.CENTER_VERTICAL,15,0,0,0));

    }

    /**
     * 更新当前播放状态
     * @param isPlaying true 代表当前在播放
     */
    public void setPlayStatus(boolean isPlaying){
        // Only the icon changes here. The listener is not notified, and a tap still just calls
        // onPlayOrPause, leaving the caller to decide what to toggle.
        beforPageTv.setImageResource(isPlaying?R.mipmap.ic_live_play:R.mipmap.ic_live_pause);
    }

}
