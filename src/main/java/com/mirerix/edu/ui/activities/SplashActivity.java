/*
 * Splash screen that may offer an app upgrade, then fetches opening-screen ad banners and sends
 * the user to an ad page or a guide page. onCreate starts CheckUpdatingThread, which posts either
 * 8 (show the upgrade dialog) or 8898 (fetch ads) to handler. For 8898 the handler starts getData
 * on a new worker thread. An upgrade runs through showUpdateDialog, then UpdateThread, then
 * message 10, which installs the file at localFilePath. serverVersion, dialog, down_text and
 * localFilePath are shared between the worker threads and the handler.
 */
package com.mirerix.edu.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.consts.SystemConsts;
import com.mirerix.edu.consts.Version;
import com.mirerix.edu.tools.FileHelper;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.component.dialog.SystemDialog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends BaseActivity {
    private Map<String,Object> map = new HashMap<String,Object>();                  //广告信息
    /**
     * Progress label inside the download dialog; it stays null until the update button is pressed,
     * which is why case 10000 checks it.
     */
    private TextView down_text;
    /**
     * Server version info; while it is null the update check is skipped and the splash goes
     * straight to fetching ads.
     */
    private Version serverVersion = null;
    /**
     * The field is initialised while the activity is constructed on the main thread, so the
     * no-argument Handler binds to the main looper and every case below runs on the UI thread,
     * even when a worker thread posts the message.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A failed fetch still leaves the splash: the error text in msg.obj is toasted and
                // the guide page opens.
                case -1:
                    SystemTools.Toast(SplashActivity.this, String.valueOf(msg.obj));
                    interceptor.startActivityAndFinishCurrent(SplashActivity.this, GuideActivity.class, null);
                    break;
                case 1010:
                    interceptor.startActivityAndFinishCurrent(SplashActivity.this, AdverActivity.class, null);
                    break;
                // msg.obj is appended to the label as it is, and any exception from updating the
                // label is swallowed.
                case 10000:
                    try {
                        if(down_text != null) {
                            down_text.setText("安装包下载中..." + msg.obj);
                        }
                    } catch (Exception e) {

                    }
                    break;
                case 8:
                    //更新
                    String url = serverVersion.getUrl();
                    showUpdateDialog(url, SplashActivity.this, handler);
                    break;
                // The download call has returned, so the progress dialog is closed and the file at
                // localFilePath is passed to SystemTools.loginInstall with the forced-update flag.
                case 10: {
                    if (dialog != null)
                        dialog.dismiss();
                    SystemTools.loginInstall(SplashActivity.this, localFilePath, handler, serverVersion.getIsupdate());
                    break;
                }
                // getData makes a blocking network call, so it runs off the UI thread; if it
                // throws, the exception is dropped and no navigation message follows.
                case 8898:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                getData();
                            } catch (Exception ne) {
                            }
                        }
                    }).start();
                    break;
                case 1011:
                    interceptor.startActivityAndFinishCurrent(SplashActivity.this, GuideActivity.class, null);
                    break;

            }
        }
    };
    private AlertDialog dialog;
    /**
     * Set by the update button before UpdateThread starts, and read by case 10 to install the
     * package.
     */
    private String localFilePath = "";//升级文件下载到本地的存放路径

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fullscreen is requested before the base class's onCreate runs.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        //检查更新,之后获取广告信息
        CheckUpdatingThread checkthread = new CheckUpdatingThread();
        checkthread.start();
    }

    /**
     * Runs on a worker thread. A null response posts -1 at once. Otherwise the next page opens
     * after 2000 ms: the ad page (1010) when "success" reads "true" and the result list is
     * non-empty, else the guide page (1011).
     */
    public void getData(){
        Map<String,Object> data = clazz.getResultGet("https://api.eduapp.example/api/services/app/App/GetOpenScreenAdBannerList", "", SplashActivity.this);
        if (data == null) {
            Message m = new Message();
            m.what = -1;
            m.obj = "网络异常,请重新连接.";
            handler.sendMessage(m);
            return;
        }
        boolean forwardNext = true;
        // String.valueOf lets both a Boolean true and the string "true" pass.
        if("true".equals(String.valueOf(data.get("success")))) {
            try {
                // A result that is not a list of maps throws ClassCastException, which is caught;
                // forwardNext stays true, so the guide page follows.
                List<Map<String, Object>> results = (List<Map<String, Object>>) data.get("result");
                if (results != null && !results.isEmpty()) {
                    map = results.get(0);
                    forwardNext = false;
                    handler.sendEmptyMessageDelayed(1010,2000);
                }
            }catch (Exception e){}
        }

        //需要跳转引导页
        if(forwardNext){
            handler.sendEmptyMessageDelayed(1011,2000);
        }
    }

    //检查更新线程
    private class CheckUpdatingThread extends Thread {
        @Override
        public void run() {
            try {
                if (serverVersion == null) {
                    Message msg = new Message();
                    msg.what = 8898;
                    handler.sendMessage(msg);
                    return;
                }
                int versionCode = SystemTools.getVersionCode(SplashActivity.this);
                // Integer version codes are compared: server 12 against installed 11 posts 8,
                // while equal or lower posts 8898.
                if (serverVersion.getVersion() > versionCode) {
                    Message msg = new Message();
                    msg.what = 8;// 有新版本
                    handler.sendMessage(msg);
                } else {
                    Message msg = new Message();
                    msg.what = 8898;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(8898);
            }
        }
    }

    /**
     * Downloads on its own thread, passing handler to FileHelper.downLoadUpdate, and posts 10 once
     * that call returns.
     */
    private class UpdateThread extends Thread {
        String serverUrl = null;
        String localPath = null;
        String fileName = null;
        public UpdateThread(String serverUrl, String localPath,
                            String fileName) {
            this.serverUrl = serverUrl;
            this.localPath = localPath;
            this.fileName = fileName;
        }
        @Override
        public void run() {
            FileHelper.downLoadUpdate(serverUrl, localPath, fileName, handler);
            Message m = new Message();
            m.what = 10;
            handler.sendMessage(m);
        }
    }
    /**
     * 显示新版本更新对话框
     */
    public  AlertDialog showUpdateDialog(String remind, final Activity c, final Handler handler) {
        final AlertDialog dlg = new AlertDialog.Builder(c).create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.dialog_has_update);
        final String serverUrl = remind;
        TextView msg = ((TextView) dlg.findViewById(R.id.update_desc_text));
        msg.setText(Html.fromHtml(serverVersion.getContent()));
        LinearLayout button = (LinearLayout) dlg.findViewById(R.id.cancel_btn);
        final int isUpdate = serverVersion.getIsupdate();
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUpdate != 1) {
                    if (dlg != null)
                        dlg.dismiss();

                    Message msg = new Message();
                    msg.what = 8898;
                    handler.sendMessage(msg);
                } else {
                    SystemTools.Toast(SplashActivity.this,"更新新版本后才能继续使用.");
                }
            }
        });
        button = (LinearLayout) dlg.findViewById(R.id.update_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 下载更新
                if (dlg != null) {
                    dlg.dismiss();
                }
                dialog = SystemDialog.downloadProcessBar(SplashActivity.this);
                down_text = ((TextView) dialog.findViewById(R.id.down_text));
                String localPath = SystemConsts.SDCARK_PATH + "/intell/apk/";
                // The file name is the text after the last slash, e.g. ".../apk/app-2.apk" gives
                // "app-2.apk"; with no slash, lastIndexOf returns -1 and the whole string is kept.
                String fileName = serverUrl.substring(serverUrl.lastIndexOf("/") + 1);
                localFilePath = localPath + fileName;
                FileHelper.deleteFile(localFilePath);

                UpdateThread updateThread = new UpdateThread(serverUrl,localPath,fileName);
                updateThread.start();
            }
        });
        // Back closes the dialog and finishes the splash; returning false leaves the key event
        // unconsumed.
        dlg.setOnKeyListener(new DialogInterface.OnKeyListener() { // 按返回键关闭对话框并退出
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    finish();
                }
                return false;
            }
        });

        return dlg;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.splash;
    }
}
