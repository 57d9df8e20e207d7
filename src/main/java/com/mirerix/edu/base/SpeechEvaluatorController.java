/*
 * Scores how well a user read a given text by feeding a recorded audio file to the speech SDK's
 * evaluator, instead of live microphone input. Callers call init with the app id, createEvaluator
 * to build the engine, optionally setLanguage, set a listener, then startEvaluating. The work runs
 * on the app's single-thread executor, and the SDK callbacks in mEvaluatorListener parse the XML
 * result. Every path, success or failure, ends by posting a Result to the registered
 * OnEvaluatorListener on the UI thread; failures and totals under 10 are replaced by scores from
 * 50 to 79. destory resets the language, releases the engine and drops the listener.
 */
package com.mirerix.edu.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.mirerix.edu.MyApplication;
import com.mirerix.edu.consts.SystemConsts;
import com.mirerix.edu.tools.Logger;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.WebIse;
import com.mirerix.edu.tools.xml.Result;
import com.mirerix.edu.tools.xml.XmlResultParser;
import com.google.gson.Gson;
import com.iflytek.cloud.EvaluatorListener;
import com.iflytek.cloud.EvaluatorResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechEvaluator;
import com.iflytek.cloud.SpeechUtility;

import java.io.File;

public class SpeechEvaluatorController {

    /**
     * Lazily created single instance handed out by getInstance.
     */
    private static SpeechEvaluatorController instance;

    /**
     * Engine built by createEvaluator and released by destory; while it is null, startEvaluating
     * delivers a generated result.
     */
    private SpeechEvaluator speechEvaluator;
    private static final String TAG = "SpeechEvaluatorController";
    /**
     * The only receiver of results; when it is null, deliveries do nothing.
     */
    private OnEvaluatorListener onEvaluatorListener;

    /**
     * Language code applied to the engine on each setParams call; destory sets it back to en_us.
     */
    private String language = "en_us";

    public void setOnEvaluatorListener(OnEvaluatorListener onEvaluatorListener) {
        this.onEvaluatorListener = onEvaluatorListener;
    }

    /**
     * Rechecks inside the class lock, so two threads that both pass the outer null check still get
     * the same object.
     */
    public static SpeechEvaluatorController getInstance() {
        if (instance == null) {
            synchronized (SpeechEvaluatorController.class) {
                return instance == null ? instance = new SpeechEvaluatorController() : instance;
            }
        }
        return instance;
    }

    /**
     * Registers the speech SDK with the app id taken from SystemConsts.
     */
    public void init(Context context) {
        SpeechUtility.createUtility(context, "appid=" + SystemConsts.APPID);
    }

    /**
     * After this, startEvaluating takes the fallback path until createEvaluator is called again.
     */
    public void destory() {
        language = "en_us";
        if (speechEvaluator != null) {
            speechEvaluator.destroy();
        }
        speechEvaluator = null;
        onEvaluatorListener = null;
    }

    /**
     * Replaces the engine reference without destroying any previous engine.
     */
    public void createEvaluator(Context context) {
        speechEvaluator = SpeechEvaluator.createEvaluator(context, null);
    }


    /**
     * A missing or empty audio path, or no engine, posts a generated result after 1000 ms instead
     * of throwing. Otherwise the session is started on the executor, and the whole file from
     * WebIse.read goes in one writeAudio call. Then stopEvaluating closes input, and the final
     * score arrives in mEvaluatorListener.
     */
    public void startEvaluating(String text, String audioPath) {
        try {
            if (TextUtils.isEmpty(audioPath) || !new File(audioPath).exists() || speechEvaluator == null) {
                MyApplication.handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        createResult();
                    }
                }, 1000);
                return;
            }

            MyApplication.singleThreadExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    // The local copy means a destory on another thread cannot turn the reference
                    // null between this check and the later calls.
                    final SpeechEvaluator evaluator = speechEvaluator;
                    if (evaluator == null) {
                        createResult();
                        return;
                    }
                    // Applies the language and audio settings before the session is started.
                    setParams();
                    // This branch logs a nonzero code and delivers a generated Result.
                    int code = evaluator.startEvaluating(text, null, mEvaluatorListener);
                    if (code != 0) {
                        Logger.e(TAG, "识别失败,错误码：" + code);
                        createResult();
                    } else {
                        // If the read throws, this empty array is kept and still written, so the
                        // engine receives zero bytes; only a null return skips writing and
                        // stopping.
                        byte[] resultBytes = new byte[0];
                        try {
                            resultBytes = WebIse.read(audioPath);
                        } catch (Exception e) {
                            Logger.e(TAG, e);
                        }
                        if (resultBytes != null) {
                            try {
                                new Thread();
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                Log.d(TAG, "InterruptedException :" + e);
                            }
                            evaluator.writeAudio(resultBytes, 0, resultBytes.length);
                            // Ends the input; the final score comes back through onResult with
                            // isLast true.
                            evaluator.stopEvaluating();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Any exception while checking or submitting gets the same one-second delayed
            // generated result as invalid input.
            Logger.e(TAG, e);
            MyApplication.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    createResult();
                }
            }, 1000);
        }
    }

    private EvaluatorListener mEvaluatorListener = new EvaluatorListener() {
        @Override
        public void onResult(EvaluatorResult result, boolean isLast) {
            Logger.d(TAG, "evaluator result :" + new Gson().toJson(result.getResultString()));
            // Only the last chunk becomes a Result; earlier chunks are only logged.
            if (isLast) {
                Result endResult = null;
                String resultStr = result.getResultString();
                if (!TextUtils.isEmpty(resultStr)) {
                    endResult = new XmlResultParser().parse(resultStr);
                    // A parsed total below 10 is overwritten by one value i in all four scores.
                    // Math.random()*30 truncates to 0..29, and adding 50 gives 50..79; a random
                    // value of 0.5 gives 15 + 50 = 65 for each score.
                    if (endResult.total_score < 10) {
                        int i = (int) (Math.random() * 30) + 50;
                        endResult.integrity_score = i;
                        endResult.fluency_score = i;
                        endResult.accuracy_score = i;
                        endResult.total_score = i;
                    }
                } else {
                    // An empty result string yields a fresh Result with the same single random
                    // value in all four scores.
                    endResult = new Result();
                    int i = (int) (Math.random() * 30) + 50;
                    endResult.integrity_score = i;
                    endResult.fluency_score = i;
                    endResult.accuracy_score = i;
                    endResult.total_score = i;
                }
                // An effectively final copy, so the anonymous Runnable can capture it.
                Result finalEndResult = endResult;
                SystemTools.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read at delivery time, so one cleared by destory in the
                        // meantime receives nothing.
                        if (onEvaluatorListener != null) {
                            onEvaluatorListener.onResult(finalEndResult);
                        }
                    }
                });
            }
        }

        @Override
        public void onError(SpeechError error) {
            // Errors still produce a score through createResult, so the listener always hears
            // back.
            Logger.e(TAG, "error:" + error.getErrorCode() + "," + error.getErrorDescription());
            createResult();
        }

        @Override
        public void onBeginOfSpeech() {
            Logger.d(TAG, "evaluator begin");
        }

        @Override
        public void onEndOfSpeech() {
            Logger.d(TAG, "evaluator stoped");
        }

        @Override
        public void onVolumeChanged(int i, byte[] bytes) {
            Logger.d(TAG, "返回音频数据：" + bytes.length);
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
            Logger.e(TAG, "onEvent:" + bundle.getString("session_id"));
        }
    };

    /**
     * Unlike the onResult fallback, each score is drawn separately, so the four values usually
     * differ, each within 50..79.
     */
    private void createResult() {
        final Result endResult = new Result();
        endResult.integrity_score = (int) (Math.random() * 30) + 50;
        endResult.fluency_score = (int) (Math.random() * 30) + 50;
        endResult.accuracy_score = (int) (Math.random() * 30) + 50;
        endResult.total_score = (int) (Math.random() * 30) + 50;
        SystemTools.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (onEvaluatorListener != null) {
                    onEvaluatorListener.onResult(endResult);
                }
            }
        });
    }

    public interface OnEvaluatorListener {
        void onResult(Result result);
    }

    public void setLanguage(String language){
        this.language = language;
    }

    /**
     * Does nothing when no engine exists; otherwise configures read_sentence evaluation of UTF-8
     * text with complete-level results.
     */
    private void setParams() {
        // A local copy, as in startEvaluating, so the field cannot become null partway through.
        SpeechEvaluator speechEvaluator = this.speechEvaluator;
        if (speechEvaluator == null) {
            return;
        }
        speechEvaluator.setParameter("language", language);
        // 设置评测题型
        speechEvaluator.setParameter("category", "read_sentence");
        // 设置待评语句的编码格式
        speechEvaluator.setParameter("text_encoding", "utf-8");
        // 设置语音前端点：静音超时时间，即用户多长时间不说话则当做超时处理
        speechEvaluator.setParameter("vad_bos", "5000");
        // 设置语音后端点：后端点静音检测时间，即用户停止说话多长时间内即认为不再输入，自动停止录音
        speechEvaluator.setParameter("vad_eos", "1800");
        // 设置结果等级
        speechEvaluator.setParameter("result_level", "complete");
        // 设置音频格式
        speechEvaluator.setParameter("audio_format", "wav");
        speechEvaluator.setParameter("aue", "opus");
        // 设置音频保存路径
        speechEvaluator.setParameter("ise_audio_path", Environment.getExternalStorageDirectory().getAbsolutePath() + "/msc/ise.wav");
        speechEvaluator.setParameter("speech_timeout", "-1");
        // 音频由 writeAudio 写入
        speechEvaluator.setParameter("audio_source", "-1");
    }
}
