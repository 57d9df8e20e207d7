package com.mirerix.edu.consts;

import android.os.Environment;
import android.view.View;

import com.mirerix.edu.base.ContextInterceptor;
import com.mirerix.edu.base.ContextManager;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide constants and shared state.
 */
public class SystemConsts {

    /** WeChat open-platform app id. */
    public static final String WX_APPID = "YOUR_WX_APP_ID";

    /** iFlytek app id, passed to SpeechUtility as "appid=" + APPID. */
    public static final String APPID = "YOUR_APP_ID";

    /** Name of the SharedPreferences file the recorder writes "audio_path" and "elpased" into. */
    public static String MEDIA_NAME = "";

    /** External storage root; callers append "/intell/apk/", "/recorder" and the like. */
    public static String SDCARK_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static ContextManager manager = ContextManager.getInstance();

    public static ContextInterceptor interceptor = ContextInterceptor.getInstance();

    public static List<View> viewList = new ArrayList<View>();
}
