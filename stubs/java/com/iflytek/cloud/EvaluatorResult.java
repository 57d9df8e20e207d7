// Stand-in for the unserved iFlytek MSC speech SDK (com.iflytek.cloud.EvaluatorResult): the evaluation
// result XML, written from this app's calls.
package com.iflytek.cloud;

public class EvaluatorResult {

    private final String resultString;

    public EvaluatorResult(String resultString) {
        this.resultString = resultString;
    }

    public String getResultString() {
        return resultString;
    }
}
