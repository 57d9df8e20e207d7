package com.mirerix.edu.base;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Base of the main fragments. lazyLoad() runs whenever the fragment is visible with its view
 * created: at the start of onViewCreated (before the subclass body that follows super), when a
 * ViewPager makes it the current page (setUserVisibleHint(true)) and when a hidden fragment is
 * shown again (onHiddenChanged(false)).
 */
public abstract class BaseFragment extends Fragment {

    private boolean viewCreated;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewCreated = true;
        loadIfVisible();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadIfVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        loadIfVisible();
    }

    private void loadIfVisible() {
        if (viewCreated && getUserVisibleHint() && !isHidden()) {
            lazyLoad();
        }
    }

    protected abstract void lazyLoad();
}
