/*
 * Covers refusals around the account screens. Some are checked by the screen itself, which must
 * show exactly one toast and send nothing. Others come from the Backend stub, whose message must
 * appear as a toast while no next activity starts. Each test opens one screen with AppDriver,
 * fills it, taps submit, and then inspects ShadowToast and the shadow application's started
 * activities.
 */
package com.mirerix.edu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.mirerix.edu.AppDriver;
import com.mirerix.edu.R;
import com.mirerix.edu.ui.activities.InviteActivity;
import com.mirerix.edu.ui.activities.LoginActivity;
import com.mirerix.edu.ui.activities.ResetPwdActivity;
import com.mirerix.edu.ui.activities.user.PersonalDataActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;

/** Error paths the account jobs rest on: the server's refusals are shown, incomplete forms send nothing. */
@RunWith(RobolectricTestRunner.class)
public class AccountRulesTest {

    @Test
    public void wrongSmsCodeShowsTheServersMessageAndStaysOnLogin() {
        LoginActivity login = AppDriver.open(LoginActivity.class);
        login.findViewById(R.id.yzm_btn).performClick();
        ((EditText) login.findViewById(R.id.tel_edit)).setText(AppDriver.STUDENT);
        String before = Backend.lastSmsCode(AppDriver.STUDENT);
        login.findViewById(R.id.vcode_btn).performClick();
        String code = AccountSteps.newSmsCode(AppDriver.STUDENT, before);
        ((EditText) login.findViewById(R.id.vcode_edit)).setText(code.equals("123456") ? "654321" : "123456");
        login.findViewById(R.id.login_btn).performClick();
        // The server's refusal comes back asynchronously, so the test waits until its message is
        // the latest toast.
        assertTrue(AppDriver.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        // No main screen or any other activity was started.
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
    }

    @Test
    public void registeringWithoutAcceptingThePolicyIsRefusedBeforeSending() {
        InviteActivity invite = AppDriver.open(InviteActivity.class);
        ((EditText) invite.findViewById(R.id.et_tel)).setText("13900000222");
        ((EditText) invite.findViewById(R.id.et_code)).setText("123456");
        ((EditText) invite.findViewById(R.id.et_invite_code)).setText("SUN001");
        ((EditText) invite.findViewById(R.id.et_pass)).setText("secret222");
        // The policy checkbox is left unchecked, and no SMS code was requested.
        invite.findViewById(R.id.tv_commit).performClick();
        assertEquals("请同意《隐私政策》", ShadowToast.getTextOfLatestToast());
        // The refusal is the only toast in this test, so no server reply produced a second one.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void unknownInviteCodeShowsTheServersMessage() {
        String phone = "13900000223";
        InviteActivity invite = AppDriver.open(InviteActivity.class);
        ((EditText) invite.findViewById(R.id.et_tel)).setText(phone);
        // A real code is requested, so the invite code is the only wrong input.
        invite.findViewById(R.id.tv_time).performClick();
        ((EditText) invite.findViewById(R.id.et_code)).setText(AccountSteps.newSmsCode(phone, null));
        ((EditText) invite.findViewById(R.id.et_invite_code)).setText("NOPE99");
        ((EditText) invite.findViewById(R.id.et_pass)).setText("secret223");
        ((CheckBox) invite.findViewById(R.id.cb_agree)).setChecked(true);
        invite.findViewById(R.id.tv_commit).performClick();
        assertTrue(AppDriver.waitFor(() -> "邀请码无效".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());
    }

    @Test
    public void differentNewPasswordsAreRefusedBeforeSending() {
        // Opens the reset screen with the phone and code extras that the forgot-password screen
        // would pass.
        Intent intent = new Intent(AppDriver.app(), ResetPwdActivity.class);
        intent.putExtra("phone", AppDriver.STUDENT);
        intent.putExtra("code", "123456");
        ResetPwdActivity reset = AppDriver.open(ResetPwdActivity.class, intent);
        ((EditText) reset.findViewById(R.id.pwd_edit1)).setText("newpass1");
        ((EditText) reset.findViewById(R.id.pwd_edit2)).setText("newpass2");
        reset.findViewById(R.id.login_btn).performClick();
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        // The mismatch is caught on the screen: one toast and no server reply.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void profileWithoutRealNameIsNotSaved() {
        // The first student's profile is only read and never saved here, so nothing needs
        // restoring.
        AppDriver.login(AppDriver.STUDENT, AppDriver.STUDENT_PASSWORD);
        PersonalDataActivity profile = AppDriver.open(PersonalDataActivity.class);
        EditText surname = profile.findViewById(R.id.zs_name);
        // Waits until the loaded surname has arrived, so clearing it is not undone by the load.
        assertTrue(AppDriver.waitFor(() -> "李雷".equals(surname.getText().toString())));
        surname.setText("");
        profile.findViewById(R.id.save_btn).performClick();
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        // The screen stays open after the refusal.
        assertTrue(!profile.isFinishing());
    }
}
