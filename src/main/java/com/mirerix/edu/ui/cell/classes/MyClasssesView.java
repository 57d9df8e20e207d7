/*
 * Shows an elevated, rounded card with a header row and a two-column grid of class cells. The
 * header acts as the see-all control through setOnAllListener, while the cell listener and the
 * list are only forwarded to the MyClassesAdapter that feeds the grid. Nested scrolling is off, so
 * the grid moves with an outer scrolling container instead of scrolling by itself.
 */
package com.mirerix.edu.ui.cell.classes;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.adapter.MyClassesAdapter;
import com.mirerix.edu.ui.cell.TitleView;
import com.mirerix.edu.ui.component.MRecyclerView;

import java.util.List;

public class MyClasssesView extends CardView {

    private final TitleView titleView;
    private final MyClassesAdapter myClassesAdapter;

    public MyClasssesView(Context context) {
        super(context);
        setCardElevation(SystemTools.dp(5));
        setPreventCornerOverlap(true);
        setRadius(SystemTools.dp(17));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        addView(layout,LayoutHelper.createFrame(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        titleView = new TitleView(context,"我的班级");
        titleView.setValue("全部");
        layout.addView(titleView,LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,10,5,10,5));

        MRecyclerView recyclerView = new MRecyclerView(context);
        recyclerView.setHasFixedSize(true);
        recyclerView.setBackgroundColor(0xffe4ecf4);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Adds the thin divider lines between cells; see RecycleDiv.
        recyclerView.addItemDecoration(new RecycleDiv());
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setMaxHeight(true);
        myClassesAdapter = new MyClassesAdapter(context);
        recyclerView.setAdapter(myClassesAdapter);
        layout.addView(recyclerView,LayoutHelper.createLinear(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnClassesCellListener(MyClassCell.OnClassesCellListener onClassesCellListener) {
        myClassesAdapter.setOnClassesCellListener(onClassesCellListener);
    }

    public void setOnAllListener(OnClickListener onClickListener){
        titleView.setOnClickListener(onClickListener);
    }

    /**
     * The list goes to the adapter unchanged; this view keeps no copy.
     */
    public void setData(List list){
        myClassesAdapter.setList(list);
    }

    /**
     * Leaves 1-pixel gaps through which the grid's background color shows as divider lines. With
     * no span lookup set, each item takes one of the two columns, so even positions are
     * left-column cells and get only a top gap, while odd ones also get a left gap. For position 3
     * (right column, second row) the offsets are left 1, top 1. The values are raw pixels, not dp.
     */
    private class RecycleDiv extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position % 2 == 0) {
                outRect.set(0, 1, 0, 0);
            } else {
                outRect.set(1, 1, 0, 0);
            }
        }
    }

}
