/*
 * Lets the user take a photo (flag "1") or pick one from the gallery (any other flag), sends it
 * through the system crop activity into a 500x500 image file, and returns that file's path to the
 * caller. onCreate reads the extras and starts one of two intents. onActivityResult routes each
 * result by request code, and both paths meet in clipPhoto. The shared field mOutputFile is set
 * before the first intent is launched. The crop then writes into mOutputFile, and
 * onClipPhotoFinished decodes it, stores it and returns it through returnPath. On any cancel or
 * failure the activity shows a toast and finishes without setting a result.
 */
package com.mirerix.edu.ui.activities.other;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.provider.MediaStore;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.tools.SystemTools;

import java.io.File;

/**
 * 上传头像
 */
public class UploadImageFileActivity extends BaseActivity {
    /**
     * The three request codes tell the startActivityForResult calls apart in onActivityResult, so
     * they must stay distinct.
     */
    private static final int REQUEST_CODE_TAKE_PHOTO = 0;
    private static final int REQUEST_CODE_CLIP_PHOTO = 1;
    private static final int ALBUM_REQUEST_CODE = 2;// 相册选择照片请求码
    /**
     * This is the target image file, reused as the camera output, the crop output and the returned
     * path, so it must be set before clipPhoto or onClipPhotoFinished runs.
     */
    private File mOutputFile;
    /**
     * "1" selects the camera. Any other value goes to the album, including the empty default or a
     * null from missing extras. The value is echoed back in the result.
     */
    private String flag = "";
    private String fileNote = "";
    private int linearId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if (Build.VERSION.SDK_INT >= 18) {
            builder.detectFileUriExposure();
        }
        Bundle extras = getIntent().getExtras();
        // Without extras, flag stays "", so the album path is taken.
        if (extras != null) {
            flag = extras.getString("flag");
            fileNote = extras.getString("fileNote");
            linearId = extras.getInt("linearId");
        }
        // hasCarema has already shown a toast and called finish when no camera exists; the return
        // keeps any intent from being started.
        if ("1".equals(flag) && !hasCarema()) {
            finish();
            return;
        }
        if ("1".equals(flag)) {// 拍照
            takePhoto();
        } else {// 从相册选择
            getPicFromAlbm();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_TAKE_PHOTO) {
            onTakePhotoFinished(resultCode, data);
        } else if (requestCode == REQUEST_CODE_CLIP_PHOTO) {
            onClipPhotoFinished(resultCode, data);
        } else if (requestCode == ALBUM_REQUEST_CODE) {//相册选择好照片之后的操作
            // The album returns the chosen image's URI in data. It is cropped straight into
            // mOutputFile, which was prepared in getPicFromAlbm.
            if (resultCode == RESULT_OK) {
                clipPhoto(data.getData());
            } else {
                SystemTools.Toast(UploadImageFileActivity.this, "您取消了操作.");
                finish();
            }
        }
    }

    private boolean hasCarema() {
        PackageManager pm = getPackageManager();
        boolean flag = true;
        // This is false only when the device reports neither FEATURE_CAMERA_ANY nor
        // FEATURE_CAMERA_FRONT.
        if (!pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) && !pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT))
            flag = false;

        if (!flag) {
            SystemTools.Toast(UploadImageFileActivity.this, "相机不可用.");
            finish();
        }
        return flag;
    }

    /**
     * 从相册获取照片
     */
    private void getPicFromAlbm() {
        // The folder sits directly under the external storage root, so a single-level mkdir is
        // enough to create it.
        String pathPic = Environment.getExternalStorageDirectory()
                .getAbsolutePath() + File.separator + "test";
        File picParentPath = new File(pathPic);
        if (!picParentPath.exists()) {
            picParentPath.mkdir();
        }
        // The file is named by the current time in milliseconds. Nothing is written here; the crop
        // step creates it.
        mOutputFile = new File(pathPic, System.currentTimeMillis() + ".jpg");
        Intent intentAlbum = new Intent(Intent.ACTION_PICK);
        intentAlbum.setType("image/*");
        startActivityForResult(intentAlbum, ALBUM_REQUEST_CODE);
    }

    private void takePhoto() {
        int currentVersion = Build.VERSION.SDK_INT;
        // The photo path goes under the external storage root, so the camera is only offered when
        // that storage is mounted.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String path = Environment.getExternalStorageDirectory().getAbsolutePath();
            mOutputFile = new File(path, System.currentTimeMillis() + ".png");
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (currentVersion < 24) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mOutputFile));
                startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
            } else {
                ContentValues contentValues = new ContentValues(1);
                contentValues.put(MediaStore.Images.Media.DATA,
                        mOutputFile.getAbsolutePath());
                Uri uri = getApplication().getContentResolver()
                        .insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                contentValues);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
            }
        } else {
            SystemTools.Toast(UploadImageFileActivity.this, "未检测到内存卡.");
            finish();
        }
    }

    private void onTakePhotoFinished(int resultCode, Intent data) {
        // Cancel is checked first so it gets its own toast. Any other code that is not RESULT_OK
        // counts as a failure.
        if (resultCode == RESULT_CANCELED) {
            SystemTools.Toast(UploadImageFileActivity.this, "您取消了操作.");
            finish();
            return;
        }
        if (resultCode != RESULT_OK) {
            SystemTools.Toast(UploadImageFileActivity.this, "获取照片失败.");
            finish();
            return;
        }
        // The camera wrote into mOutputFile, so the crop reads that file and writes its result
        // back over it.
        clipPhoto(Uri.fromFile(mOutputFile));
    }

    /**
     * 调用系统裁剪工具
     */
    private void clipPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("circleCrop", false);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);

        // Equal aspect values request a square crop area, matching the 500x500 pixel output.
        intent.putExtra("aspectX", 9998);
        intent.putExtra("aspectY", 9998);
        intent.putExtra("outputX", 500);
        intent.putExtra("outputY", 500);
        // The crop output is the same path as mOutputFile, which is what onClipPhotoFinished reads
        // and returns.
        intent.putExtra("output", Uri.fromFile(new File(mOutputFile.getAbsoluteFile() + "")));
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, REQUEST_CODE_CLIP_PHOTO);
    }

    private void onClipPhotoFinished(int resultCode, Intent data) {
        if (resultCode == RESULT_CANCELED) {
            SystemTools.Toast(UploadImageFileActivity.this, "您取消了操作.");
            finish();
            return;
        }
        if (resultCode != RESULT_OK) {
            SystemTools.Toast(UploadImageFileActivity.this, "处理照片操作失败.");
            finish();
            return;
        }
        // The cropped file is decoded and handed back to SystemTools.storeImageToSDCARD under the
        // same path before that path is returned.
        String path = mOutputFile.getAbsolutePath() + "";
        Bitmap roundBitmap = BitmapFactory.decodeFile(path);
        Bitmap lastBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.default_head);
        SystemTools.storeImageToSDCARD(roundBitmap, path);
        returnPath(path);
    }

    private void returnPath(String path) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // 数据存放
        bundle.putString("flag", flag);
        bundle.putString("path", path);
        intent.putExtras(bundle);
        // The result code is 10 rather than RESULT_OK, so the caller must check for 10. The extras
        // carry "flag" and "path".
        setResult(10, intent);
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.upload_imagefile_activity;
    }
}
