// Backend replacement (test code, not part of the app): plain stand-ins for the two iFlytek web
// APIs the app calls by URL (a cloud service that can't be reached; DESIGN §4). Speech evaluation
// (api.xfyun.cn /v1/service/v1/ise) scores the posted recording from its sound: how much of the
// expected reading time is voiced (integrity), how few pauses break it (fluency) and how close its
// length is to the text's (accuracy). Translation (itrans.xfyun.cn /v2/its) translates the sentences
// this server knows (the catalogue's subtitles, both ways) and answers an error code for any other
// text, which the app handles by showing the text untranslated.
package stubserver;

import stubserver.Db.Row;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;

final class Xfyun {
    private Xfyun() {
    }

    static String answer(Req r, String host) {
        synchronized (Db.class) {
            return Backend.GSON.toJson(host.startsWith("itrans") ? translate(r) : evaluate(r));
        }
    }

    private static Row evaluate(Req r) {
        String text = r.t("text");
        byte[] audio;
        try {
            audio = Base64.getMimeDecoder().decode(r.t("audio"));
        } catch (IllegalArgumentException e) {
            return Db.row("code", "10106", "desc", "invalid audio", "data", null);
        }
        int rate = 16000;
        int start = 0;
        if (audio.length > 44 && new String(audio, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")) {
            rate = (audio[24] & 0xff) | (audio[25] & 0xff) << 8 | (audio[26] & 0xff) << 16;
            start = 12;
            while (start + 8 <= audio.length && !new String(audio, start, 4, StandardCharsets.ISO_8859_1).equals("data")) {
                int size = (audio[start + 4] & 0xff) | (audio[start + 5] & 0xff) << 8 | (audio[start + 6] & 0xff) << 16;
                start += 8 + size;
            }
            start += 8;
        }
        // 20 ms frames of 16-bit little-endian PCM; a frame is voiced when its level is over a tenth of the loudest.
        int frame = Math.max(1, rate / 50);
        int frames = Math.max(0, (audio.length - start) / 2 / frame);
        double[] level = new double[frames];
        double peak = 0;
        for (int f = 0; f < frames; f++) {
            double sum = 0;
            for (int i = 0; i < frame; i++) {
                int at = start + (f * frame + i) * 2;
                short s = (short) ((audio[at] & 0xff) | audio[at + 1] << 8);
                sum += (double) s * s;
            }
            level[f] = Math.sqrt(sum / frame);
            peak = Math.max(peak, level[f]);
        }
        int voiced = 0;
        int pauses = 0;
        int silentRun = 0;
        boolean started = false;
        for (int f = 0; f < frames; f++) {
            if (level[f] > Math.max(200, peak / 10)) {
                if (started && silentRun >= 15) {
                    pauses++; // a silence of 0.3 s or more inside the reading
                }
                started = true;
                voiced++;
                silentRun = 0;
            } else {
                silentRun++;
            }
        }
        boolean chinese = text.codePoints().anyMatch(c -> Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN);
        int units = chinese ? text.replaceAll("\\s|\\p{P}", "").length() : text.trim().isEmpty() ? 0 : text.trim().split("\\s+").length;
        double expected = Math.max(0.5, units * (chinese ? 0.25 : 0.4));
        double spoken = voiced * 0.02;
        double integrity = voiced == 0 ? 0 : 100 * Math.min(1, spoken / expected);
        double fluency = voiced == 0 ? 0 : Math.max(0, 100 - 15 * pauses) * Math.min(1, spoken / expected * 1.5);
        double accuracy = voiced == 0 ? 0 : 100 * (1 - Math.abs(spoken - expected) / Math.max(spoken, expected));
        double total = 0.4 * accuracy + 0.3 * fluency + 0.3 * integrity;
        Row scores = Db.row("content", text, "total_score", round(total), "integrity_score", round(integrity),
                "fluency_score", round(fluency), "accuracy_score", round(accuracy), "phone_score", round(accuracy));
        return Db.row("code", "0", "desc", "success", "data", Db.row("read_sentence", Db.row("lan", chinese ? "cn" : "en",
                "category", "read_sentence", "rec_paper", Db.row("read_sentence", scores))), "sid", "ise-stub");
    }

    private static double round(double v) {
        return Math.round(v * 10) / 10.0;
    }

    @SuppressWarnings("unchecked")
    private static Row translate(Req r) {
        Object data = r.p.get("data");
        String text = data instanceof Map ? String.valueOf(((Map<String, Object>) data).get("text")) : r.t("text");
        try {
            text = new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            // the text was sent as it is
        }
        String key = norm(text);
        for (Row l : Db.all("Lesson")) {
            for (Object page : l.list("subtitles")) {
                for (Object o : (java.util.List<?>) page) {
                    Map<?, ?> line = (Map<?, ?>) o;
                    String org = String.valueOf(line.get("orgText"));
                    String trans = String.valueOf(line.get("transText"));
                    String dst = key.equals(norm(org)) ? trans : key.equals(norm(trans)) ? org : null;
                    if (dst != null && !key.isEmpty()) {
                        return Db.row("code", 0L, "message", "success", "sid", "its-stub", "data",
                                Db.row("result", Db.row("trans_result", Db.row("src", text, "dst", dst))));
                    }
                }
            }
        }
        return Db.row("code", 10700L, "message", "no translation known for this text", "sid", "its-stub", "data", null);
    }

    private static String norm(String s) {
        return s.toLowerCase().replaceAll("[\\s\\p{P}]", "");
    }
}
