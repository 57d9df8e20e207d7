/*
 * Helpers for calling the audio assessment endpoint at WEBISE_URL: they read an audio file into
 * bytes, write bytes to a file, and build the signed request headers. buildHttpHeader turns fixed
 * settings into a JSON string, Base64-encodes it into X-Param, and signs it in X-CheckSum with
 * MD5Util over the key, the current time in seconds and that Base64 text. LANGUAGE is a mutable
 * public static, so changing it affects every header built afterwards.
 */
package com.mirerix.edu.tools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;

public class WebIse {

    // 应用ID
    private static final String APPID = "YOUR_APP_ID";

    // 接口密钥
    private static final String API_KEY = "YOUR_API_KEY";

    // 音频路径
    private static final String AUDIO_PATH = "音频路径";

    // 音频编码
    private static final String AUE = "raw";

    // 音频采样率  音频格式
    private static final String AUF = "audio/L16;rate=16000";

    // 评测语言
    public static String LANGUAGE = "zh_cn";

    // 评测题型
    private static final String CATEGORY = "read_sentence";

    public static final String WEBISE_URL = "http://api.xfyun.cn/v1/service/v1/ise";

    // 评测结果等级
    private static final String RESULT_LEVEL = "simple";

    // 文本信息
    private static final String TEXT = "";

    // 扩展能力：多维度发音
    private static final String EXTRA = "multi_dimension";

    /**
     * Reads the whole file into memory and closes the stream after a successful read.
     */
    public static byte[] read(String url) throws IOException {
        InputStream in = new FileInputStream(url);
        byte[] data = inputStream2ByteArray(in);
        in.close();
        return data;
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1.
     */
    private static byte[] inputStream2ByteArray(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * Missing directories are created; I/O errors are printed, not thrown, so callers cannot tell
     * that a write failed.
     */
    public static void save(String path, String filename, byte[] data) {
        try {
            File f = new File(path);
            if (!f.exists()) {
                f.mkdirs();
            }
            File file = new File(f, filename);
            OutputStream out = new FileOutputStream(file);
            out.write(data, 0, data.length);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static Map<String, String> buildHttpHeader() throws UnsupportedEncodingException {
        // Epoch seconds as text; the same value goes into X-CurTime and into the checksum, so the
        // two always agree.
        String curTime = System.currentTimeMillis() / 1000L + "";
        // Built by concatenation with no escaping, giving
        // {"aue":"raw","result_level":"simple","language":"zh_cn","category":"read_sentence","extra_ability":"multi_dimension"}
        // with the defaults.
        String param = "{\"aue\":\"" + AUE + "\"" + ",\"result_level\":\""
                + RESULT_LEVEL + "\"" + ",\"language\":\"" + LANGUAGE + "\"" + ",\"category\":\""
                + CATEGORY + "\"" + ",\"extra_ability\":\"" + EXTRA + "\"" + "}";
        Map<String, String> header = new HashMap<>();
        // The UTF-8 bytes of the JSON are Base64-encoded, and this exact string is both sent and
        // signed.
        String paramBase64 = new String(Base64.encodeBase64(param.getBytes("UTF-8")));
        // The checksum input is the key, then the time, then the Base64 parameter, in that order.
        String checkSum = MD5Util.digest(API_KEY + curTime + paramBase64);
        header.put("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
        header.put("X-Param", paramBase64);
        header.put("X-CurTime", curTime);
        header.put("X-CheckSum", checkSum);
        header.put("X-Appid", APPID);
        return header;
    }

    public static void main(String[] args) throws IOException {
    }
}
