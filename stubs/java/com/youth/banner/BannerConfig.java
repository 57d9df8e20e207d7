// Stand-in for the unserved library Banner 1.4 (com.youth.banner): the style and indicator
// gravity values this app passes to Banner, written from this app's calls.
package com.youth.banner;

public class BannerConfig {
    /** Banner style: a row of dots, one per image. */
    public static final int CIRCLE_INDICATOR = 1;
    /** Indicator gravity: centred at the bottom. */
    public static final int CENTER = 6;
}
