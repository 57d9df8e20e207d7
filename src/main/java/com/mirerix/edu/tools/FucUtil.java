package com.mirerix.edu.tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Helpers for feeding an audio file to the recognizer.
 */
public class FucUtil {

    /**
     * Bytes of the asset file, or null when it cannot be read.
     */
    public static byte[] readAudioFile(Context context, String filename) {
        try {
            InputStream in = context.getAssets().open(filename);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Splits the first length bytes into chunks of at most spsize bytes.
     */
    public static ArrayList<byte[]> splitBuffer(byte[] buffer, int length, int spsize) {
        ArrayList<byte[]> array = new ArrayList<byte[]>();
        if (spsize <= 0) {
            spsize = length;
        }
        for (int i = 0; i < length; i += spsize) {
            int size = Math.min(spsize, length - i);
            byte[] chunk = new byte[size];
            System.arraycopy(buffer, i, chunk, 0, size);
            array.add(chunk);
        }
        return array;
    }
}
