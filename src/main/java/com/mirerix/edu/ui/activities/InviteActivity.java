/*
 * Runs the invite-code registration form: the user enters a phone number, SMS code, invite code
 * and password, requests a code, then submits. clickBtn routes taps by view id. A tap on tv_time
 * calls senCode, which checks the number, queues sendMess on the shared single-thread executor and
 * starts a 60-second countdown thread. A tap on tv_commit runs checkeVacancy and then registered
 * on the same executor. The volatile stop flag and countdown reference are shared by the UI
 * thread, the countdown thread and the executor task, so a failed SMS request can end the
 * countdown early. Results are posted back with SystemTools.runOnUIThread before any view is
 * touched, and a successful registration opens LoginActivity.
 */
package com.mirerix.edu.ui.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirerix.edu.MyApplication;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.activities.other.WapActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteActivity extends BaseActivity {

    @ViewInject(R.id.iv_back)
    private ImageView iv_back;

    @ViewInject(R.id.et_tel)
    private EditText et_tel;

    @ViewInject(R.id.et_code)
    private EditText et_code;

    @ViewInject(R.id.et_invite_code)
    private EditText et_invite_code;

    @ViewInject(R.id.et_pass)
    private EditText et_pass;

    @ViewInject(R.id.tv_commit)
    private TextView tv_commit;

    @ViewInject(R.id.cb_agree)
    private CheckBox cb_agree;

    @ViewInject(R.id.tv_policy)
    private TextView tv_policy;
    private TextView tv_time;
    /**
     * Set by the UI tick when the count reaches zero and by sendMess on failure; the countdown
     * thread reads it to stop posting ticks, hence volatile.
     */
    private volatile boolean stop;
    /**
     * The thread currently driving the countdown; a newer senCode call replaces it, and the older
     * thread sees the mismatch and leaves its loop.
     */
    private volatile Thread countdown;
    String TAG = "InviteActivity";

    @Override
    protected int getLayoutId() {
        return R.layout.invite_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // tv_time carries no @ViewInject, so it is looked up here directly.
        tv_time = findViewById(R.id.tv_time);

    }

    /**
     * 点击事件处理
     */
    public void clickBtn(View view) {
        if (view.getId() == tv_commit.getId()) {
            if (checkeVacancy()) {
                registered(et_tel.getText().toString(), et_pass.getText().toString(),et_invite_code.getText().toString(), et_code.getText().toString());
            }
        } else if (tv_time.getId() == view.getId()) {
            senCode();

        } else if (tv_policy.getId() == view.getId()) {
            // The policy page is opened on top of this screen, so returning from it keeps the form
            // as it was.
            interceptor.startActivityNotFinishCurrent(this, WapActivity.class, null);


        }else if(view.getId() == iv_back.getId()) { //返回
            finish();
        }
    }

    /**
     * 判断空位
     */
    private boolean checkeVacancy() {
        // Fields are checked in form order and only the first empty one gets an error, so several
        // gaps are reported one submit at a time; the test uses untrimmed text, so a field of
        // spaces counts as filled.
        if (et_tel.getText().toString().isEmpty()) {
            et_tel.setError("请填写");                   //手机号
            return false;
        } else if (et_code.getText().toString().isEmpty()) {
            et_code.setError("请填写");             //验证码
            return false;
        } else if (et_invite_code.getText().toString().isEmpty()) {   //邀请码
            et_invite_code.setError("请填写");
            return false;
        } else if (et_pass.getText().toString().isEmpty()) {         //密码
            et_pass.setError("请填写");
            return false;
        } else if (!cb_agree.isChecked()) {      //同意隐私政策
            SystemTools.Toast(this, "请同意《隐私政策》");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 发送验证码
     */
    private void senCode() {
        // Only the length of the trimmed number is checked, so any 11 characters pass.
        if (et_tel.getText().toString().trim().length() != 11) {
            et_tel.setError("格式不对");
        } else {
            sendMess(et_tel.getText().toString().trim());
            // A one-element array lets the posted runnables decrement a count captured from this
            // method; it starts at 60 and tv_time stays disabled until the count ends.
            final short[] time = {60};
            tv_time.setEnabled(false);
            tv_time.setText(time[0] + "");
            stop = false;
            countdown = new Thread() {
                @Override
                public void run() {
                    super.run();
                    final Thread self = this;
                    try {
                        // Each pass sleeps a second and posts one tick; the loop ends once stop is
                        // set or another senCode call has replaced countdown.
                        while (!stop && countdown == self) {
                            sleep(1000);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Ticks posted by a superseded thread are dropped so two
                                    // countdowns never decrement the same label.
                                    if (countdown != self) {
                                        return;
                                    }

                                    // Trace: the first tick shows 59 and the sixtieth shows 0,
                                    // which sets stop, restores the label and re-enables it; a
                                    // tick already queued when sendMess set stop still decrements,
                                    // but the stop test restores the label at once.
                                    tv_time.setText(--time[0] + "");
                                    if (time[0] <= 0 || stop) {
                                        stop = true;
                                        tv_time.setText("获取验证码");
                                        tv_time.setEnabled(true);
                                    }
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                        // An interrupt during sleep ends the thread without restoring the label.
                        e.printStackTrace();
                    }
                }
            };
            countdown.start();


        }
    }

    /**
     * 获取验证码接口
     */
    public void sendMess(final String tel) {
        MyApplication.singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The phone number goes through JSONObject.quote so quotes or backslashes in it
                // cannot break the hand-built JSON body.
                String params = "{\"phone\": " + JSONObject.quote(tel) + ",\"event\": \"Register\"}";
                String url = "https://api.edu-platform.example/api/services/app/Sms/Send";

                Map<String, Object> resultPost = clazz.getResultPost(url, params, null, InviteActivity.this);
                // A null result is handled like a failed send: stop ends the countdown and tv_time
                // is re-enabled so the user can retry.
                if (resultPost == null) {
                    SystemTools.runOnUIThread(new Runnable() {//提示主线程消息
                        @Override
                        public void run() {
                            stop = true;
                            tv_time.setText("获取验证码");
                            tv_time.setEnabled(true);
                            SystemTools.Toast(InviteActivity.this, "发送失败请重试");
                        }
                    });
                    return;
                }
                // String.valueOf makes the check match both a Boolean true and the string "true"
                // in the response map; on success the countdown keeps running.
                if ("true".equals(String.valueOf(resultPost.get("success")))) {  //发送成功
                    SystemTools.runOnUIThread(new Runnable() {//提示主线程消息
                        @Override
                        public void run() {
                            SystemTools.Toast(InviteActivity.this, "发送成功");
                        }
                    });
                    return;
                } else {
                    final Map map = (Map) resultPost.get("error");

                    SystemTools.runOnUIThread(new Runnable() {//提示主线程消息
                        @Override
                        public void run() {
                            stop = true;
                            tv_time.setText("获取验证码");
                            tv_time.setEnabled(true);
                            SystemTools.Toast(InviteActivity.this, "发送失败请重试");
                        }
                    });


                    return;
                }
            }
        });

    }


    /**
     * 注册
     */
    private void registered(final String phone, final String password, final String inviteCode, final String phoneCode) {
        Log.e(TAG, "phone--" + " " + phone + " " + " inviteCode--" + " " + inviteCode);
        MyApplication.singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                JSONObject jsonObject = new JSONObject();
                try {
                    // These keys are the request fields sent to the invite registration endpoint,
                    // one per form input.
                    jsonObject.put("phone", phone);
                    jsonObject.put("password", password);   //密码
                    jsonObject.put("inviteCode", inviteCode);  //邀请码
                    jsonObject.put("phoneCode", phoneCode);    //验证码
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String params = jsonObject.toString();
                final String url = "https://api.edu-platform.example/api/services/app/Account/RegisterByInvite";
                Map<String, Object> resultPost = clazz.getResultPost(url, params, null, InviteActivity.this);
                if (resultPost == null) {
                    SystemTools.runOnUIThread(new Runnable() {//提示主线程消息
                        @Override
                        public void run() {
                            SystemTools.Toast(InviteActivity.this, "注册失败请重试");
                        }
                    });
                    return;
                }
                // On success, this screen is finished and LoginActivity is started with no extras;
                // otherwise the server's error message is shown through SystemTools.filterNull.
                if ("true".equals(String.valueOf(resultPost.get("success")))) {  //注册成功
                    SystemTools.runOnUIThread(new Runnable() {//提示主线程消息
                        @Override
                        public void run() {
                            interceptor.startActivityAndFinishCurrent(InviteActivity.this, LoginActivity.class, null);  //跳转到登入
                            SystemTools.Toast(InviteActivity.this, "注册成功");
                        }
                    });
                    return;
                } else {
                    final Map errMap = (Map) resultPost.get("error");
                    SystemTools.runOnUIThread(new Runnable() {//提示主线程消息
                        @Override
                        public void run() {
                            SystemTools.Toast(InviteActivity.this, SystemTools.filterNull("" + errMap.get("message")));
                        }
                    });
                    return;
                }
            }
        });
    }


}
