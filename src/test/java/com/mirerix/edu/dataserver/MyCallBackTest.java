/*
 * Checks that a failing server reply for a lesson reaches MyCallBack.onError with both the
 * exception and the parsed envelope. It also checks that the exception's display message is the
 * envelope's error message.
 */
package com.mirerix.edu.dataserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.mirerix.edu.AppDriver;
import com.mirerix.edu.dataserver.result.MyApiResult;
import com.mirerix.edu.dataserver.result.MyCallBack;
import com.mirerix.edu.dataserver.result.lesson.LessonDetailResult;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBackProxy;
import com.zhouyou.http.exception.ApiException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MyCallBack turns the server's error reply into onError(e, envelope) with the server's message. */
@RunWith(RobolectricTestRunner.class)
public class MyCallBackTest {

    @Test
    public void errorReplyReachesOnErrorWithTheServersMessage() {
        AppDriver.app();
        // A two-slot array, since the anonymous callback can only write through an effectively
        // final local: slot 0 takes the exception, slot 1 the envelope.
        final Object[] got = new Object[2];
        // The trailing {} subclasses CallBackProxy, so its generic type arguments stay in the
        // class signature where reflection can read them.
        EasyHttp.get("/api/services/app/Lesson/Get").params("Id", "1")
                .execute(new CallBackProxy<MyApiResult<LessonDetailResult>, LessonDetailResult>(new MyCallBack<LessonDetailResult>() {
                    @Override
                    public void onError(ApiException e, MyApiResult errResult) {
                        got[0] = e;
                        got[1] = errResult;
                    }
                }) {
                });
        assertTrue(AppDriver.waitFor(() -> got[0] != null));
        assertNotNull(got[1]);
        String message = ((MyApiResult<?>) got[1]).error.message;
        assertEquals(message, ((ApiException) got[0]).getDisplayMessage());
    }
}
