/*
 * Lets the user create a picture book from a title, a description and a 1:1 cropped cover image,
 * then uploads the image and posts the book to the server. On save, clickBtn validates input,
 * shows a progress dialog and starts DrinkThread. That worker uploads the file through
 * toFileUpload and passes the returned URL to submit. Results go back to the UI thread as handler
 * messages. className, remakes and imagePhat are set on the UI thread before the thread starts and
 * are only read by it afterwards. Success (what 100) returns result code 10 and closes the screen.
 */
package com.mirerix.edu.ui.activities.made;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.mirerix.edu.API.http.HttpClazz;
import com.mirerix.edu.API.json.JsonTool;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseArcBarActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.adapter.ClassShowAdapter;
import com.mirerix.edu.ui.component.ActionBarView;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateMadeActivity extends BaseArcBarActivity {

    private View contentView;
    private PopupWindow popupWindow;
    @ViewInject(R.id.show)
    private LinearLayout show;
    @ViewInject(R.id.img_view)
    private ImageView img_view;
    @ViewInject(R.id.pic_btn)
    private LinearLayout pic_btn;

    private DisplayImageOptions options;

    private AlertDialog dlg = null;
    List<String> list = new ArrayList<String>();
    private Map<String, Object> map = new HashMap<String, Object>();
    private ClassShowAdapter _adapter = null;

    @ViewInject(R.id.class_name)
    private EditText class_name;

    @ViewInject(R.id.remake)
    private EditText remake;

    @ViewInject(R.id.sel_class_linear)
    private LinearLayout sel_class_linear;

    @ViewInject(R.id.bj_title)
    private TextView bj_title;

    @ViewInject(R.id.sel_xq_linear)
    private LinearLayout sel_xq_linear;

    /**
     * Runs on the main thread. For what -1 it dismisses the dialog, then shows SystemDialog's
     * token dialog when the text is exactly "error" and otherwise toasts it. For what 100 it
     * toasts success, returns result code 10 and finishes.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    if ("error".equals(SystemTools.filterNull("" + msg.obj))) {
                        SystemDialog.showTokenDialog(CreateMadeActivity.this);
                    } else {
                        SystemTools.Toast(CreateMadeActivity.this, "" + msg.obj);
                    }
                    break;
                case 100:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    SystemTools.Toast(CreateMadeActivity.this, "操作成功");
                    Intent intent = new Intent();
                    setResult(10,intent);
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return 0;
    }
    @Override
    protected View onCreateView() {
        actionBarView.setTitleViewText("新建课本");
        actionBarView.setRightTitle("");
        actionBarView.getRightView().setTypeface(Typeface.DEFAULT);
        actionBarView.setOnActionBarItemClickListener(new ActionBarView.OnActionBarItemClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
            }

            @Override
            public void onTitleClick() {
            }
        });
        return LayoutInflater.from(this).inflate(R.layout.create_made, null);
    }

    //是否有权限
    private boolean hasPermission() {
        // Returns false and requests WRITE_SETTINGS with request code 100 when that permission is
        // not granted; the answer arrives in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_SETTINGS)!= PackageManager.PERMISSION_GRANTED) {
            // 申请一个（或多个）权限，并提供用于回调返回的获取码（用户定义）
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_SETTINGS}, 100);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A grant opens the same square single-image picker as the cover button, and a denial
        // finishes the activity.
        if (requestCode == 100) {
            // 用户同意，执行操作
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .minSelectNum(1)
                        .previewImage(true)
                        .selectionMode(PictureConfig.SINGLE)
                        .isCamera(true)
                        .enableCrop(true)
                        .compress(true)
                        .glideOverride(120, 120)
                        .withAspectRatio(1, 1)
                        .rotateEnabled(true)
                        .forResult(REQUEST_CAMERA_CODE_IMG);
            }else{
                // 用户拒绝，不执行操作，结束当前Activity
                finish();
                showTip("开启权限后才能进行录音！");
            }
        }
    }

    public void clickBtn(View view) {
        switch (view.getId()) {
            case R.id.back_pre:
                finish();
                break;
            case R.id.pic_btn:
                // Picker settings: one image, camera allowed, crop forced to 1:1 with a 120x120
                // glide override, and compression on. The result returns to onActivityResult under
                // REQUEST_CAMERA_CODE_IMG.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .minSelectNum(1)
                        .previewImage(true)
                        .selectionMode(PictureConfig.SINGLE)
                        .isCamera(true)
                        .enableCrop(true)
                        .compress(true)
                        .glideOverride(120, 120)
                        .withAspectRatio(1, 1)
                        .rotateEnabled(true)
                        .forResult(REQUEST_CAMERA_CODE_IMG);
                break;
            case R.id.save_btn:
                // These are stored in fields, not locals, because DrinkThread reads them later in
                // submit.
                className =  SystemTools.filterNull("" + class_name.getText());
                remakes = SystemTools.filterNull("" + remake.getText());
                if(className == null || "".equals(className)){
                    SystemTools.Toast(this,"请输入课本名称");
                    break;
                }

                // Both checks run before the dialog opens, so a rejected save leaves no dialog to
                // dismiss.
                if(imagePhat == null ||"".equals(imagePhat)){
                    SystemTools.Toast(this, "请选择课本图片");
                    break;
                }
                // The handler dismisses this dialog on both the error message and the success
                // message.
                dlg = SystemDialog.initDownloadProcessBar(this, "正在提交...");
                // Network work runs off the main thread because Android rejects network calls made
                // on it.
                new DrinkThread().start();

                break;
        }
    }

    /**
     * Worker for one save: it uploads the image first, then creates the book with the returned
     * URL.
     */
    private class DrinkThread extends Thread {
        @Override
        public void run() {
            String result = "";
            // An empty imagePhat would skip the upload and submit an empty URL; save_btn rejects
            // that case before the thread starts.
            if(imagePhat != null && !"".equals(imagePhat)) {
                result = toFileUpload(imagePhat);
                // An empty URL means the upload or the parsing of its reply failed, so the thread
                // stops here without calling submit.
                if ("".equals(result)) {
                    Message message = new Message();
                    message.what = -1;
                    message.obj = "图片上传失败,请重试.";
                    handler.sendMessage(message);
                    return;
                }
            }
            submit(result);
        }
    }

    /**
     * Uploads the local file with accessToken and takes result.url from the JSON reply; for
     * example, {"result":{"url":"u"}} yields "u". A null or empty reply map returns "". Any
     * exception, including one from a reply with no result object, is swallowed and leaves the
     * empty string, which the caller treats as failure.
     */
    private String toFileUpload(String imagePhat) {
        String url = "";
        try{
            String result = HttpClazz.uploads(imagePhat, "https://api.school.example/api/services/app/File/Upload", accessToken);
            Map<String,Object> map = JsonTool.toMap(result);
            if(map != null && !map.isEmpty()){
                Map<String,Object> m = (Map<String, Object>) map.get("result");
                url = SystemTools.filterNull("" + m.get("url"));
            }
        }catch (Exception e){
        }
        return url;
    }

    /**
     * Written by clickBtn on the main thread before DrinkThread starts, then read in submit on the
     * worker.
     */
    private String className = "";
    private String remakes = "";

    private void submit(String url) {
        // The one uploaded URL fills both the portrait and the landscape cover fields, and
        // bookType is fixed to PictureBook. JSONObject.quote adds the surrounding quotes itself,
        // so a title He said "hi" becomes "He said \"hi\"" in the body.
        String urls = url;
        // title and desc are user input, so they are escaped as JSON strings
        String params = "{\"photoCoverUrl\": \""+urls+"\",\"photoCoverLandscapeUrl\": \""+urls+"\",  \"title\": "+JSONObject.quote(className)+", " +
                "\"desc\": "+JSONObject.quote(remakes)+", \"bookType\": \"PictureBook\"}";
        String _url = "https://api.school.example/api/services/app/MediaToolAppServeice/CreateBook";
        // A null map is treated as a network failure; otherwise the reply's success flag decides
        // the branch.
        Map<String, Object> reMap = clazz.getResultPost(_url, params, accessToken,this);
        if (reMap == null) {
            Message message = new Message();
            message.what = -1;
            message.obj = "网络异常,请重新连接.";
            handler.sendMessage(message);
        } else {
            // String.valueOf makes a Boolean true and a string "true" compare the same way; a
            // missing flag becomes "null" and takes the error branch.
            String success = String.valueOf(reMap.get("success"));
            if ("true".equals(success)) {
                try {
                    handler.sendEmptyMessage(100);
                } catch (Exception e) {
                    Message message = new Message();
                    message.what = -1;
                    message.obj = "数据处理异常.";
                    handler.sendMessage(message);
                }
            } else {//error
                // The server's error.message becomes the toast text, or it triggers the token
                // dialog when the text reads exactly "error".
                Map<String, Object> map = (Map<String, Object>) reMap.get("error");
                Message message = new Message();
                message.what = -1;
                message.obj = SystemTools.filterNull("" + map.get("message"));
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Request code shared by the cover picker in clickBtn and in onRequestPermissionsResult.
     */
    private int REQUEST_CAMERA_CODE_IMG = 10;
    private String imagePhat = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the picker result is handled here. With single selection the first item is the
        // chosen image, and its crop path is kept for the upload.
        if(requestCode==REQUEST_CAMERA_CODE_IMG && resultCode == RESULT_OK) {
            List<LocalMedia> localMedias = PictureSelector.obtainMultipleResult(data);
            imagePhat = (localMedias.get(0).getCutPath());
            Drawable roundedCornerBroder = SystemTools.getDiskBitmap(imagePhat);
            pic_btn.setBackground(roundedCornerBroder);
        }
    }
}
