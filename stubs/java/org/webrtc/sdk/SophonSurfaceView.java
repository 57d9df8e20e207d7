// Stand-in for the unserved Alibaba RTC SDK 1.x (org.webrtc.sdk.SophonSurfaceView): the surface the
// engine renders video into; this stand-in renders nothing. Written from this app's calls.
package org.webrtc.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SophonSurfaceView extends SurfaceView {

    public SophonSurfaceView(Context context) {
        super(context);
    }

    /** For layouts (live_broad_cast: sf_local_view). */
    public SophonSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
