/*
 * Builds an add-teacher form in code: a title bar whose left action closes the screen, input cells
 * for phone, name and password, and a button fixed to the bottom. Pressing the button runs
 * addTeacher. addTeacher checks the fields in order and stops at the first failure with a toast.
 * It then sends the values through the shared API client and closes the screen only when the
 * server answers OK.
 */
package com.mirerix.edu.ui.activities;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.API.ApiClient;
import com.mirerix.edu.API.ApiResult;
import com.mirerix.edu.MyApplication;
import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.cell.AddTeacherCell;
import com.mirerix.edu.ui.live.cell.LivePageAction;

import java.util.regex.Pattern;

public class AddTeacherActivity extends BaseActivity {

    /**
     * Input cells read by addTeacher. They are created in onCreate, so addTeacher can only run
     * after onCreate has finished.
     */
    private AddTeacherCell phoneView, nameView, pswView;

    @Override
    protected int getLayoutId() {
        // No layout resource is used here; onCreate builds the view tree itself and hands it to
        // setContentView.
        return 0;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout rootLayout = new FrameLayout(this);
        rootLayout.setBackgroundColor(getResources().getColor(R.color.color_mic));
        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setBackgroundColor(Color.WHITE);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        // On API 21 and above the white column starts one status bar height down, so the strip
        // above it shows the root's colour; below 21 it fills the root from the top.
        if (Build.VERSION.SDK_INT >= 21) {
            FrameLayout.LayoutParams lp = LayoutHelper.createFrame(-1, -1.0f);
            lp.topMargin = SystemTools.getStatusBarHeight(this);
            rootLayout.addView(linearLayout, lp);
        } else {
            rootLayout.addView(linearLayout, LayoutHelper.createFrame(-1, -1.0f));
        }
        LivePageAction actionView = new LivePageAction(this);
        actionView.setTitle("添加老师");
        actionView.getTitleView().setTextSize(18);
        actionView.setOnLivePagerActionListener(new LivePageAction.OnLivePagerActionListener() {
            @Override
            public void onLeft() {
                finish();
            }

            @Override
            public void onRight() {

            }
        });
        linearLayout.addView(actionView, LayoutHelper.createLinear(-1, 45));

        phoneView = new AddTeacherCell(this, "手机", "请输入手机号码");
        phoneView.setInputType(InputType.TYPE_CLASS_NUMBER);
        linearLayout.addView(phoneView, LayoutHelper.createLinear(-1, -2, 15, 15.0f, 15.0f, 0));

        nameView = new AddTeacherCell(this, "姓名", "请输入姓名");
        linearLayout.addView(nameView, LayoutHelper.createLinear(-1, -2, 15, 15.0f, 15.0f, 0));

        pswView = new AddTeacherCell(this, "密码", "请输入密码");
        // The password variation hides the typed characters.
        pswView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        linearLayout.addView(pswView, LayoutHelper.createLinear(-1, -2, 15, 15.0f, 15.0f, 0));

        TextView addView = new TextView(this);
        addView.setTextSize(15);
        addView.setTextColor(Color.WHITE);
        addView.setText("添加");
        addView.setPadding(0, SystemTools.dp(12), 0, SystemTools.dp(12));
        addView.setGravity(Gravity.CENTER);
        addView.setBackgroundColor(getResources().getColor(R.color.color_mic));
        addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addTeacher();
            }
        });
        // Added to the FrameLayout after the form, so it is drawn over the bottom of the white
        // column rather than below it.
        rootLayout.addView(addView, LayoutHelper.createFrame(-1, -2, Gravity.BOTTOM));
        setContentView(rootLayout);
    }

    /**
     * mobile:11位手机号码
     *
     * @param mobile 手机号码
     */
    public static boolean checkMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            return false;
        }

        // Pattern.matches needs the whole string to fit: an optional plus and digits, then 1, a
        // digit from 3 to 9 and nine more digits. For example 13000000000 passes, 12000000000
        // fails on its second digit, and +8613000000000 passes through the prefix group.
        String regex = "(\\+\\d+)?1[3456789]\\d{9}$";
        return Pattern.matches(regex, mobile);
    }


    /**
     * Checks run phone, then name, then password, so only one toast shows per press; the cells are
     * read again for the request.
     */
    private void addTeacher() {
        if (!checkMobile(phoneView.getContent())) {
            SystemTools.Toast(this, "请检查手机号码");
            return;
        }
        if (TextUtils.isEmpty(nameView.getContent())) {
            SystemTools.Toast(this, "姓名不能为空");
            return;
        }
        if (TextUtils.isEmpty(pswView.getContent())) {
            SystemTools.Toast(this, "密码不能为空");
            return;
        }

        // On OK the result handler shows a success toast and finishes; otherwise it toasts the
        // server's error text and leaves the form filled for another try.
        MyApplication.apiClient.addTeacher(phoneView.getContent(), nameView.getContent(), pswView.getContent(), 1, new ApiClient.OnCcListener() {
            @Override
            public void onResponse(ApiResult apiResult) {
                if (apiResult.isOk()) {
                    SystemTools.Toast(AddTeacherActivity.this, "添加成功");
                    finish();
                } else {
                    SystemTools.Toast(AddTeacherActivity.this, apiResult.getError());
                }
            }
        });
    }

}
