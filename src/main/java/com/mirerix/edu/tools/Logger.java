/*
 * String.valueOf turns a null message into "null"; the Throwable overload also logs the stack
 * trace.
 */
package com.mirerix.edu.tools;

import android.util.Log;

/**
 * App logging over android.util.Log.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, String.valueOf(t), t);
    }
}
