/*
 * Runs HttpClazz's GET and POST helpers against the stub backend that AppDriver.app() starts
 * before each test, and checks the Map each call returns. It covers success and error envelopes
 * with their values as strings, the -10000 marker under "key" for a body that is not JSON, and
 * null when the host can't be reached. The last test checks how ApiResult reads a failure
 * envelope.
 */
package com.mirerix.edu.API.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.mirerix.edu.API.ApiResult;
import com.mirerix.edu.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** HttpClazz's Map contract, which the screens' worker threads read. */
@RunWith(RobolectricTestRunner.class)
public class HttpClazzTest {
    private static final String LOGIN = "http://api.edu-app.example/api/TokenAuth/Authenticate";
    private final HttpClazz clazz = new HttpClazz();

    @Before
    public void startBackend() {
        AppDriver.app();
    }

    @Test
    public void successAndServerErrorsArriveAsTheEnvelope() {
        Map<String, Object> ok = clazz.getResultPost(LOGIN,
                "{\"userNameOrEmailAddress\":\"" + AppDriver.TEACHER + "\",\"password\":\"" + AppDriver.TEACHER_PASSWORD + "\"}", null, null);
        // The flag comes back as the string "true", not a Boolean.
        assertEquals("true", ok.get("success"));
        assertFalse(((Map<?, ?>) ok.get("result")).get("accessToken").toString().isEmpty());

        Map<String, Object> wrong = clazz.getResultPost(LOGIN,
                "{\"userNameOrEmailAddress\":\"" + AppDriver.TEACHER + "\",\"password\":\"nope\"}", null, null);
        assertEquals("false", wrong.get("success"));
        String message = (String) ((Map<?, ?>) wrong.get("error")).get("message");
        // A wrong password must give real message text, neither empty nor "error"; "error" is what
        // the missing-token case below gets.
        assertFalse(message.isEmpty() || "error".equals(message));
    }

    @Test
    public void missingTokenIsTheExpiredTokenMessage() {
        Map<String, Object> map = clazz.getResultGet("http://api.edu-app.example/api/services/app/School/GetMySchool", null, null);
        assertEquals("false", map.get("success"));
        // Without a token, the failure carries only "error" as its message.
        assertEquals("error", ((Map<?, ?>) map.get("error")).get("message"));
    }

    @Test
    public void bodyThatIsNotJsonAndNoNetworkAreTold() {
        assertEquals("-10000", clazz.getResultGet("http://api.edu-app.example/pages/privacy.html", null, null).get("key"));
        // An unreachable host gives null rather than a map, so callers must check for null before
        // reading keys.
        assertNull(clazz.getResultGet("http://no-such-host.invalid/api", null, null));
    }

    @Test
    public void apiResultReadsTheFailureMessageOfTheEnvelope() {
        ApiResult result = new ApiResult().fromApiResult(
                "{\"result\":null,\"success\":false,\"error\":{\"code\":0,\"message\":\"密码错误\"},\"__abp\":true}");
        assertFalse(result.isOk());
        assertEquals("密码错误", result.getError());
    }
}
