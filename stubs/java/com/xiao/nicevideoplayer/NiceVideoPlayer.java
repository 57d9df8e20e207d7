// Stand-in for the unserved library NiceVideoPlayer (com.xiao.nicevideoplayer): a video view that
// plays through android.media.MediaPlayer onto a TextureView, with a controller view laid over
// it, written from this app's calls. The player type (IJK / native) is kept but MediaPlayer always
// plays. Volume is this player's own 0-100 level, not the device's.
package com.xiao.nicevideoplayer;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.util.Map;

public class NiceVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener {
    public static final int TYPE_IJK = 111;
    public static final int TYPE_NATIVE = 222;

    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    /**
     * Completion is 5 in this stub, which has no buffering states. The library numbers its
     * buffering-while-playing and buffering-while-paused states 5 and 6 and completion 7, so a
     * controller that matches raw numbers sees different values.
     */
    public static final int STATE_COMPLETED = 5;

    public static final int MODE_NORMAL = 10;
    public static final int MODE_FULL_SCREEN = 11;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final FrameLayout container;
    private final TextureView textureView;
    private Surface surface;
    private MediaPlayer mediaPlayer;
    private NiceVideoPlayerController controller;
    private int playerType = TYPE_IJK;
    private volatile int state = STATE_IDLE;
    private int mode = MODE_NORMAL;
    private int savedOrientation;
    private String url;
    private Map<String, String> headers;
    /** Where playback begins once prepared (start(long), or seekTo before then). */
    private long startPosition;
    private boolean playWhenPrepared;
    private int volume = 100;

    public NiceVideoPlayer(Context context) {
        this(context, null);
    }

    public NiceVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new FrameLayout(context);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        container.addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT, Gravity.CENTER));
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setPlayerType(int playerType) {
        this.playerType = playerType;
    }

    /** The source the next start plays; a player already open is released first. */
    public void setUp(String url, Map<String, String> headers) {
        if (mediaPlayer != null) {
            release();
        }
        this.url = url;
        this.headers = headers;
    }

    public void setController(NiceVideoPlayerController controller) {
        if (this.controller != null) {
            container.removeView(this.controller);
        }
        this.controller = controller;
        controller.reset();
        controller.setNiceVideoPlayer(this);
        container.addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
    }

    /** Opens the source set up and plays it once prepared; does nothing unless idle (or failed). */
    public void start() {
        if (state != STATE_IDLE && state != STATE_ERROR) {
            return;
        }
        releasePlayer();
        NiceVideoPlayerManager.instance().setCurrentNiceVideoPlayer(this);
        playWhenPrepared = true;
        // The MediaPlayer is opened here at once, whether or not a surface exists yet. The library
        // opens its player only from onSurfaceTextureAvailable, after the TextureView is attached.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setState(STATE_PREPARED);
                if (startPosition > 0) {
                    mp.seekTo((int) startPosition);
                    startPosition = 0;
                }
                if (playWhenPrepared) {
                    mp.start();
                    setState(STATE_PLAYING);
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(STATE_COMPLETED);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                setState(STATE_ERROR);
                return true;
            }
        });
        applyVolume();
        if (surface != null) {
            mediaPlayer.setSurface(surface);
        }
        try {
            mediaPlayer.setDataSource(getContext(), Uri.parse(url), headers);
            mediaPlayer.prepareAsync();
            setState(STATE_PREPARING);
        } catch (Exception e) {
            setState(STATE_ERROR);
        }
    }

    /** Like start(), beginning at position (ms). */
    public void start(long position) {
        startPosition = position;
        start();
    }

    /** Goes on after pause, completion or an error; opens the source when idle. */
    public void restart() {
        switch (state) {
            case STATE_PREPARED:
            case STATE_PAUSED:
            case STATE_COMPLETED:
                mediaPlayer.start();
                setState(STATE_PLAYING);
                break;
            case STATE_PREPARING:
                playWhenPrepared = true;
                break;
            case STATE_IDLE:
            case STATE_ERROR:
                start();
                break;
            default:
                break;
        }
    }

    public void pause() {
        if (state == STATE_PLAYING) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        } else if (state == STATE_PREPARING) {
            playWhenPrepared = false;
        }
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    private boolean isPrepared() {
        return mediaPlayer != null && (state == STATE_PREPARED || state == STATE_PLAYING
                || state == STATE_PAUSED || state == STATE_COMPLETED);
    }

    /** Moves to position (ms); before the source is prepared it is where playback will begin. */
    public void seekTo(long position) {
        if (isPrepared()) {
            mediaPlayer.seekTo((int) position);
        } else {
            startPosition = position;
        }
    }

    public long getDuration() {
        return isPrepared() ? mediaPlayer.getDuration() : 0;
    }

    public long getCurrentPosition() {
        return isPrepared() ? mediaPlayer.getCurrentPosition() : 0;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
        applyVolume();
    }

    private void applyVolume() {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(volume / 100f, volume / 100f);
        }
    }

    /** Moves the picture and its controller over the whole activity, in landscape. */
    public void enterFullScreen() {
        Activity activity = activity();
        if (mode == MODE_FULL_SCREEN || activity == null) {
            return;
        }
        savedOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        removeView(container);
        content.addView(container, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT));
        setMode(MODE_FULL_SCREEN);
    }

    /** Puts the picture back in this view; false when it was not full screen. */
    public boolean exitFullScreen() {
        Activity activity = activity();
        if (mode != MODE_FULL_SCREEN || activity == null) {
            return false;
        }
        activity.setRequestedOrientation(savedOrientation);
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        ((ViewGroup) container.getParent()).removeView(container);
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setMode(MODE_NORMAL);
        return true;
    }

    /** Stops and frees the MediaPlayer; the player is idle again and can start anew. */
    public void release() {
        exitFullScreen();
        releasePlayer();
        startPosition = 0;
        playWhenPrepared = false;
        NiceVideoPlayerManager.instance().clear(this);
        setState(STATE_IDLE);
    }

    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private Activity activity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void setState(final int newState) {
        state = newState;
        Runnable notify = new Runnable() {
            @Override
            public void run() {
                if (controller != null) {
                    controller.onPlayStateChanged(newState);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            notify.run();
        } else {
            mainHandler.post(notify);
        }
    }

    private void setMode(int newMode) {
        mode = newMode;
        if (controller != null) {
            controller.onPlayModeChanged(newMode);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    /**
     * Returning true frees the SurfaceTexture each time the TextureView leaves the window, as when
     * the container moves to or from full screen, so the picture comes back only with the next
     * onSurfaceTextureAvailable. The library keeps its first SurfaceTexture, returns false from
     * then on and hands the kept texture back to the TextureView.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
