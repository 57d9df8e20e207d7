// Stand-in for the unserved library PictureSelector 2.x (com.luck.picture.lib): a line between
// RecyclerView items, handed on to androidx's DividerItemDecoration (the theme's list divider),
// written from this app's calls.
package com.luck.picture.lib.decoration;

import android.content.Context;

import androidx.recyclerview.widget.DividerItemDecoration;

public class RecycleViewDivider extends DividerItemDecoration {
    /** orientation: LinearLayoutManager.VERTICAL or HORIZONTAL. */
    public RecycleViewDivider(Context context, int orientation) {
        super(context, orientation);
    }
}
