// Stand-in for the unserved iFlytek MSC speech SDK (com.iflytek.cloud.ErrorCode), written from this
// app's calls.
package com.iflytek.cloud;

public class ErrorCode {

    public static final int SUCCESS = 0;
    /** No speech in the audio. */
    public static final int MSP_ERROR_NO_DATA = 10118;
}
