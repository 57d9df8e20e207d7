/*
 * Shows a three-page swipeable introduction on the app's first run and then hands off to
 * LoginActivity. onCreate copies the adverUrl and targetUrl extras and asks isFirst whether the
 * first-run flag is still set. On later launches it forwards both values straight to
 * LoginActivity. initView inflates the three pages into mList, which GuideAdapter serves to the
 * ViewPager. A page listener moves the step indicator and hides btn_back on the last page. Both
 * btn_back and the start button on the third page forward the same two extras to LoginActivity.
 */
package com.mirerix.edu.ui.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.mirerix.edu.R;
import com.mirerix.edu.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {

    private ViewPager mViewPager;
    private TextView mStepTv0;
    private TextView mStepTv1;
    private TextView mStepTv2;

    /**
     * Holds the three inflated pages in display order; GuideAdapter reads it by position, so each
     * index matches the ViewPager page number.
     */
    private List<View> mList = new ArrayList<>();
    private Button btn_back;
    private String adverUrl ="";
    private String targetUrl ="";
    @Override
    protected int getLayoutId() {
        return R.layout.activity_guide;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Bundle mencExtras = getIntent().getExtras();
        if(mencExtras!=null){
            // These fields default to empty, but become null if the intent has extras without
            // these keys, since Bundle.getString returns null for a missing key.
            adverUrl = mencExtras.getString("adverUrl");
            targetUrl = mencExtras.getString("targetUrl");
        }

        // isFirst clears the flag as it reads it, so only the first launch reaches the guide; on
        // every later one this activity is finished and LoginActivity is started with the two
        // extras.
        if (!isFirst()) {
            Bundle bundle = new Bundle();
            bundle.putString("adverUrl", adverUrl);
            bundle.putString("targetUrl", targetUrl);
            interceptor.startActivityAndFinishCurrent(this, LoginActivity.class, bundle);
        }

        initView();

    }

    private void initView() {

        btn_back = (Button) findViewById(R.id.btn_back);


        mStepTv0 = (TextView) findViewById(R.id.page_step_0);
        mStepTv1 = (TextView) findViewById(R.id.page_step_1);
        mStepTv2 = (TextView) findViewById(R.id.page_step_2);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("adverUrl", adverUrl);
                bundle.putString("targetUrl", targetUrl);
                interceptor.startActivityAndFinishCurrent(GuideActivity.this, LoginActivity.class, bundle);
            }
        });


        mViewPager = (ViewPager) findViewById(R.id.mViewPager);

        // Pages are inflated once here and kept for the activity's life; the adapter re-attaches
        // these same instances rather than creating new ones.
        view1 = View.inflate(this, R.layout.guide1, null);
        view2 = View.inflate(this, R.layout.guide2, null);
        view3 = View.inflate(this, R.layout.guide3, null);
        // Only the third page carries the start button, so it is looked up in view3 rather than in
        // the activity layout.
        ImageView start_btn = (ImageView) view3.findViewById(R.id.start_btn);
        start_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("adverUrl", adverUrl);
                bundle.putString("targetUrl", targetUrl);
                interceptor.startActivityAndFinishCurrent(GuideActivity.this, LoginActivity.class, bundle);
            }
        });

        mList.add(view1);
        mList.add(view2);
        mList.add(view3);

        // 设置适配器
        mViewPager.setAdapter(new GuideAdapter());

        // ViewPager的滚动监听
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {

                // Exactly one of the three step markers gets the point drawable, matching the
                // selected index, and the others get the circle; btn_back is hidden only on the
                // last page, where the start button takes its place.
                switch (arg0) {
                    case 0:
                        btn_back.setVisibility(View.VISIBLE);
                        mStepTv0.setBackground(getDrawable(R.drawable.guide_step_point));
                        mStepTv1.setBackground(getDrawable(R.drawable.guide_step_circle));
                        mStepTv2.setBackground(getDrawable(R.drawable.guide_step_circle));

                        break;
                    case 1:
                        btn_back.setVisibility(View.VISIBLE);
                        mStepTv0.setBackground(getDrawable(R.drawable.guide_step_circle));
                        mStepTv1.setBackground(getDrawable(R.drawable.guide_step_point));
                        mStepTv2.setBackground(getDrawable(R.drawable.guide_step_circle));
                        break;
                    case 2:
                        btn_back.setVisibility(View.GONE);
                        mStepTv0.setBackground(getDrawable(R.drawable.guide_step_circle));
                        mStepTv1.setBackground(getDrawable(R.drawable.guide_step_circle));
                        mStepTv2.setBackground(getDrawable(R.drawable.guide_step_point));
                        break;
                }

            }

        });
    }

    private View view1;
    private View view2;
    private View view3;

    /**
     * Returns true only while the isFirstRun key in the private "share" preferences is missing or
     * true, and writes false synchronously with commit before returning, so any later call returns
     * false.
     */
    private boolean isFirst() {
        SharedPreferences sp = getSharedPreferences("share", MODE_PRIVATE);
        boolean isFirstRun = sp.getBoolean("isFirstRun", true);
        SharedPreferences.Editor editor = sp.edit();
        if (isFirstRun) {
            editor.putBoolean("isFirstRun", false);
            editor.commit();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Serves the fixed page views from mList; each view doubles as the page key returned by
     * instantiateItem, which is why isViewFromObject compares by identity.
     */
    class GuideAdapter extends PagerAdapter {

        @Override
        public int getCount() {

            return mList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            container.addView(mList.get(position));

            return mList.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaches the page from the container only; the view stays in mList so
            // instantiateItem can attach it again when the user swipes back.
            container.removeView(mList.get(position));
        }
    }
}
