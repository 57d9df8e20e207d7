/*
 * Shows one image full screen in a gallery, taking it either from a local path or from a
 * server-relative URL passed in the launching intent. onCreate reads the extras into a one-entry
 * list, shows a loading dialog and starts DownLoadThread. For remote images the thread downloads
 * into a temporary folder and records the local path in the entry. It then posts message 4, and
 * the handler builds the gallery on the main thread and closes the dialog. The list is shared by
 * the thread and the adapter, which is created only after the thread has finished writing to it.
 */
package com.mirerix.edu.ui.activities.imageswitcher;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.consts.SystemConsts;
import com.mirerix.edu.tools.FileHelper;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.component.dialog.SystemDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainActivity extends BaseActivity {
    /**
     * Display size captured in onCreate and exposed statically for other classes in this package.
     */
    public static int screenWidth;
    public static int screenHeight;
    public TextView webViewTitle; //标题栏

    private ImageAdapter _adapter;
    private MyGallery mygallery;
    private int curPosition = 0;

    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private AlertDialog dlg;

    private String locaImg = "";

    /**
     * A locaImg of "1" means file_url is already a local path, so it is stored under
     * LOCALIMAGEPATH at once. Otherwise only fileUrl is stored, and the download step fills in the
     * local path later.
     */
    private void initParams() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            curPosition = bundle.getInt("curPos");

            String url = "" + bundle.getString("file_url");
            url = SystemTools.filterNull(url);
            locaImg = "" + bundle.getString("locaImg");
            locaImg = SystemTools.filterNull(locaImg);
            if ("1".equals(locaImg)) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("fileUrl", url);
                map.put("LOCALIMAGEPATH", url);
                list.add(map);
            } else {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("fileUrl", url);
                list.add(map);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();

        initParams();
        // Without intent extras the list stays empty, so no dialog or thread starts and initViews
        // never runs.
        if (null != list && !list.isEmpty()) {
            dlg = SystemDialog.initDownloadProcessBar(MainActivity.this, "正在加载...");
            new DownLoadThread().start();
        }
    }

    private class DownLoadThread extends Thread {
        public void run() {
            // Local images skip the download, but message 4 is posted in every case, so the
            // gallery is built even if a download did not produce a file.
            if (!"1".equals(locaImg)) {
                downloadImageSource();
            }
            handler.sendEmptyMessage(4);
        }
    }

    private List<Map<String, Object>> downloadImageSource() {

        String filePath = "";
        String filePathDir = SystemConsts.SDCARK_PATH + "/intell/tmp_img/";
        for (Map<String, Object> temp : list) {
            String url = String.valueOf(temp.get("fileUrl"));
            if (!"".equals(url) && !"null".equals(url)) {
                // The file name is the text after the last slash; for example "/img/a/b.jpg" is
                // saved as b.jpg in the tmp_img folder.
                String fileName = url.substring(url.lastIndexOf("/") + 1);
                File file = new File(filePathDir + fileName);
                FileHelper.deleteFile(filePathDir + fileName);
                if (!file.exists()) {
                    // The stored URL is relative, so it is joined to the API host before
                    // downloading.
                    SystemTools.downLoadImage("https://api.homework-app.example" + url, filePathDir, fileName);
                    filePath = filePathDir + fileName;
                } else {
                    filePath = filePathDir + fileName;
                }
                // The local path is recorded in both branches, whether or not a file was written,
                // and the adapter later decodes that path.
                temp.put("LOCALIMAGEPATH", filePath);
            }
        }
        return list;
    }

    private void initViews() {
        webViewTitle = (TextView) findViewById(R.id.webViewTitle);
        mygallery = (MyGallery) findViewById(R.id.mygallery);
        _adapter = new ImageAdapter(this, list, webViewTitle);
        mygallery.setAdapter(_adapter);
        // Selection is applied only for a nonzero position, since the gallery starts at the first
        // item anyway.
        if (0 != curPosition) {
            mygallery.setSelection(curPosition);
        }
    }

    /**
     * 图片准备完成后更新界面
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // initViews runs here, on the handler's thread, because it touches views and must
                // follow the download.
                case 4: {
                    initViews();/*初始化控件*/
                    if (null != dlg && dlg.isShowing()) {
                        dlg.dismiss();
                    }
                }
                break;
                case 5: {
                    SystemTools.Toast(MainActivity.this, "图片下载失败.");
                    if (null != dlg && dlg.isShowing()) {
                        dlg.dismiss();
                    }
                }
                break;
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the viewer directly, and every other key returns false without calling the
        // superclass.
        int key = keyCode;
        switch (key) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return false;
    }

    public void clickBtn(View view) {
        if (view.getId() == R.id.back_pre) {
            this.finish();
        }
    }

    @Override
    public int getLayoutId() {
        // This layout must provide the webViewTitle and mygallery views that initViews looks up.
        return R.layout.image_switcher;
    }

}
