// Stand-in for the unserved library NiceVideoPlayer (com.xiao.nicevideoplayer): the base of the
// views laid over a NiceVideoPlayer, told of every state and mode change, written from this app's
// calls.
package com.xiao.nicevideoplayer;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class NiceVideoPlayerController extends FrameLayout {
    protected NiceVideoPlayer mNiceVideoPlayer;

    public NiceVideoPlayerController(Context context) {
        super(context);
    }

    /** Called by NiceVideoPlayer.setController. */
    public void setNiceVideoPlayer(NiceVideoPlayer niceVideoPlayer) {
        mNiceVideoPlayer = niceVideoPlayer;
    }

    /** On the main thread, after each change; playState is one of NiceVideoPlayer.STATE_*. */
    protected abstract void onPlayStateChanged(int playState);

    /** On the main thread, after each change; playMode is NiceVideoPlayer.MODE_NORMAL or MODE_FULL_SCREEN. */
    protected abstract void onPlayModeChanged(int playMode);

    /** Back to the look before playing (set controller, release). */
    protected abstract void reset();
}
