// Stand-in for the unserved library Banner 1.4 (com.youth.banner): the click callback of Banner,
// written from this app's calls.
package com.youth.banner.listener;

public interface OnBannerClickListener {
    /** position is 1-based: the first image is 1 (FragmentFind reads bannerList.get(position-1)). */
    void OnBannerClick(int position);
}
