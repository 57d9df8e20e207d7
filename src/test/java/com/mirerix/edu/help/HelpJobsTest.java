/*
 * Drives the help features through the real screens: a student's customer service chat, the FAQ
 * list and one answer, the about page for a teacher, and sharing the app, which ends at the WeChat
 * SDK. Each screen test starts from the main screen reached with an account's phone and password
 * and, where one is given, the name of a tab. The two WeChat answer tests skip the app's screens.
 * They build the intent WeChat would send back after a share, using the SDK's own send call, then
 * check the toast and that the entry activity finishes.
 */
package com.mirerix.edu.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mirerix.edu.AppDriver;
import com.mirerix.edu.MainNewActivity;
import com.mirerix.edu.R;
import com.mirerix.edu.account.AccountSteps;
import com.mirerix.edu.ui.activities.other.WebViewInfoActivity;
import com.mirerix.edu.ui.activities.user.ComProblemActivity;
import com.mirerix.edu.ui.activities.user.ComProblemInfoActivity;
import com.mirerix.edu.ui.activities.user.CustomerServiceActivity;
import com.mirerix.edu.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Customer service chat, FAQ, about us, sharing to WeChat. */
@RunWith(RobolectricTestRunner.class)
public class HelpJobsTest {

    @Test
    public void feedbackMessageIsSentAndShownInTheThread() {
        MainNewActivity main = AccountSteps.mainOnTab(AppDriver.STUDENT, AppDriver.STUDENT_PASSWORD, "我的");
        AccountSteps.clickText(main, "联系客服");
        // The click on the chat entry only records the start; the chat screen is opened here from
        // that recorded intent.
        CustomerServiceActivity chat = AppDriver.open(CustomerServiceActivity.class, AppDriver.nextStarted());
        ((EditText) chat.findViewById(R.id.edit_text)).setText("作业提交不了怎么办？");
        chat.findViewById(R.id.fs_btn).performClick();
        // The message must reach the thread view before the input box is checked, since the box is
        // cleared as part of sending.
        assertTrue(AppDriver.waitForText(chat.findViewById(R.id.show), "作业提交不了怎么办？"));
        assertEquals("", ((EditText) chat.findViewById(R.id.edit_text)).getText().toString());
        // After a pull for older messages (there are none), the next message still shows, once, after the first.
        pullDown(chat.findViewById(R.id.swipeLayout));
        ((EditText) chat.findViewById(R.id.edit_text)).setText("谢谢，已经好了。");
        chat.findViewById(R.id.fs_btn).performClick();
        // Waits for the second message to show in the thread after the pull for older messages.
        assertTrue(AppDriver.waitForText(chat.findViewById(R.id.show), "谢谢，已经好了。"));
        // The expected string lists each text once, in brackets, in the order sent, so a
        // duplicated or reordered row after the pull fails here.
        assertEquals("[作业提交不了怎么办？] [谢谢，已经好了。] ", AppDriver.texts(chat.findViewById(R.id.show)));
    }

    /** The list is pulled down: the layout tells its refresh listener, as a finger's pull does. */
    private static void pullDown(SwipeRefreshLayout view) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(view, "mListener")).onRefresh();
        // Lets the refresh work posted to the main looper run before the test sends its next
        // message.
        AppDriver.idle();
    }

    @Test
    public void faqListOpensTheChosenAnswer() {
        MainNewActivity main = AccountSteps.mainOnTab(AppDriver.STUDENT, AppDriver.STUDENT_PASSWORD, "我的");
        AccountSteps.clickText(main, "常见问题");
        ComProblemActivity faq = AppDriver.open(ComProblemActivity.class, AppDriver.nextStarted());
        // The FAQ list loads from the server, so the question is waited for before it is clicked.
        assertTrue(AppDriver.waitForText(faq.getWindow().getDecorView(), "忘记密码怎么办？"));
        AccountSteps.clickText(faq, "忘记密码怎么办？");
        Intent next = AppDriver.nextStarted();
        // The chosen row hands its answer text to the next screen in the content extra.
        assertTrue(next.getStringExtra("content").contains("忘记密码"));
        ComProblemInfoActivity answer = AppDriver.open(ComProblemInfoActivity.class, next);
        assertEquals("忘记密码怎么办？", ((TextView) answer.findViewById(R.id.title_text)).getText().toString());
        // The answer is rendered into the WebView with loadDataWithBaseURL, so the shadow's last
        // such call holds the answer's body.
        assertTrue(shadowOf((WebView) answer.findViewById(R.id.content_text)).getLastLoadDataWithBaseURL().data.contains("用手机验证码重设密码"));
    }

    @Test
    public void aboutUsOpensTheServersAboutPage() {
        MainNewActivity main = AccountSteps.mainOnTab(AppDriver.TEACHER, AppDriver.TEACHER_PASSWORD, "我的");
        AccountSteps.clickText(main, "关于我们");
        Intent next = AppDriver.nextStarted();
        // The page title travels in the name extra and is shown as the screen's heading below.
        assertEquals("关于我们", next.getStringExtra("name"));
        WebViewInfoActivity page = AppDriver.open(WebViewInfoActivity.class, next);
        assertTrue(AppDriver.texts(page).contains("[关于我们]"));
        assertEquals("http://api.school-app.example/pages/about.html", AccountSteps.loadedUrl(page.getWindow().getDecorView()));
    }

    @Test
    public void sharingTheAppReachesWeChatWhichIsNotInstalled() {
        // A null tab leaves the main screen as it opens, and the share entry is looked for there.
        MainNewActivity main = AccountSteps.mainOnTab(AppDriver.STUDENT, AppDriver.STUDENT_PASSWORD, null);
        assertTrue(AppDriver.waitForText(main.getWindow().getDecorView(), "分享APP"));
        AccountSteps.clickText(main, "分享APP");
        // the home page's own loading dialogs may open after it, so pick the share dialog by its title
        AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().stream()
                .filter(d -> d instanceof AlertDialog && "分享到".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle())))
                .findFirst().orElse(null);
        // Picks the first share target; if no dialog with that title was shown, dialog is null and
        // this line fails the test.
        shadowOf(dialog).clickOnItem(0);
        // the logo is fetched as the thumbnail, then the page goes to the WeChat SDK, which finds no WeChat app
        assertTrue(AppDriver.waitFor(() -> "您还没有安装微信".equals(ShadowToast.getTextOfLatestToast())));
        // Once WeChat is found missing, no still-showing dialog may hold the sharing text, so the
        // progress dialog was closed.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && AppDriver.texts(d.getWindow().getDecorView()).contains("正在分享")));
    }

    @Test
    public void weChatShareResultIsToastedAndTheEntryCloses() {
        // setup() takes the activity through create, start and resume, so the entry handles the
        // intent as it would when WeChat opens it.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(0)).setup().get();
        // errCode 0 is the SDK's success code, which the entry reports with a success toast.
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weChatShareFailureIsToldAndTheEntryCloses() {
        // -2 is the SDK's user-cancel code, which the entry reports as a failed share.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, weChatAnswer(-2)).setup().get();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
    }

    /** The intent WeChat sends back to WXEntryActivity after a share, built with the served SDK. */
    private static Intent weChatAnswer(int errCode) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        // toBundle writes the response fields, errCode included, into the bundle the SDK delivers.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        // The answer is addressed to this app's own package and its WXEntryActivity, as after a
        // real share.
        args.targetPkgName = AppDriver.app().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        args.content = "weixin://sendresp";
        // The wrapper changes only getPackageName, so anything the SDK reads from the sending
        // context's package name sees WeChat's instead of this app's.
        MMessageActV2.send(new ContextWrapper(AppDriver.app()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        }, args);
        // Robolectric records started activities instead of launching them, so the intent send
        // built is taken back here for the test to start.
        Intent fromWeChat = shadowOf(AppDriver.app()).getNextStartedActivity();
        fromWeChat.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return fromWeChat;
    }
}
