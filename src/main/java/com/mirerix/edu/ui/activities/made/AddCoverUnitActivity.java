/*
 * Collects a unit name, a remark and a 4:3 cropped cover image, then hands them to
 * CreateUnitActivity instead of sending anything itself. init reads the parent book's id and title
 * from the launching intent. clickBtn routes the cover button to photoGraph, whose picker result
 * lands in onActivityResult and sets imagePhat. The add button checks the name and imagePhat,
 * packs everything into one map and starts CreateUnitActivity. When that screen finishes with
 * result code 10, this one also returns 10 and closes, so the result travels back up the chain.
 */
package com.mirerix.edu.ui.activities.made;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseArcBarActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.component.ActionBarView;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddCoverUnitActivity extends BaseArcBarActivity {

    @ViewInject(R.id.dy_gl)
    private LinearLayout dy_gl;

    @ViewInject(R.id.pic_btn)
    private LinearLayout pic_btn;

    @ViewInject(R.id.class_name)
    private EditText class_name;

    @ViewInject(R.id.remake)
    private EditText remake;

    private AlertDialog dlg = null;
    private Map<String, Object> map = new HashMap<String, Object>();
    private String BookId = "";
    private String BookName = "";

    /**
     * Handles only what -1: it dismisses the progress dialog if one exists and toasts msg.obj as
     * text.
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
                    SystemTools.Toast(AddCoverUnitActivity.this, "" + msg.obj);
                    break;
            }
        }
    };

    @Override
    protected void init() {
        super.init();
        // With no extras, BookId and BookName keep their empty defaults; a missing key inside an
        // existing bundle makes getString return null instead.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            BookId = bundle.getString("id");
            BookName = bundle.getString("title");
        }
    }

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
        actionBarView.setTitleViewText("添加单元");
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
        return LayoutInflater.from(this).inflate(R.layout.add_unit, null);
    }

    public void clickBtn(View view) {
        switch (view.getId()) {
            case R.id.back_pre:
                finish();
                break;
            case R.id.pic_btn:
                photoGraph();
                break;
            case R.id.add_btn:
                String class_nameStr = SystemTools.filterNull("" + class_name.getText());
                String remakes = SystemTools.filterNull("" + remake.getText());
                // The name is checked before the cover, so when both are missing only the name
                // prompt shows.
                if (class_nameStr == null || "".equals(class_nameStr)) {
                    SystemTools.Toast(this,"请输入单元名称");
                    break;
                }

                if(imagePhat == null || "".equals(imagePhat)){
                    SystemTools.Toast(this,"请选择单元封面图片");
                    break;
                }

                // The map travels whole under the bundle key "map", so any reader of it must use
                // these exact key strings, including remak and imagePath.
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("BookId", BookId);
                map.put("BookName", BookName);
                map.put("name",class_nameStr);
                map.put("remak",remakes);
                map.put("imagePath", imagePhat);
                Bundle bundle = new Bundle();
                // HashMap is Serializable and each value put here is a String or null, so the cast
                // lets the whole map go into the bundle.
                bundle.putSerializable("map", (Serializable)map);
                // Passes request code 10, the same number the picker uses; onActivityResult tells
                // the two returns apart by result code.
                interceptor.startActivityForResult(this,CreateUnitActivity.class,bundle,10);
                break;
        }
    }

    private void photoGraph() {
        // Single-image pick with a camera option, crop fixed at 4:3 with a 160x120 glide override
        // of the same ratio, and compression on. The result comes back under
        // REQUEST_CAMERA_CODE_IMG.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .minSelectNum(1)
                .previewImage(true)
                .selectionMode(PictureConfig.SINGLE)
                .isCamera(true)
                .enableCrop(true)
                .compress(true)
                .glideOverride(160, 120)
                .withAspectRatio(4, 3)
                .rotateEnabled(true)
                .forResult(REQUEST_CAMERA_CODE_IMG);
    }

    /**
     * Request code for the picker; it equals the literal 10 used when starting CreateUnitActivity.
     */
    private int REQUEST_CAMERA_CODE_IMG = 10;
    /**
     * Path of the cropped cover; it stays empty until a pick succeeds, and while empty the add
     * button refuses to continue.
     */
    private String imagePhat = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // RESULT_OK is -1, so a picker return (request 10, result -1) matches here, while a
        // CreateUnitActivity return (request 10, result 10) falls through to the next check.
        if(requestCode==REQUEST_CAMERA_CODE_IMG && resultCode == RESULT_OK) {
            List<LocalMedia> localMedias = PictureSelector.obtainMultipleResult(data);
            // Single selection mode leaves one entry, so index 0 is the chosen image; its crop
            // path is used because cropping is enabled.
            imagePhat = (localMedias.get(0).getCutPath());
            Drawable roundedCornerBroder = SystemTools.getDiskBitmap(imagePhat);
            pic_btn.setBackground(roundedCornerBroder);
        }

        // Propagates the child's result: this screen returns 10 to its own caller and closes as
        // soon as CreateUnitActivity reports 10.
        if(requestCode==10 && resultCode == 10){
            Intent intent = new Intent();
            setResult(10,intent);
            finish();
        }
    }
}
