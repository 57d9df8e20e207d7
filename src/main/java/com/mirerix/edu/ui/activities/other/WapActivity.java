/*
 * Shows a WebView that loads a privacy-policy URL fetched from the server. onCreateView builds the
 * layout in code and starts a background thread running getAppInfo. That method makes a blocking
 * GET with the access token and posts all UI work back through SystemTools.runOnUIThread: the
 * progress dialog, the WebView load, toasts and the token dialog. A successful response's "result"
 * map is also passed to WxShareUtils as share data. The fields dlg and map are written on the
 * worker thread or UI thread and read on the other.
 */
package com.mirerix.edu.ui.activities.other;

import android.app.AlertDialog;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseArcBarActivity;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.WxShareUtils;
import com.mirerix.edu.ui.component.dialog.SystemDialog;

import java.util.HashMap;
import java.util.Map;

public class WapActivity extends BaseArcBarActivity {
    private WebView webView;
    private AlertDialog dlg = null;
    /**
     * This map is replaced by the response's "result" object, and the UI runnable reads it after
     * that assignment.
     */
    private Map<String, Object> map = new HashMap<>();

    @Override
    protected View onCreateView() {
        actionBarView.setTitleViewText("隐私政策");
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setBackgroundResource(R.mipmap.ic_agree_bg);
        linearLayout.setPadding(SystemTools.dp(15), SystemTools.dp(15), SystemTools.dp(15), SystemTools.dp(20));
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        {// webView
            webView = new WebView(this);
            linearLayout.addView(webView, LayoutHelper.createLinear(-1, -1, 10.0F, 40.0F, 10.0F, 15.0F));
        }
        // getAppInfo runs on a new thread so the network request stays off the main thread, which
        // is why every view change inside it is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getAppInfo();
            }
        }).start();
        return linearLayout;
    }

    public void getAppInfo() {
        // The dialog is created asynchronously on the UI thread, so each later dismiss checks dlg
        // for null.
        SystemTools.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                dlg = SystemDialog.initDownloadProcessBar(WapActivity.this, "正在加载...");
            }
        });
        String servicesName = "App/GetAppInfo";
        String servicesUrl = "https://api.school-app.example/api/services/app/" + servicesName;
        // A null result is treated as a network failure and ends the load with a toast.
        Map<String, Object> data = clazz.getResultGet(servicesUrl, accessToken, WapActivity.this);
        if (data == null) {
            SystemTools.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (dlg != null) dlg.dismiss();
                    if ("error".equals(SystemTools.filterNull("网络异常,请重新连接."))) {
                        SystemDialog.showTokenDialog(WapActivity.this);
                    } else {
                        SystemTools.Toast(WapActivity.this, "网络异常,请重新连接.");
                    }
                }
            });
            return;
        }
        // Comparing via String.valueOf accepts both a Boolean true and the string "true".
        boolean result_ok = "true".equals(String.valueOf(data.get("success")));
        if (result_ok) {
            try {
                // The unchecked cast can throw ClassCastException, which the catch below reports
                // as a load failure.
                map = (Map<String, Object>) data.get("result");
                if (null != map) {
                    SystemTools.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            if (dlg != null) dlg.dismiss();
                            // Appending "" turns a missing key into the text "null" before
                            // filterNull sees it.
                            String address = SystemTools.filterNull(map.get("privacyInfoUrl") + "");
                            webView.loadUrl(address);
                        }
                    });
                }
                // This runs whether or not map is null.
                WxShareUtils.setShareData(map);
            } catch (Exception e) {
                SystemTools.runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        if (dlg != null) dlg.dismiss();
                        SystemTools.Toast(WapActivity.this, "加载失败,请稍后重试.");
                    }
                });
            }
        } else {
            Map<String, Object> errorData = (Map<String, Object>) data.get("error");
            final Message msg = new Message();
            // The error message is kept in a Message only so the final local can be read by the UI
            // runnable. A filtered value of "error" shows the token dialog instead of a toast.
            msg.obj = SystemTools.filterNull(errorData.get("message") + "");
            msg.what = -1;
            SystemTools.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (dlg != null) dlg.dismiss();
                    String error = SystemTools.filterNull(msg.obj + "");
                    if ("error".equals(error)) {
                        SystemDialog.showTokenDialog(WapActivity.this);
                    } else {
                        SystemTools.Toast(WapActivity.this, msg.obj + "");
                    }
                }
            });
        }
    }

    public void clickBtn(View view) {
        int btnId = view.getId();
        // Only the back_pre view reacts; it closes the page.
        if (btnId == R.id.back_pre) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }
}
