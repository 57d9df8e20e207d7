/*
 * Drives the account screens through Robolectric against the Backend stub. Each test opens an
 * activity with AppDriver, fills its fields, clicks, and follows the intent it starts with
 * AppDriver.nextStarted. SMS codes are read from Backend after the app asks for them, and
 * AccountSteps.newSmsCode waits for a code that differs from the one seen before the click. Tests
 * that change the second seeded student's password or profile put the seed values back in finally
 * blocks with direct server posts, so later tests can still log in with them.
 */
package com.mirerix.edu.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.mirerix.edu.AppDriver;
import com.mirerix.edu.MainNewActivity;
import com.mirerix.edu.R;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.activities.ForgetPwdActivity;
import com.mirerix.edu.ui.activities.InviteActivity;
import com.mirerix.edu.ui.activities.LoginActivity;
import com.mirerix.edu.ui.activities.ResetPwdActivity;
import com.mirerix.edu.ui.activities.other.WapActivity;
import com.mirerix.edu.ui.activities.user.PersonalDataActivity;
import com.mirerix.edu.ui.activities.user.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Backend;

/** SMS login, register by invite, reset password, privacy policy, settings, profile. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * A second seeded student for the tests that change a password or a profile, so the
     * AppDriver.STUDENT account used elsewhere keeps its data; those tests restore this account's
     * values when they end.
     */
    private static final String STUDENT2 = "13800000003";

    @Test
    public void studentLogsInWithPhoneAndSmsCode() {
        LoginActivity login = AppDriver.open(LoginActivity.class);
        // Switches the login screen to SMS-code mode before the phone is typed.
        login.findViewById(R.id.yzm_btn).performClick();
        ((EditText) login.findViewById(R.id.tel_edit)).setText(AppDriver.STUDENT);
        // The last code sent to this phone before the request. newSmsCode waits until Backend
        // holds a different one, so a code left over from an earlier test is never typed.
        String before = Backend.lastSmsCode(AppDriver.STUDENT);
        login.findViewById(R.id.vcode_btn).performClick();
        String code = AccountSteps.newSmsCode(AppDriver.STUDENT, before);
        // The send button's label changes to the resend text once the request has gone out and the
        // countdown has started.
        assertTrue(AppDriver.waitFor(() -> ((TextView) login.findViewById(R.id.vcode_btn)).getText().toString().startsWith("重新发送")));
        ((EditText) login.findViewById(R.id.vcode_edit)).setText(code);
        // With both the phone and the code filled in, the login button must be enabled.
        assertTrue(login.findViewById(R.id.login_btn).isEnabled());
        login.findViewById(R.id.login_btn).performClick();

        // The login screen's started intent is the main screen; isTeacher false marks this as a
        // student login.
        Intent main = AppDriver.nextStarted();
        assertEquals(MainNewActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.getExtras().getBoolean("isTeacher"));
        assertTrue(SystemTools.readDataFile(AppDriver.app(), "cache_of_users").contains("accessToken"));
    }

    @Test
    public void newStudentRegistersWithInviteCodeAndLogsIn() {
        // A phone that is not among the seeded accounts, so registration creates a new user.
        String phone = "13900000221";
        LoginActivity login = AppDriver.open(LoginActivity.class);
        login.findViewById(R.id.register).performClick();
        // Opens the invite screen with the intent the register link started, so any extras it
        // carries reach the activity.
        InviteActivity invite = AppDriver.open(InviteActivity.class, AppDriver.nextStarted());
        ((EditText) invite.findViewById(R.id.et_tel)).setText(phone);
        // tv_time requests the SMS code. A fresh phone has no earlier code, so newSmsCode gets
        // null as the code seen before.
        invite.findViewById(R.id.tv_time).performClick();
        ((EditText) invite.findViewById(R.id.et_code)).setText(AccountSteps.newSmsCode(phone, null));
        ((EditText) invite.findViewById(R.id.et_invite_code)).setText("SUN001");
        ((EditText) invite.findViewById(R.id.et_pass)).setText("secret221");
        ((CheckBox) invite.findViewById(R.id.cb_agree)).setChecked(true);
        invite.findViewById(R.id.tv_commit).performClick();

        // A successful registration returns to the login screen with the success toast, and the
        // new password must then log in.
        Intent next = AppDriver.nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        Intent main = AppDriver.login(phone, "secret221");
        assertEquals(MainNewActivity.class.getName(), main.getComponent().getClassName());
        assertFalse(main.getExtras().getBoolean("isTeacher"));
    }

    @Test
    public void forgottenPasswordIsResetBySmsAndTheNewOneLogsIn() throws Exception {
        LoginActivity login = AppDriver.open(LoginActivity.class);
        login.findViewById(R.id.forpwd_btn).performClick();
        ForgetPwdActivity forget = AppDriver.open(ForgetPwdActivity.class, AppDriver.nextStarted());
        ((EditText) forget.findViewById(R.id.tel_edit)).setText(STUDENT2);
        String before = Backend.lastSmsCode(STUDENT2);
        forget.findViewById(R.id.vcode_btn).performClick();
        ((EditText) forget.findViewById(R.id.vcode_edit)).setText(AccountSteps.newSmsCode(STUDENT2, before));
        forget.findViewById(R.id.login_btn).performClick();
        // Verifying the code starts the reset screen with the phone as an extra; the reset screen
        // sends the new password for that phone.
        Intent resetIntent = AppDriver.nextStarted();
        assertEquals(STUDENT2, resetIntent.getStringExtra("phone"));

        ResetPwdActivity reset = AppDriver.open(ResetPwdActivity.class, resetIntent);
        ((EditText) reset.findViewById(R.id.pwd_edit1)).setText("newpass456");
        ((EditText) reset.findViewById(R.id.pwd_edit2)).setText("newpass456");
        reset.findViewById(R.id.login_btn).performClick();
        Intent next = AppDriver.nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("修改成功,请重新登录", ShadowToast.getTextOfLatestToast());
        // The finally block puts the seed password back even when the login assertion fails, so
        // other tests that log in as STUDENT2 are not affected.
        try {
            Intent main = AppDriver.login(STUDENT2, "newpass456");
            assertEquals(MainNewActivity.class.getName(), main.getComponent().getClassName());
        } finally {
            // put the seed password back for the other tests
            String code = Backend.lastSmsCode(STUDENT2);
            // Requests a fresh code straight from the server. The code read just before lets
            // newSmsCode pick out the one this post caused.
            AccountSteps.post("Sms/Send", "{\"phone\":\"" + STUDENT2 + "\",\"event\":\"Login\"}", null);
            // Resets the password to the seed value with that code, without going through the
            // app's screens.
            AccountSteps.post("Account/ResetPasswordByPhone", "{\"phone\":\"" + STUDENT2 + "\",\"newPassword\":\"student123\",\"phoneCode\":\""
                    + AccountSteps.newSmsCode(STUDENT2, code) + "\"}", null);
        }
    }

    @Test
    public void privacyPolicyOpensFromLoginWithTheServersPage() {
        LoginActivity login = AppDriver.open(LoginActivity.class);
        login.findViewById(R.id.ysxy_btn).performClick();
        WapActivity wap = AppDriver.open(WapActivity.class, AppDriver.nextStarted());
        // loadedUrl stays null until the WebView has been told to load something, so the test
        // waits for the page request before comparing the URL.
        assertTrue(AppDriver.waitFor(() -> AccountSteps.loadedUrl(wap.getWindow().getDecorView()) != null));
        assertEquals("http://api.school-app.example/pages/privacy.html", AccountSteps.loadedUrl(wap.getWindow().getDecorView()));
        // texts wraps each shown text in brackets, so this checks that the screen shows the policy
        // title as a whole text.
        assertTrue(AppDriver.texts(wap).contains("[隐私政策]"));
    }

    @Test
    public void settingsClearTheCacheAndLogOut() throws Exception {
        AppDriver.login(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD);
        // A 4096-byte file in the cache directory makes sure the shown cache size is above zero
        // before clearing.
        File cached = new File(AppDriver.app().getCacheDir(), "img.cache");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        SettingActivity settings = AppDriver.open(SettingActivity.class);
        TextView size = settings.findViewById(R.id.hc_num);
        assertNotEquals("0K", size.getText().toString());
        settings.findViewById(R.id.clear_btn).performClick();
        // Clearing must reset the size label and also delete the file from the cache directory.
        assertEquals("0K", size.getText().toString());
        assertFalse(cached.exists());
        ((CompoundButton) settings.findViewById(R.id.s_v2)).setChecked(true);
        SettingActivity reopened = AppDriver.open(SettingActivity.class);
        assertTrue(((CompoundButton) reopened.findViewById(R.id.s_v2)).isChecked());
        assertFalse(((CompoundButton) reopened.findViewById(R.id.s_v1)).isChecked());

        // Logging out goes through a confirm dialog. Its positive button empties the cached user
        // record to an empty JSON object and starts the login screen with CLEAR_TASK, so no
        // earlier screen stays in the task.
        settings.findViewById(R.id.tcdl).performClick();
        AccountSteps.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent next = AppDriver.nextStarted();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("{}", SystemTools.readDataFile(AppDriver.app(), "cache_of_users"));
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void studentEditsProfileAndSeesItWhenReopened() throws Exception {
        // STUDENT2 again, because this test changes the profile and then restores it in the
        // finally block.
        AppDriver.login(STUDENT2, AppDriver.STUDENT_PASSWORD);
        PersonalDataActivity profile = AppDriver.open(PersonalDataActivity.class);
        EditText surname = profile.findViewById(R.id.zs_name);
        // The profile arrives from the server after the screen opens, so the test waits for the
        // seeded surname before typing over it.
        assertTrue(AppDriver.waitFor(() -> "韩梅梅".equals(surname.getText().toString())));
        surname.setText("韩小梅");
        ((EditText) profile.findViewById(R.id.yw_name)).setText("Lucy");
        ((EditText) profile.findViewById(R.id.user)).setText("hanmeimei");
        profile.findViewById(R.id.boy_btn).performClick();
        profile.findViewById(R.id.sel_brith).performClick();
        // The birthday picker is found as the first NumberPicker in the latest dialog. Its parent
        // holds the year, month and day wheels in that order, as the expected 2015-03-09 shows.
        ViewGroup wheels = (ViewGroup) ((NumberPicker) findPicker(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView())).getParent();
        ((NumberPicker) wheels.getChildAt(0)).setValue(2015);
        ((NumberPicker) wheels.getChildAt(1)).setValue(3);
        ((NumberPicker) wheels.getChildAt(2)).setValue(9);
        AccountSteps.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Month 3 and day 9 are shown zero-padded.
        assertEquals("2015-03-09", ((TextView) profile.findViewById(R.id.brith)).getText().toString());
        profile.findViewById(R.id.save_btn).performClick();
        try {
            // Saving happens in the background, so the test waits for the screen to finish, then
            // checks the success toast and result code 10.
            assertTrue(AppDriver.waitFor(profile::isFinishing));
            assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
            assertEquals(10, shadowOf(profile).getResultCode());

            // A new profile screen loads again from the server, so seeing the new values there
            // shows they were stored. A login afterwards checks that the account still works.
            PersonalDataActivity again = AppDriver.open(PersonalDataActivity.class);
            assertTrue(AppDriver.waitFor(() -> "韩小梅".equals(((EditText) again.findViewById(R.id.zs_name)).getText().toString())));
            assertEquals("Lucy", ((EditText) again.findViewById(R.id.yw_name)).getText().toString());
            assertEquals("2015-03-09", ((TextView) again.findViewById(R.id.brith)).getText().toString());
            assertEquals("hanmeimei", ((EditText) again.findViewById(R.id.user)).getText().toString());
            assertEquals(MainNewActivity.class.getName(), AppDriver.login(STUDENT2, AppDriver.STUDENT_PASSWORD).getComponent().getClassName());
        } finally {
            // Restores the seed profile directly, using the token from the cached login, even when
            // an assertion above failed.
            AccountSteps.post("Profile/UpdateUserInfo", "{\"userName\":\"" + STUDENT2 + "\",\"surname\":\"韩梅梅\",\"englishName\":\"Lily\",\"sex\":\"Femail\",\"birthday\":\"2015-03-01\"}", AccountSteps.token());
        }
    }

    /**
     * Depth-first search that returns the first NumberPicker under root in child order, or null
     * when there is none.
     */
    private static View findPicker(View root) {
        if (root instanceof NumberPicker) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findPicker(((ViewGroup) root).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
