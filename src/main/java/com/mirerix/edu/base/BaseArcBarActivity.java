/*
 * Activity base that builds its whole screen in code: a light background, an arc image at the top,
 * a transparent ActionBarView below the status bar, and the subclass's onCreateView result under
 * that. BaseActivity.onCreate runs first with layout id 0, so it sets no content. This class then
 * sets the container, repeats view injection against it and finally calls the init hook.
 */
package com.mirerix.edu.base;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.mirerix.edu.R;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.component.ActionBarView;
import com.mirerix.edu.ui.component.ActionBarView.OnActionBarItemClickListener;

/**
 * @describe  自定义基础 ActionBar活动基类
 * 
 */
public abstract class BaseArcBarActivity extends BaseActivity{
	
	protected ActionBarView actionBarView;
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		FrameLayout rootContainer = new FrameLayout(this);
		rootContainer.setBackgroundColor(0xfff3f8fb);
		
		ImageView arcBgView = new ImageView(this);
		arcBgView.setImageResource(R.mipmap.ic_blue_arcbg);
		arcBgView.setScaleType(ScaleType.CENTER_CROP);
		rootContainer.addView(arcBgView, LayoutHelper.createFrame(-1, -2.0F));
		
		actionBarView = new ActionBarView(this);
		// The listener field is assigned when the object is constructed, before onCreate, so it is
		// never null here; only the back item does something, and it finishes the activity.
		actionBarView.setOnActionBarItemClickListener(onActionBarItemClickListener);	
		actionBarView.setBackGraound(Color.TRANSPARENT);	
		actionBarView.showDivLine(false);
		LayoutParams actionBarParams = LayoutHelper.createFrame(-1, 48.0F);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			// BaseActivity lets content draw under the status bar on API 21 and above, so the bar
			// is pushed down by the status bar height.
			actionBarParams.topMargin = SystemTools.getStatusBarHeight(this);
		}				
		rootContainer.addView(actionBarView, actionBarParams);
		
		View contentView = onCreateView();
		if(contentView != null)
			rootContainer.addView(contentView, LayoutHelper.createFrame(-1, -1.0F, Gravity.TOP, 0, 65, 0, 0));

		setContentView(rootContainer);		
		// Repeated here because the injection inside BaseActivity.onCreate ran before any content
		// existed.
		autoInjectAllField();
		
		// Called last, so subclasses can rely on actionBarView and the injected views being ready.
		init();
	}
	
	@Override
	protected int getLayoutId() {
		return 0;
	}

	protected void init(){}
	
	private OnActionBarItemClickListener onActionBarItemClickListener = new OnActionBarItemClickListener() {
		
		@Override
		public void onTitleClick() {}
		
		@Override
		public void onRightClick() {}
		
		@Override
		public void onBackClick() {
			finish();
		}
	};
	
	protected abstract View onCreateView();

}
