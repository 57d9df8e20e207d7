/*
 * The base controller handles each state change first. Then the listener, if one is set, gets the
 * matching callback, and with no listener only the base behaviour runs. The seven state codes in
 * the switch map onto six callbacks, and any other code is dropped.
 */
package com.mirerix.edu.base;

import android.content.Context;

import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

/**
 * The standard NiceVideoPlayer controller that also reports each play-state change to an
 * OnVideoStatusChangeListener: preparing → onLoading, prepared → onReady, playing → onPlaying,
 * paused → onPause, error → onPlayError, completed or idle (released) → onStop.
 */
public class VideoPlayerController extends TxVideoPlayerController {
    /**
     * Only one listener is held: each setter call replaces it, and setting null detaches it.
     */
    private OnVideoStatusChangeListener onVideoStatusChangeListener;

    public interface OnVideoStatusChangeListener {
        void onPlaying();

        void onStop();

        void onPause();

        void onPlayError();

        void onLoading();

        void onReady();
    }

    public VideoPlayerController(Context context) {
        super(context);
    }

    public void setOnVideoStatusChangeListener(OnVideoStatusChangeListener onVideoStatusChangeListener) {
        this.onVideoStatusChangeListener = onVideoStatusChangeListener;
    }

    @Override
    protected void onPlayStateChanged(int playState) {
        // This runs before the listener, so the standard controller's own views already show the
        // new state when the callback fires.
        super.onPlayStateChanged(playState);
        if (onVideoStatusChangeListener == null) {
            return;
        }
        switch (playState) {
            case NiceVideoPlayer.STATE_PREPARING:
                onVideoStatusChangeListener.onLoading();
                break;
            case NiceVideoPlayer.STATE_PREPARED:
                onVideoStatusChangeListener.onReady();
                break;
            case NiceVideoPlayer.STATE_PLAYING:
                onVideoStatusChangeListener.onPlaying();
                break;
            case NiceVideoPlayer.STATE_PAUSED:
                onVideoStatusChangeListener.onPause();
                break;
            case NiceVideoPlayer.STATE_ERROR:
                onVideoStatusChangeListener.onPlayError();
                break;
            // Finished playback and a released player both end in onStop, so the listener cannot
            // tell them apart.
            case NiceVideoPlayer.STATE_COMPLETED:
            case NiceVideoPlayer.STATE_IDLE:
                onVideoStatusChangeListener.onStop();
                break;
            default:
                break;
        }
    }
}
