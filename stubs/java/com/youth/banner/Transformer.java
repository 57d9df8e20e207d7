// Stand-in for the unserved library Banner 1.4 (com.youth.banner): the page animations that
// Banner.setBannerAnimation takes, written from this app's calls.
package com.youth.banner;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class Transformer {
    /** The plain ViewPager slide. */
    public static Class<? extends ViewPager.PageTransformer> Default = DefaultTransformer.class;

    public static class DefaultTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View page, float position) {
            // Pages keep their place; the ViewPager's own scrolling is the slide.
        }
    }
}
