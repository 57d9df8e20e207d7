// Stand-in for the unserved iFlytek MSC speech SDK (com.iflytek.cloud.SpeechRecognizer): a plain
// stand-in for the cloud dictation, written from this app's calls. The audio comes from the
// microphone (android.media.AudioRecord, 16 kHz mono) or, with audio_source -1, from writeAudio;
// it is saved to asr_audio_path as a wav file. Audio without speech ends in onError(10118). The
// stand-in has no speech recognizer: the result JSON has the dictation form with one word entry per
// stretch of speech measured in the audio ("bg": its start in ms), each with empty text.
package com.iflytek.cloud;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {

    /** Silence of at least this many 10 ms frames separates two stretches of speech. */
    private static final int PAUSE_FRAMES = 30;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private Session session;

    /** One startListening … stopListening/cancel. */
    private static class Session {
        final RecognizerListener listener;
        final SpeechAudio audio = new SpeechAudio();
        final String audioPath;
        volatile boolean recording;
        volatile boolean cancelled;

        Session(RecognizerListener listener, String audioPath) {
            this.listener = listener;
            this.audioPath = audioPath;
        }
    }

    public static SpeechRecognizer createRecognizer(Context context, final InitListener listener) {
        SpeechRecognizer recognizer = new SpeechRecognizer();
        if (listener != null) {
            recognizer.handler.post(() -> listener.onInit(ErrorCode.SUCCESS));
        }
        return recognizer;
    }

    public boolean setParameter(String key, String value) {
        if (SpeechConstant.PARAMS.equals(key) && value == null) {
            params.clear();
        } else if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startListening(RecognizerListener listener) {
        final Session s = new Session(listener, params.get(SpeechConstant.ASR_AUDIO_PATH));
        session = s;
        post(s, () -> s.listener.onBeginOfSpeech());
        if (!"-1".equals(params.get(SpeechConstant.AUDIO_SOURCE))) {
            s.recording = true;
            new Thread(() -> record(s), "SpeechRecognizer-record").start();
        }
        return ErrorCode.SUCCESS;
    }

    public int writeAudio(byte[] buffer, int offset, int length) {
        written(session, buffer, offset, length);
        return ErrorCode.SUCCESS;
    }

    /** Ends the audio; onEndOfSpeech then the result (or onError) follow. */
    public void stopListening() {
        Session s = session;
        session = null;
        if (s == null) {
            return;
        }
        if (s.recording) {
            s.recording = false;
        } else {
            finish(s);
        }
    }

    /** Ends the session without a result. */
    public void cancel() {
        Session s = session;
        session = null;
        if (s != null) {
            s.cancelled = true;
            s.recording = false;
        }
    }

    /** Releases the recognizer; a running session ends without a result. */
    public boolean destroy() {
        cancel();
        return true;
    }

    private void record(Session s) {
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SpeechAudio.SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 3200);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SpeechAudio.SAMPLE_RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        recorder.startRecording();
        byte[] buffer = new byte[3200];
        long started = System.currentTimeMillis();
        long total = 0;
        while (s.recording) {
            int n = recorder.read(buffer, 0, buffer.length);
            if (n < 0) {
                break;
            }
            written(s, buffer, 0, n);
            total += n;
            // A device's read blocks until the audio is there; keep that pace where it does not.
            long ahead = total * 1000 / (SpeechAudio.SAMPLE_RATE * 2) - (System.currentTimeMillis() - started);
            if (ahead > 0) {
                try {
                    Thread.sleep(ahead);
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
        recorder.stop();
        recorder.release();
        s.recording = false;
        if (!s.cancelled) {
            finish(s);
        }
    }

    private void written(final Session s, byte[] buffer, int offset, int length) {
        s.audio.write(buffer, offset, length);
        final byte[] chunk = Arrays.copyOfRange(buffer, offset, offset + length);
        final int volume = SpeechAudio.volume(chunk);
        post(s, () -> s.listener.onVolumeChanged(volume, chunk));
    }

    private void finish(final Session s) {
        s.audio.saveWav(s.audioPath);
        post(s, () -> s.listener.onEndOfSpeech());
        final String json = resultJson(s.audio.voicedFrames());
        if (json == null) {
            post(s, () -> s.listener.onError(new SpeechError(ErrorCode.MSP_ERROR_NO_DATA, "您好像没有说话哦")));
        } else {
            post(s, () -> s.listener.onResult(new RecognizerResult(json), true));
        }
    }

    /** Null when no frame is voiced. */
    private static String resultJson(boolean[] voiced) {
        try {
            JSONArray ws = new JSONArray();
            int silence = PAUSE_FRAMES;
            for (int f = 0; f < voiced.length; f++) {
                if (!voiced[f]) {
                    silence++;
                    continue;
                }
                if (silence >= PAUSE_FRAMES) {
                    JSONObject cw = new JSONObject().put("w", "").put("sc", 0);
                    ws.put(new JSONObject().put("bg", f * 10).put("cw", new JSONArray().put(cw)));
                }
                silence = 0;
            }
            if (ws.length() == 0) {
                return null;
            }
            return new JSONObject().put("sn", 1).put("ls", true).put("bg", 0).put("ed", 0).put("ws", ws).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs r on the main thread unless the session was cancelled meanwhile. */
    private void post(final Session s, final Runnable r) {
        handler.post(() -> {
            if (!s.cancelled) {
                r.run();
            }
        });
    }
}
