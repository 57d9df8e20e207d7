/*
 * Screen that only shows the share_app layout named by getLayoutId. Its back button closes it.
 */
package com.mirerix.edu.ui.activities.user;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.HashMap;
import java.util.Map;

public class ShareAppActivity extends BaseActivity {

    private AlertDialog dlg = null;

    private Map<String, Object> map = new HashMap<String, Object>();

    private DisplayImageOptions options;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void clickBtn(View v) {
        switch (v.getId()) {
            case R.id.back_pre:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.share_app;
    }

}
