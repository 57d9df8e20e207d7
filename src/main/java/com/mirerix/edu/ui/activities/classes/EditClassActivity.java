/*
 * Edit screen that lets the user replace a class picture through a separate upload screen. Tapping
 * the picture button opens the picture dialog and passes it this activity's handler. Messages 110
 * and 120 on that handler check the storage and camera permissions and then start
 * UploadImageFileActivity for a result, with flag "1" or "2". When that screen returns with result
 * code 10, the file at its "path" extra is decoded and set as the button background.
 */
package com.mirerix.edu.ui.activities.classes;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.activities.other.UploadImageFileActivity;
import com.mirerix.edu.ui.adapter.ClassShowAdapter;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EditClassActivity extends BaseActivity {
    /**
     * The permissions checked before the upload screen opens: read and write storage, and the
     * camera.
     */
    private static String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};

    @ViewInject(R.id.title)
    private TextView title;

    @ViewInject(R.id.sel_xq_linear)
    private LinearLayout sel_xq_linear;

    @ViewInject(R.id.sel_class_linear)
    private LinearLayout sel_class_linear;

    @ViewInject(R.id.bj_title)
    private TextView bj_title;

    @ViewInject(R.id.show)
    private LinearLayout show;

    @ViewInject(R.id.img_view)
    private ImageView img_view;

    @ViewInject(R.id.pic_btn)
    private LinearLayout pic_btn ;

    private View contentView;
    private PopupWindow popupWindow;
    private DisplayImageOptions options;
    private AlertDialog dlg= null;
    List<String> list = new ArrayList<String>();
    private Map<String, Object> map = new HashMap<String, Object>();
    private ClassShowAdapter _adapter = null;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        // Runs on the main thread because the handler is created during field setup. Cases 110 and
        // 120 differ only in the flag value they pass to the upload screen.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    break;
                case 110:
                    Bundle bundle = new Bundle();
                    bundle.putString("flag", "1");
                    // If the permission check fails, nothing is launched and the user has to tap
                    // the picture button again.
                    if(SystemTools.verifyAudioPermissions(EditClassActivity.this, permissions)){
                        interceptor.startActivityForResult(EditClassActivity.this, UploadImageFileActivity.class, bundle, 10);
                    }
                    break;
                case 120:
                    bundle = new Bundle();
                    bundle.putString("flag", "2");
                    if(SystemTools.verifyAudioPermissions(EditClassActivity.this, permissions)){
                        interceptor.startActivityForResult(EditClassActivity.this, UploadImageFileActivity.class, bundle, 10);
                    }
                    break;
                // Same error handling as the create screen: the message "error" opens the token
                // dialog, and anything else is shown as a toast.
                case -1:
                    if (dlg != null) {
                        dlg.dismiss();
                    }
                    if("error".equals(SystemTools.filterNull(""+msg.obj))){
                        SystemDialog.showTokenDialog(EditClassActivity.this);
                    }else{
                        SystemTools.Toast(EditClassActivity.this, ""+msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    Map<String, Object> peopleMap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title.setText("编辑");
    }

    /**
     * map starts as an empty HashMap, so the guard skips the casts until the map holds data.
     * peopleMap is the only value kept.
     */
    public void initView1(){
        if(map != null && !map.isEmpty()){
            peopleMap = (Map<String, Object>) map.get("peopleInfo");
            List<Map<String, Object>> researchResult = (List<Map<String, Object>>) map.get("researchResult");
        }
    }

    public void clickBtn(View view){
        switch(view.getId()){
            case R.id.back_pre:
                this.finish();
                break;
            case R.id.pic_btn:
                SystemDialog.showSelectPicDialog(this, handler);
                break;
            default:
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result code must be 10. Any other return, such as a
        // cancelled upload screen, leaves the picture unchanged.
        if(requestCode == 10 && resultCode == 10){
            Bundle bundle = data.getExtras();
            if(bundle != null){
                String flag = bundle.getString("flag");
                // Decodes the returned file path into a bitmap and uses it as the picture button's
                // background.
                Bitmap bitmap = BitmapFactory.decodeFile(bundle.getString("path"));
                BitmapDrawable bd = new BitmapDrawable(bitmap);
                pic_btn.setBackground(bd);
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.edit_class;
    }
}
