/*
 * Runs the login screen, where the user signs in with a phone number plus either a password or an
 * SMS code, chosen by two tabs. Each network call (sending the code, authenticating, fetching the
 * user's school) runs on a new background thread. Each call reports back by posting numbered
 * messages to one Handler, which makes all view changes on the main thread. A successful login
 * takes two steps in order: the authenticate result is kept in userMap, then its accessToken is
 * used to fetch the school, and only after that is the merged map cached and the main screen
 * opened. The resend button's 60-second countdown is driven by a Timer whose ticks also go through
 * the Handler, and the timer is cancelled on destroy.
 */
package com.mirerix.edu.ui.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.API.json.JsonTool;
import com.mirerix.edu.MainNewActivity;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.activities.other.WapActivity;
import com.mirerix.edu.ui.component.dialog.SystemDialog;

import org.json.JSONObject;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LoginActivity extends BaseActivity {

    @ViewInject(R.id.tel_edit)
    private EditText tel_edit;

    @ViewInject(R.id.pwd_edit)
    private EditText pwd_edit;

    @ViewInject(R.id.vcode_edit)
    private EditText vcode_edit;

    @ViewInject(R.id.login_btn)
    private LinearLayout login_btn;

    @ViewInject(R.id.mm_btn)
    private TextView mm_btn;

    @ViewInject(R.id.yzm_btn)
    private TextView yzm_btn;

    /**
     * The send-code button, which also serves as the countdown label.
     */
    @ViewInject(R.id.vcode_btn)
    private TextView vcode_text;

    @ViewInject(R.id.login_text)
    private TextView login_text;

    @ViewInject(R.id.yzm_view)
    private LinearLayout yzm_view;

    /**
     * Loading dialog shown while logging in. It is dismissed only by message -1 or 11, so it stays
     * up across both the authenticate and the school requests.
     */
    private AlertDialog dlg = null;
    /**
     * "1" means password mode and "2" means SMS-code mode. It is set by the tabs in clickBtn and
     * read both by the login button check and by login() on the worker thread to pick the
     * endpoint.
     */
    private String loginState = "1";
    /**
     * Non-null only while the resend countdown runs; the -1 handler uses this to tell a failed
     * code request apart from an active countdown.
     */
    private Timer timer = null;
    /**
     * Seconds left before the code can be resent; reset to 60 when the countdown ends.
     */
    private int recLen = 60;

    /**
     * Filled from the intent extras and saved into the cached user data after a successful login.
     */
    private String adverUrl = "";
    private String targetUrl = "";
    /**
     * Authenticate result, kept from message 1 until message 11, which adds the school and URL
     * entries before it is written to the cache.
     */
    private Map<String, Object> userMap = null;

    /**
     * Created on the main thread with the default looper, so every handleMessage runs there and
     * worker threads never touch views directly. Codes: -1 error, 0 countdown tick, 1
     * authenticated, 10 code sent, 11 school loaded.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Shows the error text carried in msg.obj, whichever request failed.
                case -1:
                    if (dlg != null) dlg.dismiss();
                    SystemTools.Toast(LoginActivity.this, "" + msg.obj);
                    // A failed code request leaves the button disabled without a countdown.
                    if (timer == null && !vcode_text.isEnabled()) {
                        vcode_text.setText("重新获取");
                        vcode_text.setEnabled(true);
                        vcode_text.setTextColor(getResources().getColor(R.color.color_mic));
                    }
                    break;
                // Timer tick. Example: message 10 shows 60s and the first tick fires at once,
                // giving 59. Ticks at 0 to 59 s bring recLen to 0, and the tick at 60 s stops the
                // timer, re-enables the button and resets recLen to 60.
                case 0:
                    if (recLen == 0) {
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }
                        vcode_text.setText("重新获取");
                        vcode_text.setEnabled(true);
                        vcode_text.setTextColor(getResources().getColor(R.color.color_mic));
                        recLen = 60;
                    } else {
                        recLen--;
                        vcode_text.setText("重新发送（" + recLen + "s）");
                    }
                    break;
                // Login accepted: keep the result, then fetch the school with its accessToken off
                // the main thread. The loading dialog stays open until that finishes.
                case 1:
                    Map<String, Object> map = (Map<String, Object>) msg.obj;
                    userMap = map;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            getSchool("" + userMap.get("accessToken"));
                        }
                    }).start();
                    break;
                // Code sent: disable the button, start a one-second tick with no delay, and only
                // now attach the code-length watcher that can enable the login button in SMS mode.
                case 10:
                    vcode_text.setEnabled(false);
                    vcode_text.setTextColor(getResources().getColor(R.color.textunpublicity));
                    vcode_text.setText("重新发送（" + recLen + "s）");
                    timer = new Timer();
                    timer.schedule(new RequestTimerTask(), 0, 1000);
                    verCodeWatcher();
                    break;
                // School lookup finished: merge the school title and the ad and target URLs into
                // the user data, then save it as JSON in the private cache_of_users file before
                // opening the main screen. When the result is null or empty, the map is saved
                // without these extra entries.
                case 11:
                    if (dlg != null) dlg.dismiss();
                    Map<String, Object> schoolMap = (Map<String, Object>) msg.obj;
                    if (schoolMap != null && !schoolMap.isEmpty()) {
                        Map<String, Object> schoolMap2 = (Map<String, Object>) schoolMap.get("school");
                        String schoolName = "" + schoolMap2.get("title");
                        schoolName = SystemTools.filterNull(schoolName);
                        userMap.put("schoolName", schoolName);
                        userMap.put("adverUrl", adverUrl);
                        userMap.put("targetUrl", targetUrl);
                    }
                    SystemTools.writeDataFile(LoginActivity.this, "cache_of_users", JsonTool.toString(userMap), Context.MODE_PRIVATE);
                    SystemTools.Toast(LoginActivity.this, "登录成功");
                    initCacheDatas();
                    SystemTools.filterNull("" + userMap.get("schoolPosition"));
                    Bundle bundle = new Bundle();
                    // isTeacher is true only when the inherited schoolPosition equals "Teacher"
                    // exactly.
                    bundle.putBoolean("isTeacher", "Teacher".equals(schoolPosition));
                    interceptor.startActivityAndFinishCurrent(LoginActivity.this, MainNewActivity.class, bundle);
                    break;
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When there are no extras, both URLs stay empty strings; when the bundle lacks a key,
        // getString yields null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            adverUrl = bundle.getString("adverUrl");
            targetUrl = bundle.getString("targetUrl");
        }

        showCursor();
        // Already logged in: go straight to the main screen
        if (!"".equals(userId)) {
            Bundle bundle1 = new Bundle();
            bundle1.putBoolean("isTeacher", "Teacher".equals(schoolPosition));
            interceptor.startActivityAndFinishCurrent(LoginActivity.this, MainNewActivity.class, bundle1);
        }
        SystemTools.setTextBold(mm_btn, true);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.login;
    }

    /**
     * One click handler for every button on the screen, dispatched by view id. Switching tabs
     * flips loginState and swaps the password field with the code row. It also sets the login
     * button: enabled in password mode, and disabled in code mode until the watcher sees a long
     * enough code.
     */
    public void clickBtn(View view) {
        switch (view.getId()) {
            case R.id.mm_btn:
                SystemTools.setTextBold(mm_btn, true);
                SystemTools.setTextBold(yzm_btn, false);
                yzm_btn.setTextColor(0xff666666);
                mm_btn.setTextColor(0xff6699f8);
                loginState = "1";
                pwd_edit.setVisibility(View.VISIBLE);
                yzm_view.setVisibility(View.GONE);
                login_btn.setBackground(getBaseContext().getResources().getDrawable(R.drawable.btn_corner_login));
                login_btn.setEnabled(true);
                login_text.setTextColor(getResources().getColor(R.color.white));
                break;
            case R.id.yzm_btn:
                SystemTools.setTextBold(mm_btn, false);
                SystemTools.setTextBold(yzm_btn, true);
                mm_btn.setTextColor(0xff666666);
                yzm_btn.setTextColor(0xff6699f8);
                loginState = "2";
                pwd_edit.setVisibility(View.GONE);
                yzm_view.setVisibility(View.VISIBLE);
                login_btn.setBackground(getBaseContext().getResources().getDrawable(R.drawable.btn_login_view));
                login_btn.setEnabled(false);
                login_text.setTextColor(getResources().getColor(R.color.textunpublicity));
                break;
            case R.id.forpwd_btn:
                interceptor.startActivityNotFinishCurrent(LoginActivity.this, ForgetPwdActivity.class, null);
                break;
            case R.id.register:
                interceptor.startActivityNotFinishCurrent(LoginActivity.this, InviteActivity.class, null);
                break;
            case R.id.ysxy_btn:
                interceptor.startActivityNotFinishCurrent(LoginActivity.this, WapActivity.class, null);
                break;
            // Requires a phone number and shows the field hint as the message when it is empty. It
            // then disables itself with a sending label before the request, so it cannot be
            // pressed twice.
            case R.id.vcode_btn:
                final String tel = SystemTools.filterNull("" + tel_edit.getText());
                if ("".equals(tel)) {
                    SystemTools.Toast(LoginActivity.this, SystemTools.filterNull("" + tel_edit.getHint()));
                    return;
                }
                vcode_text.setEnabled(false);
                vcode_text.setTextColor(getResources().getColor(R.color.textunpublicity));
                vcode_text.setText("正在发送...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        verCode(tel);
                    }
                }).start();
                break;
            // Checks only the fields the current mode needs: the phone, plus either the password
            // or the code. A missing value is reported by showing that field's hint.
            case R.id.login_btn:
                final String userName = SystemTools.filterNull("" + tel_edit.getText());
                final String userPwd = SystemTools.filterNull("" + pwd_edit.getText());
                final String code = SystemTools.filterNull("" + vcode_edit.getText());
                if ("".equals(userName)) {
                    SystemTools.Toast(LoginActivity.this, SystemTools.filterNull("" + tel_edit.getHint()));
                    return;
                }
                if ("1".equals(loginState)) {
                    if ("".equals(userPwd)) {
                        SystemTools.Toast(LoginActivity.this, SystemTools.filterNull("" + pwd_edit.getHint()));
                        return;
                    }
                } else {
                    if ("".equals(code)) {
                        SystemTools.Toast(LoginActivity.this, SystemTools.filterNull("" + vcode_edit.getHint()));
                        return;
                    }
                }
                // The dialog must exist before the thread starts, since message -1 or 11 dismisses
                // it.
                dlg = SystemDialog.initDownloadProcessBar(LoginActivity.this, "正在登录...");
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        login(userName, userPwd, code);
                    }
                }).start();
                break;
        }
    }

    /**
     * Enables the login button once the code has more than three characters, for example 4 or
     * more. Below that, the button is greyed out and disabled again.
     */
    private void verCodeWatcher() {
        vcode_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() > 3) {
                    login_btn.setBackground(getBaseContext().getResources().getDrawable(R.drawable.btn_corner_login));
                    login_btn.setEnabled(true);
                    login_text.setTextColor(getResources().getColor(R.color.white));
                } else {
                    login_btn.setBackground(getBaseContext().getResources().getDrawable(R.drawable.btn_login_view));
                    login_btn.setEnabled(false);
                    login_text.setTextColor(getResources().getColor(R.color.textunpublicity));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Runs on the Timer's own thread, so it only posts message 0 and leaves the view change to the
     * handler.
     */
    class RequestTimerTask extends TimerTask {
        public void run() {
            handler.sendEmptyMessage(0);
        }
    };

    /**
     * Runs on a worker thread. JSONObject.quote escapes the phone and wraps it in double quotes,
     * so characters in the number cannot break the JSON body.
     */
    public void verCode(String phone) {
        String body = "{\"phone\": " + JSONObject.quote(phone) + ",\"event\": \"Login\"}";
        Map<String, Object> map = clazz.getResultPost("https://api.edu-app.example/api/services/app/Sms/Send", body, null, LoginActivity.this);
        // A null map is treated as a network failure.
        if (map == null) {
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "网络异常,请重新连接.";
            handler.sendMessage(msg);
            return;
        }

        // String.valueOf accepts either a Boolean true or the string "true". A missing flag
        // becomes "null" and takes the error branch, which reads error.message.
        if ("true".equals(String.valueOf(map.get("success")))) {
            handler.sendEmptyMessage(10);
        } else {
            Map<String, Object> error = (Map<String, Object>) map.get("error");
            Message msg = new Message();
            msg.what = -1;
            msg.obj = SystemTools.filterNull("" + error.get("message"));
            handler.sendMessage(msg);
        }
    }

    /**
     * Runs on a worker thread. loginState picks between the password endpoint (user name,
     * password, rememberClient) and the phone-code endpoint (phone, code). It posts message 1 with
     * the result map on success, otherwise -1 with an error text.
     */
    public void login(String tel, String pwd, String vcode) {
        String url = "";
        String body = "";
        if ("1".equals(loginState)) {
            body = "{'userNameOrEmailAddress': " + JSONObject.quote(tel) + ",  'password': " + JSONObject.quote(pwd) + ", 'rememberClient': true}";
            url = "https://api.edu-app.example/api/TokenAuth/Authenticate";
        } else {
            body = "{'phone': " + JSONObject.quote(tel) + ",  'code': " + JSONObject.quote(vcode) + "}";
            url = "https://api.edu-app.example/api/TokenAuth/AuthenticateByPhoneCode";
        }
        Map<String, Object> map = clazz.getResultPost(url, body, null, LoginActivity.this);
        if (map == null) {
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "网络异常,请重新连接.";
            handler.sendMessage(msg);
            return;
        }
        if ("true".equals(String.valueOf(map.get("success")))) {
            // A result that is not a Map makes the cast throw, which is reported as a
            // data-processing error.
            try {
                Map<String, Object> result = (Map<String, Object>) map.get("result");
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            } catch (Exception e) {
                Message msg = new Message();
                msg.what = -1;
                msg.obj = "数据处理异常.";
                handler.sendMessage(msg);
            }
        } else {
            Map<String, Object> error = (Map<String, Object>) map.get("error");
            Message msg = new Message();
            msg.what = -1;
            msg.obj = SystemTools.filterNull("" + error.get("message"));
            handler.sendMessage(msg);
        }
    }

    /**
     * Runs on a worker thread with the access token from the authenticate result, and posts 11
     * with the result map or -1 with the error message.
     */
    public void getSchool(String token) {
        String url = "https://api.edu-app.example/api/services/app/School/GetMySchool";
        Map<String, Object> map = clazz.getResultGet(url, token, LoginActivity.this);
        if (map == null) {
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "网络异常,请重新连接.";
            handler.sendMessage(msg);
            return;
        }

        if ("true".equals(String.valueOf(map.get("success")))) {
            try {
                Map<String, Object> result = (Map<String, Object>) map.get("result");
                Message msg = new Message();
                msg.obj = result;
                msg.what = 11;
                handler.sendMessage(msg);
            } catch (Exception e) {

            }
        } else {
            Map<String, Object> error = (Map<String, Object>) map.get("error");
            Message msg = new Message();
            msg.obj = SystemTools.filterNull("" + error.get("message"));
            msg.what = -1;
            handler.sendMessage(msg);
        }
    }

    /**
     * Shows the caret in a field once it is touched. Returning false leaves the touch to the
     * normal EditText handling, such as focus.
     */
    private void showCursor(){
        tel_edit.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    tel_edit.setCursorVisible(true);
                }
                return false;
            }
        });

        pwd_edit.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    pwd_edit.setCursorVisible(true);
                }
                return false;
            }
        });

        vcode_edit.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    vcode_edit.setCursorVisible(true);
                }
                return false;
            }
        });
    }

    /**
     * Cancelling the timer stops further ticks from posting to the handler after the screen is
     * gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
