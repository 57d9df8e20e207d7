// Stand-in for the unserved library mobile-ffmpeg 4.x (com.arthenica.mobileffmpeg.Config): return
// codes and the output of the last command, written from this app's calls.
package com.arthenica.mobileffmpeg;

import android.util.Log;

public class Config {

    public static final int RETURN_CODE_SUCCESS = 0;
    /** ffmpeg's exit code when it is stopped by a signal such as SIGINT. */
    public static final int RETURN_CODE_CANCEL = 255;

    static volatile String lastCommandOutput = "";

    public static void printLastCommandOutput(int logPriority) {
        Log.println(logPriority, "mobile-ffmpeg", lastCommandOutput);
    }
}
