// Part of the stand-in for the unserved iFlytek MSC speech SDK (com.iflytek.cloud): the audio of one
// session (16 kHz, 16-bit, mono PCM, as the SDK takes it) and what the stand-in service measures in it.
package com.iflytek.cloud;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

final class SpeechAudio {

    static final int SAMPLE_RATE = 16000;
    /** 10 ms. */
    static final int FRAME_SAMPLES = SAMPLE_RATE / 100;
    /** RMS above which a frame counts as voiced (about -40 dBFS). */
    private static final double VOICED_RMS = 300;

    private final ByteArrayOutputStream written = new ByteArrayOutputStream();

    synchronized void write(byte[] data, int offset, int length) {
        written.write(data, offset, length);
    }

    /** The PCM samples; audio written from a .wav file has its header skipped. */
    synchronized short[] samples() {
        byte[] bytes = written.toByteArray();
        int start = dataOffset(bytes);
        short[] samples = new short[(bytes.length - start) / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) ((bytes[start + 2 * i] & 0xff) | (bytes[start + 2 * i + 1] << 8));
        }
        return samples;
    }

    private static int dataOffset(byte[] b) {
        if (b.length < 12 || b[0] != 'R' || b[1] != 'I' || b[2] != 'F' || b[3] != 'F') {
            return 0;
        }
        int pos = 12;
        while (pos + 8 <= b.length) {
            int size = (b[pos + 4] & 0xff) | (b[pos + 5] & 0xff) << 8 | (b[pos + 6] & 0xff) << 16 | (b[pos + 7] & 0xff) << 24;
            if (b[pos] == 'd' && b[pos + 1] == 'a' && b[pos + 2] == 't' && b[pos + 3] == 'a') {
                return pos + 8;
            }
            pos += 8 + size;
        }
        return b.length;
    }

    /** One entry per 10 ms frame: true where the frame is voiced. */
    boolean[] voicedFrames() {
        short[] samples = samples();
        boolean[] voiced = new boolean[samples.length / FRAME_SAMPLES];
        for (int f = 0; f < voiced.length; f++) {
            voiced[f] = rms(samples, f * FRAME_SAMPLES, FRAME_SAMPLES) > VOICED_RMS;
        }
        return voiced;
    }

    private static double rms(short[] samples, int offset, int count) {
        double sum = 0;
        for (int i = offset; i < offset + count; i++) {
            sum += (double) samples[i] * samples[i];
        }
        return count == 0 ? 0 : Math.sqrt(sum / count);
    }

    /** The SDK's volume scale, 0..30, of a chunk of PCM. */
    static int volume(byte[] data) {
        short[] samples = new short[data.length / 2];
        for (int i = 0; i < samples.length; i++) {
            samples[i] = (short) ((data[2 * i] & 0xff) | (data[2 * i + 1] << 8));
        }
        return (int) Math.min(30, rms(samples, 0, samples.length) / 300);
    }

    /** Saves the audio as a wav file at path (nothing when path is null). */
    void saveWav(String path) {
        if (path == null) {
            return;
        }
        short[] samples = samples();
        int dataSize = samples.length * 2;
        byte[] out = new byte[44 + dataSize];
        putAscii(out, 0, "RIFF");
        putInt(out, 4, 36 + dataSize);
        putAscii(out, 8, "WAVEfmt ");
        putInt(out, 16, 16);
        putShort(out, 20, 1);
        putShort(out, 22, 1);
        putInt(out, 24, SAMPLE_RATE);
        putInt(out, 28, SAMPLE_RATE * 2);
        putShort(out, 32, 2);
        putShort(out, 34, 16);
        putAscii(out, 36, "data");
        putInt(out, 40, dataSize);
        for (int i = 0; i < samples.length; i++) {
            putShort(out, 44 + 2 * i, samples[i]);
        }
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (OutputStream stream = new FileOutputStream(file)) {
            stream.write(out);
        } catch (IOException e) {
            Log.w("MSC", "cannot save audio to " + path, e);
        }
    }

    private static void putAscii(byte[] b, int pos, String s) {
        for (int i = 0; i < s.length(); i++) {
            b[pos + i] = (byte) s.charAt(i);
        }
    }

    private static void putShort(byte[] b, int pos, int v) {
        b[pos] = (byte) v;
        b[pos + 1] = (byte) (v >> 8);
    }

    private static void putInt(byte[] b, int pos, int v) {
        putShort(b, pos, v);
        putShort(b, pos + 2, v >> 16);
    }
}
