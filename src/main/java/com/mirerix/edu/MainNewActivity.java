/*
 * Hosts a bottom tab bar over a full-screen container and swaps four fragments in that container
 * as tabs are tapped. onCreate builds the view tree in code. Then initFragment creates every
 * fragment up front, each given inherited session values as arguments, and shows the first. Tab
 * clicks go through the listener to switchFragment, which hides the previous fragment and shows
 * the chosen one, so lastfragment must always hold the index on screen. A second back press within
 * two seconds closes the activity.
 */
package com.mirerix.edu;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.mirerix.edu.base.BaseFragmentActivity;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.cell.TabBarView;
import com.mirerix.edu.ui.fargment.ClassesFragment;
import com.mirerix.edu.ui.fargment.FragmentFind;
import com.mirerix.edu.ui.fargment.FragmentLearn;
import com.mirerix.edu.ui.fargment.MeFragment;

public class MainNewActivity extends BaseFragmentActivity {
    /**
     * 上次按返回键的时间。
     */
    private long exitTime = 0;

    private int lastfragment = -1;//用于记录上个选择的Fragment

    private FrameLayout container;
    /**
     * Slots are fixed by initFragment as 0 ClassesFragment, 1 FragmentFind, 2 FragmentLearn, 3
     * MeFragment, and tab indices index straight into this array.
     */
    private Fragment[] fragments;
    private TabBarView tabBarView;

    @Override
    protected int getLayoutId() {
        // Returns 0 because onCreate builds and sets the content view itself.
        return 0;
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        manager.add(this);

        boolean isTeacher = getIntent().getExtras().getBoolean("isTeacher");
        FrameLayout frameLayout = new FrameLayout(this);
        container = new FrameLayout(this);
        // Every fragment transaction targets R.id.fragment_container, so without this id replace
        // and add would find no view to put fragments in.
        container.setId(R.id.fragment_container);
        frameLayout.addView(container, LayoutHelper.createFrame(-1, -1f));
        tabBarView = new TabBarView(this);
        tabBarView.setOnTabItemClickListener(onTabItemClickListener);
        // Added after the container, so the FrameLayout draws the tab bar on top of it, anchored
        // to the bottom edge.
        frameLayout.addView(tabBarView, LayoutHelper.createFrame(-1, -2, Gravity.BOTTOM));
        setContentView(frameLayout);

        // Must run after tabBarView exists, since initFragment marks tab 0 as selected.
        initFragment();

        if(!isTeacher){
            // Index 2 is the FragmentLearn slot; the fragment itself is still created for
            // non-teachers.
            tabBarView.setIndexGone(2);
        }
    }

    // 创建fragment并显示第一个
    private void initFragment() {
        fragments = new Fragment[]{
                newClassesFragment(),
                newFragmentFind(),
                newFragmentLearn(),
                newMeFragment(),
        };

        lastfragment = 0;
        // replace clears the container and adds fragment 0, and switchFragment relies on it being
        // already added when it later hides it.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragments[lastfragment]).show(fragments[lastfragment]).commit();
        tabBarView.curSelected(0);
    }

    private void switchFragment(int index) {
        // Tapping the tab already shown does nothing, so the fragment is not hidden and shown
        // again.
        if (lastfragment == index) return;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Hiding instead of removing keeps each fragment alive, so a tab comes back as it was
        // left; e.g. from tab 0 to 1: hide 0, add 1 on first visit, show 1; back to 0: hide 1, 0
        // is already added, show 0.
        ft.hide(fragments[lastfragment]);//隐藏上个Fragment
        if (!fragments[index].isAdded()) {
            ft.add(R.id.fragment_container, fragments[index]);
        }
        // commitAllowingStateLoss does not throw if the activity state was already saved, but such
        // a change may be lost if the activity is later restored.
        ft.show(fragments[index]).commitAllowingStateLoss();
        tabBarView.curSelected(index);

        // Updated last so the next switch hides the fragment that is really showing.
        lastfragment = index;
    }

    /**
     * Each factory passes inherited session values as arguments; the set differs per fragment, and
     * only ClassesFragment gets both school name and school position.
     */
    private Fragment newClassesFragment() {
        Fragment fragment = new ClassesFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("accessToken", accessToken);
        bundle.putString("schoolName", schoolName);
        bundle.putString("schoolPosition", schoolPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    private Fragment newFragmentFind() {
        Fragment fragment = new FragmentFind();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("accessToken", accessToken);
        fragment.setArguments(bundle);
        return fragment;
    }

    private Fragment newFragmentLearn() {
        Fragment fragment = new FragmentLearn();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("accessToken", accessToken);
        bundle.putString("schoolName", schoolName);
        fragment.setArguments(bundle);
        return fragment;
    }

    private Fragment newMeFragment() {
        Fragment fragment = new MeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("accessToken", accessToken);
        bundle.putString("schoolPosition", schoolPosition);
        fragment.setArguments(bundle);
        return fragment;
    }

    private TabBarView.OnTabItemClickListener onTabItemClickListener = new TabBarView.OnTabItemClickListener() {
        @Override
        public void onItem(int index) {
            switchFragment(index);
        }
    };

    /**
     * 监听返回键。
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the key-down of back is handled here; other keys and the back key-up fall through
        // to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // 与上次按返回键的间隔不超过2秒则退出程序，否则提示再按一次。
            if (System.currentTimeMillis() - exitTime <= 2000) {
                // 结束程序。
                manager.close();

                finish();
                System.gc();
            } else {
                // Resetting exitTime opens a new two-second window; since it starts at 0 the first
                // press shows this hint, and e.g. after a hint at t, a press at t+1500 gives 1500
                // <= 2000 and exits, while one at t+2500 shows the hint again.
                SystemTools.Toast(this, "再按一次退出程序");
                // 更新exitTime。
                exitTime = System.currentTimeMillis();
            }
            // Consumes the event so the default back handling does not also close the activity.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
