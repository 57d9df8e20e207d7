// Stand-in for the unserved iFlytek MSC speech SDK (com.iflytek.cloud.SpeechEvaluator): a plain
// stand-in for the cloud speech evaluation, written from this app's calls. The audio is given by
// writeAudio (audio_source -1, as the app sets it); the scores are measured from that audio
// against the reference text: how much of the text's expected reading time the speech covers
// (integrity), how few pauses it has (fluency) and how close its pace is to the expected one
// (accuracy). The result has the ISE XML form; scores are 0..5 for English and 0..100 for Chinese.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechEvaluator {

    /** Expected reading time of one English word / one Chinese character, in seconds. */
    private static final double WORD_SECONDS = 0.4;
    private static final double CHAR_SECONDS = 0.3;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, String> params = new HashMap<>();
    private EvaluatorListener listener;
    private String text;
    private SpeechAudio audio;

    public static SpeechEvaluator createEvaluator(Context context, final InitListener listener) {
        SpeechEvaluator evaluator = new SpeechEvaluator();
        if (listener != null) {
            evaluator.handler.post(() -> listener.onInit(ErrorCode.SUCCESS));
        }
        return evaluator;
    }

    public boolean setParameter(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
        return true;
    }

    public int startEvaluating(String text, String grammar, EvaluatorListener listener) {
        this.text = text;
        this.listener = listener;
        audio = new SpeechAudio();
        handler.post(listener::onBeginOfSpeech);
        return ErrorCode.SUCCESS;
    }

    public int writeAudio(byte[] buffer, int offset, int length) {
        audio.write(buffer, offset, length);
        final byte[] chunk = Arrays.copyOfRange(buffer, offset, offset + length);
        final int volume = SpeechAudio.volume(chunk);
        final EvaluatorListener l = listener;
        handler.post(() -> l.onVolumeChanged(volume, chunk));
        return ErrorCode.SUCCESS;
    }

    /** Ends the audio; onEndOfSpeech then the final result follow. */
    public void stopEvaluating() {
        final EvaluatorListener l = listener;
        audio.saveWav(params.get("ise_audio_path"));
        final EvaluatorResult result = new EvaluatorResult(resultXml(audio.voicedFrames()));
        listener = null;
        audio = null;
        handler.post(l::onEndOfSpeech);
        handler.post(() -> l.onResult(result, true));
    }

    public boolean destroy() {
        listener = null;
        audio = null;
        return true;
    }

    private String resultXml(boolean[] voiced) {
        boolean chinese = !"en_us".equals(params.get("language"));
        int units = chinese ? countLetters(text) : countWords(text);
        double expected = Math.max(1, units) * (chinese ? CHAR_SECONDS : WORD_SECONDS);
        int first = -1;
        int last = -1;
        int voicedCount = 0;
        for (int f = 0; f < voiced.length; f++) {
            if (voiced[f]) {
                if (first < 0) {
                    first = f;
                }
                last = f;
                voicedCount++;
            }
        }
        double integrity = 0;
        double fluency = 0;
        double accuracy = 0;
        if (voicedCount > 0) {
            double span = (last - first + 1) / 100.0;
            integrity = Math.min(1, span / expected);
            fluency = voicedCount / 100.0 / span;
            accuracy = Math.min(span, expected) / Math.max(span, expected);
        }
        double total = 0.4 * accuracy + 0.3 * fluency + 0.3 * integrity;
        double scale = chinese ? 100 : 5;
        String category = params.containsKey("category") ? params.get("category") : "read_sentence";
        String paper = chinese ? "read_sentence" : "read_chapter";
        return "<?xml version=\"1.0\" ?>\n<xml_result>\n<" + category + " lan=\"" + (chinese ? "cn" : "en") + "\" type=\"study\">\n<rec_paper>\n<" + paper
                + " content=\"" + escape(text) + "\" beg_pos=\"" + Math.max(first, 0) + "\" end_pos=\"" + (last + 1)
                + "\" word_count=\"" + units + "\" except_info=\"0\" is_rejected=\"" + (voicedCount == 0)
                + "\" accuracy_score=\"" + score(accuracy * scale) + "\" fluency_score=\"" + score(fluency * scale)
                + "\" integrity_score=\"" + score(integrity * scale) + "\" total_score=\"" + score(total * scale) + "\">\n</" + paper
                + ">\n</rec_paper>\n</" + category + ">\n</xml_result>";
    }

    private static int countLetters(String s) {
        int n = 0;
        for (int i = 0; i < s.length(); i++) {
            if (Character.isLetterOrDigit(s.charAt(i))) {
                n++;
            }
        }
        return n;
    }

    private static int countWords(String s) {
        int n = 0;
        Matcher words = Pattern.compile("[\\p{L}\\p{N}']+").matcher(s);
        while (words.find()) {
            n++;
        }
        return n;
    }

    private static String score(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
