/*
 * Collects a class name, a remark and a square cover picture, then creates the class on the server
 * or, when a class id arrives in the intent extras, edits that class. Tapping save checks the
 * input and shows a progress dialog. It then starts a worker thread: a new class goes through
 * DrinkThread, which uploads the picture and then runs submit (POST), and an existing class goes
 * through update (PUT). The worker never touches views. It posts what, 100 for success or -1 with
 * a message, to handler, which dismisses the dialog on the main thread and either finishes with
 * result code 10 or shows the error. className, remakes and imagePhat are written on the main
 * thread before the worker starts and are read by it.
 */
package com.mirerix.edu.ui.activities.classes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.mirerix.edu.API.http.HttpClazz;
import com.mirerix.edu.API.json.JsonTool;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.tools.Utils;
import com.mirerix.edu.ui.adapter.ClassShowAdapter;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreateClassActivity extends BaseActivity{

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.sel_xq_linear)
    private LinearLayout sel_xq_linear;

    @ViewInject(R.id.sel_class_linear)
    private LinearLayout sel_class_linear;

    @ViewInject(R.id.bj_title)
    private TextView bj_title;

    @ViewInject(R.id.class_name)
    private EditText class_name;

    @ViewInject(R.id.remake)
    private EditText remake;

    @ViewInject(R.id.show)
    private LinearLayout show;
    private View contentView;
    private PopupWindow popupWindow;
    private DisplayImageOptions options;
    private AlertDialog dlg= null;
    List<String> list = new ArrayList<String>();
    /**
     * Starts empty; the network methods declare their own local map and never use this field.
     */
    private Map<String, Object> map = new HashMap<String, Object>();
    private ClassShowAdapter _adapter = null;

    @ViewInject(R.id.img_class_add)
    private ImageView pic_btn;

    @ViewInject(R.id.lin_create_class_change_img)
    private LinearLayout linChangeImage;

    @ViewInject(R.id.lin_create_class_img)
    private LinearLayout linCreateImage;

    @ViewInject(R.id.img_class_add)
    private ImageView ivClassAdd;

    /**
     * Filled from intent extras in onCreate. A non-empty classId switches the screen to edit mode.
     * Bundle.getString returns null for a missing key, which is why the classId checks test for
     * null as well as for "".
     */
    private String classId = "";
    private String titles = "";
    private String desc = "";
    private String photoCoverUrl = "";

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it, here the main
     * thread during field setup. That is why the workers route all UI work through it.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    break;
                // What 100 is sent only after the server reports success. The result code set
                // below tells the caller that a class was created or changed.
                case 100:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    // 返回code=10
                    SystemTools.Toast(CreateClassActivity.this, "操作成功");
                    Intent intent = new Intent();
                    setResult(10, intent);
                    finish();
                    break;
                case -1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    // The literal message "error" shows the token dialog instead of a toast. Any
                    // other text, such as the server's error message, is shown as it is.
                    if("error".equals(SystemTools.filterNull(""+msg.obj))){
                        SystemDialog.showTokenDialog(CreateClassActivity.this);
                    }else{
                        SystemTools.Toast(CreateClassActivity.this, ""+msg.obj);
                    }
                    break;
                case 103:
                    linCreateImage.setVerticalGravity(View.GONE);
                    linChangeImage.setVerticalGravity(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Copied from the form in clickBtn before the worker thread starts. Starting a Thread makes
     * these writes visible to code that runs in it.
     */
    private String className = "";
    private String remakes = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle dataBundle = this.getIntent().getExtras();
        if(dataBundle != null){
            classId = dataBundle.getString("classId");
            titles = dataBundle.getString("titles");
            desc = dataBundle.getString("desc");
            photoCoverUrl = dataBundle.getString("photoCoverUrl");
        }
        title.setText("创建班级");
        // In edit mode imagePhat is seeded with the existing cover URL. This lets the save check
        // pass without picking a new picture. It also lets update compare imagePhat with
        // photoCoverUrl to see whether the cover changed.
        if (classId !=null && !"".equals(classId)){
            class_name.setText(titles);
            remake.setText(desc);
            imagePhat = photoCoverUrl;
            Utils.showImageBack(this, imagePhat, 10, pic_btn);
            linChangeImage.setVisibility(View.VISIBLE);
            linCreateImage.setVisibility(View.GONE);
        }
    }

    public void clickBtn(View view){
        switch(view.getId()){
            case R.id.back_pre:
                this.finish();
                break;
            case R.id.inv_btn:
                SystemTools.Toast(this, "000000000");
                break;
            case R.id.lin_create_class_img:
            case R.id.lin_create_class_change_img:
                // Allows exactly one image from the gallery or the camera, cropped to 1:1 and
                // compressed. The result comes back to onActivityResult under
                // REQUEST_CAMERA_CODE_IMG.
                PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .minSelectNum(1)
                        .previewImage(true)
                        .selectionMode(1)
                        .isCamera(true)
                        .enableCrop(true)
                        .compress(true)
                        .glideOverride(120, 120)
                        .withAspectRatio(1, 1)
                        .rotateEnabled(true)
                        .forResult(REQUEST_CAMERA_CODE_IMG);
                break;
            case R.id.save_btn:
                //提交
                className =  SystemTools.filterNull(""+class_name.getText());
                remakes = SystemTools.filterNull(""+remake.getText());
                // An empty name stops the save before any dialog or thread is created.
                if(className == null || "".equals(className)){
                    SystemTools.Toast(this, "请输入班级名称");
                    break;
                }
                // A picture is needed for both create and edit. In edit mode it is already set
                // from photoCoverUrl.
                if (imagePhat ==null || "".equals(imagePhat)){
                    SystemTools.Toast(this, "请选择班级图片");
                }else{
                    // The dialog is created before the worker starts, so every handler branch that
                    // dismisses it finds it set.
                    dlg = SystemDialog.initDownloadProcessBar(CreateClassActivity.this, "正在提交...");
                    if (classId !=null && !"".equals(classId)){
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                update();
                            }
                        }).start();
                        // This break leaves the switch so that DrinkThread does not also run for
                        // an existing class.
                        break;
                    }
                    DrinkThread drinkThr = new DrinkThread();
                    drinkThr.start();
                }
                break;
            default:
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.create_class;
    }

    /**
     * 上传图片后提交表单
     */
    private class DrinkThread extends Thread {
        /**
         * toFileUpload returns "" on any failure; an error is then posted and submit does not run.
         */
        public void run() {
            String photoUrl = "";
            if(imagePhat != null && !"".equals(imagePhat)){
                photoUrl = toFileUpload(imagePhat);
                if("".equals(photoUrl)){
                    Message msg = new Message();
                    msg.what = -1;
                    msg.obj = "网络异常,请重新连接.";
                    handler.sendMessage(msg);
                    return;
                }
            }
            submit(photoUrl); // 提交表单
        }
    }

    /**
     * 图片上传
     * @param filePath
     */
    private String toFileUpload(String filePath){
        // An empty string is the failure signal for both callers. Any exception thrown while
        // uploading, parsing or reading result.url leaves the value as "". So does an empty or
        // null response map.
        String photoUrl = "";
        try{
            Map<String, Object> map = JsonTool.toMap(HttpClazz.uploads(filePath, "https://api.school-app.example/api/services/app/File/Upload", accessToken));
            if(map !=null && !map.isEmpty()){
                Map<String, Object> obj = (Map<String, Object>) map.get("result");
                photoUrl = SystemTools.filterNull(""+obj.get("url"));
            }
        }catch(Exception e){
        }
        return photoUrl;
    }

    private void submit(String photoUrl){
        // title and desc go through JSONObject.quote, which adds the surrounding quotes and
        // escapes the text, so a name like A"B is written as "A\"B". photoUrl is placed between
        // plain quotes as it is.
        StringBuilder builder = new StringBuilder();
            builder.append("{");
            builder.append("\"photoCoverUrl\": ");
            builder.append("\""+photoUrl+"\",");
            builder.append("  \"title\": ");
            builder.append(JSONObject.quote(this.className)+", ");
            builder.append("\"desc\": ");
            builder.append(JSONObject.quote(this.remakes));
            builder.append("}");
            Map<String, Object> map =  clazz.getResultPost("https://api.school-app.example/api/services/app/Class/Create", builder.toString(), accessToken, this);
            // A null response map is reported as a network error and nothing more happens.
            if(map == null){
                Message msg = new Message();
                msg.what = -1;
                msg.obj = "网络异常,请重新连接.";
                handler.sendMessage(msg);
                return;
            }
            // Comparing the string form lets both a Boolean true and the text "true" count as
            // success.
            if("true".equals(String.valueOf(map.get("success")))){
                try{
                    handler.sendEmptyMessage(100);
                }catch(Exception e){
                    Message msg = new Message();
                    msg.what = -1;
                    msg.obj = "数据处理异常.";
                    handler.sendMessage(msg);
                }
            }else{
                // On failure the server's error.message becomes the toast text through the -1
                // branch.
                Map<String, Object> errorMap = (Map<String, Object>) map.get("error");
                Message msg = new Message();
                msg.what = -1;
                msg.obj = SystemTools.filterNull(""+errorMap.get("message"));
                handler.sendMessage(msg);
            }
    }

    /**
     * Same flow as submit, but uses PUT and adds the class id. A newly picked picture is uploaded
     * first; an unchanged cover keeps its URL.
     */
    private void update(){
        // photoUrl starts as the current cover. If the user picked no new picture, imagePhat still
        // equals photoCoverUrl, the old URL is sent again and nothing is uploaded. A newly cropped
        // local path differs, so it is uploaded first.
        String photoUrl = imagePhat;
        if (!imagePhat.equals(photoCoverUrl)) {
            photoUrl = toFileUpload(imagePhat);
            if("".equals(photoUrl)){
                Message msg = new Message();
                msg.what = -1;
                msg.obj = "网络异常,请重新连接.";
                handler.sendMessage(msg);
                return;
            }
        }
        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\"photoCoverUrl\": ");
        builder.append("\""+photoUrl+"\",");
        // Unlike submit, the body carries the class id so the server knows which class to change.
        builder.append("\"id\": ");
        builder.append("\""+classId+"\", ");
        builder.append(" \"title\": ");
        builder.append(JSONObject.quote(this.className)+", ");
        builder.append("\"desc\": ");
        builder.append(JSONObject.quote(this.remakes));
        builder.append("}");
        // The reply is handled exactly as in submit: null means a network error, success posts
        // 100, and anything else posts error.message.
        Map<String, Object> map =  clazz.getResultPut("https://api.school-app.example/api/services/app/Class/Update", builder.toString(), accessToken, this);
        if(map == null){
            Message msg = new Message();
            msg.what = -1;
            msg.obj = "网络异常,请重新连接.";
            handler.sendMessage(msg);
            return;
        }
        if("true".equals(String.valueOf(map.get("success")))){
            try{
                handler.sendEmptyMessage(100);
            }catch(Exception e){
                Message msg = new Message();
                msg.what = -1;
                msg.obj = "数据处理异常.";
                handler.sendMessage(msg);
            }
        }else{
            Map<String, Object> errorMap = (Map<String, Object>) map.get("error");
            Message msg = new Message();
            msg.what = -1;
            msg.obj = SystemTools.filterNull(""+errorMap.get("message"));
            handler.sendMessage(msg);
        }
    }

    /**
     * The value 10 matches the case in onActivityResult. It is a request code and is unrelated to
     * the result code 10 that the handler sets on success.
     */
    private int REQUEST_CAMERA_CODE_IMG = 10;
    private String imagePhat="";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 10:
                if (resultCode == RESULT_OK) {
                    List<LocalMedia> images = PictureSelector.obtainMultipleResult(data);
                    // Selection is limited to one image, so the first entry is the only one. The
                    // crop path is used because cropping is enabled in the picker.
                    imagePhat = images.get(0).getCutPath();
                    // The cropped file is shown as the button background, and the change-image
                    // layout replaces the add-image one.
                    Drawable mDra = SystemTools.getDiskBitmap(imagePhat);
                    pic_btn.setBackground(mDra);
                    linChangeImage.setVisibility(View.VISIBLE);
                    linCreateImage.setVisibility(View.GONE);
                }
                break;
        }
    }
}
