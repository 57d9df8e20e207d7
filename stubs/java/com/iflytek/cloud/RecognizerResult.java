// Stand-in for the unserved iFlytek MSC speech SDK (com.iflytek.cloud.RecognizerResult): the dictation
// result JSON, written from this app's calls.
package com.iflytek.cloud;

public class RecognizerResult {

    private final String resultString;

    public RecognizerResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
