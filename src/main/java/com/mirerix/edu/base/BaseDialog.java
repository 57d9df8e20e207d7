/*
 * Dialog base that centers the subclass's view inside a card with margins and a background. The
 * constructor builds the root and the card, asks onCreateView for the content, sizes the window to
 * full width and wrapped height, and routes dismissal to onDismissed. Touching outside the dialog
 * cancels it.
 */
package com.mirerix.edu.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.mirerix.edu.R;
import com.mirerix.edu.tools.SystemTools;

/**
 * @describe  自定义基础对话框
 * 
 */
public abstract class BaseDialog extends Dialog {

    final Context mContext;
    public final FrameLayout container;

	public BaseDialog(Context context) {
		 super(context, R.style.ProgressDialog);
		 setCanceledOnTouchOutside(true);
		 mContext = context;
		 
		 FrameLayout root = new FrameLayout(context);
		 container = new FrameLayout(context);
		 container.setBackgroundResource(R.drawable.popup_fixed);
		 FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		 params.gravity = Gravity.CENTER;
		 // A 25 dp margin on each side keeps the card off the screen edges.
		 params.setMargins(SystemTools.dp(25), 0, SystemTools.dp(25), 0);
		 root.addView(container,params);
		 
		 FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		 params2.gravity = Gravity.TOP;
		 params2.setMargins(0, 0, 0, 0);
		 // onCreateView is called from this constructor, before the subclass constructor body and
		 // field initializers run, so implementations can use only the passed context and not
		 // their own fields.
		 container.addView(onCreateView(context), params2);
		 setContentView(root);
		 
		 setWindow();
		 // A Dialog holds a single dismiss listener, so calling setOnDismissListener again on this
		 // dialog replaces the onDismissed callback.
		 setOnDismissListener(new DialogInterface.OnDismissListener() {
		
		     @Override
		     public void onDismiss(DialogInterface dialog) {
			     onDismissed();
		     }
		 });
	}

	/**
	 * The window is full width, so the card's side margins decide how wide the dialog looks.
	 */
	public void setWindow() {
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.CENTER;
		window.setAttributes(layoutParams);
	}
	
	protected abstract View onCreateView(Context context);

	protected abstract void onDismissed();

}
