/*
 * Shows a fixed title and one inflated row for each entry in list. onCreate fills list with two
 * one-key maps before calling initView, so two rows appear. handler dismisses dlg when it is set
 * and toasts the text of a -1 message. The add button hands that handler to the auction dialog.
 */
package com.mirerix.edu.ui.activities.classes;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;
import com.mirerix.edu.base.ViewInject;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.component.dialog.SystemDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ClassMoreActivity extends BaseActivity {
    @ViewInject(R.id.title)
    private TextView title;

	@ViewInject(R.id.more_linear)
	private LinearLayout more_linear;

	private DisplayImageOptions options;
	private AlertDialog dlg = null;
	private Map<String, Object> map=new HashMap<String, Object>();
	private List<Map<String, Object>> list=new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getWindow().getDecorView().setSystemUiVisibility(View.INVISIBLE);
		title.setText("健康小学");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("dd", "ff");
        Map<String, Object> map1 = new HashMap<String, Object>();
        map1.put("dd", "ff");
        list.add(map);
        list.add(map1);
        initView();
	}

	/**
	 * Both codes dismiss dlg when it is set; only -1 also shows msg.obj as a toast.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:		// 异步加载成功
				if (dlg != null) {
					dlg.dismiss();
				}
				break;

			case -1:
                if (dlg != null) {
                    dlg.dismiss();
                }
				SystemTools.Toast(ClassMoreActivity.this, ""+msg.obj);
				break;
			}
		}
	};

	/**
	 * index is incremented before the test, so the first entry (index 1) uses class_more_item2 and
	 * the second uses class_more_item1. Inflating with a null parent means the inflater does not
	 * apply the row root's layout parameters. Entry contents are not read.
	 */
	public void initView() {
		int index = 0;
		for (Map<String, Object> item : list) {
			index++;
			View v ;
			if(index%2==0){
                v = getLayoutInflater().inflate(R.layout.class_more_item1, null);
            }else{
                v = getLayoutInflater().inflate(R.layout.class_more_item2, null);
            }
			more_linear.addView(v);
		}
	}

	/**
	 * add_btn opens the auction dialog and passes it this screen's handler.
	 */
	public void clickBtn(View v) {
		switch (v.getId()) {
		case R.id.back_pre:
			finish();
			break;

		case R.id.add_btn:
			SystemDialog.showAuctionDialog(ClassMoreActivity.this, handler,"");
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public int getLayoutId() {
		return R.layout.class_more;
	}

	List<String> pathList = new ArrayList<>();

}
