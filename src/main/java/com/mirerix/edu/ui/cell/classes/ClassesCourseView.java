/*
 * Wraps a titled list of recent courses in a rounded, elevated card. A TitleView header with a
 * fixed value on the right sits above a vertical RecyclerView whose rows come from a
 * ClassCourseAdapter. Callers attach header taps, item taps and data through the three public
 * methods, each of which hands straight off to the header or to the adapter.
 */
package com.mirerix.edu.ui.cell.classes;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mirerix.edu.base.BaseListAdapter;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.SystemTools;
import com.mirerix.edu.ui.adapter.ClassCourseAdapter;
import com.mirerix.edu.ui.cell.TitleView;
import com.mirerix.edu.ui.component.MRecyclerView;

import java.util.List;

public class ClassesCourseView extends CardView {

    private final TitleView titleView;
    private final ClassCourseAdapter classCourseAdapter;

    public ClassesCourseView(Context context) {
        super(context);

        setCardElevation(SystemTools.dp(5));
        setPreventCornerOverlap(true);
        setRadius(SystemTools.dp(17));

        LinearLayout cardContainer = new LinearLayout(context);
        cardContainer.setOrientation(LinearLayout.VERTICAL);
        addView(cardContainer, LayoutHelper.createFrame(-1, -2));

        titleView = new TitleView(context, "近期课程");
        titleView.setValue("全部");
        cardContainer.addView(titleView, LayoutHelper.createLinear(-1, -2, 10, 5, 10, 5));

        MRecyclerView mRecyclerView=new MRecyclerView(context);
        mRecyclerView.setHasFixedSize(true);
        // This tint shows through the one-pixel gaps RecycleDiv leaves above each row, which draws
        // thin separators.
        mRecyclerView.setBackgroundColor(0xffe4ecf4);
        LinearLayoutManager layoutManager=new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);//设置rv的方向
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.addItemDecoration(new RecycleDiv());
        // With nested scrolling off, the list does not pass its scroll movement on to a scrolling
        // parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setMaxHeight(true);
        cardContainer.addView(mRecyclerView, LayoutHelper.createLinear(-1, -2));
        classCourseAdapter=new ClassCourseAdapter(context);
        mRecyclerView.setAdapter(classCourseAdapter);
    }

    /**
     * The whole header row, not just its value text, receives this click.
     */
    public void setOnAllListener(OnClickListener onAllListener) {
        titleView.setOnClickListener(onAllListener);
    }

    public void setOnItemClickListener(BaseListAdapter.OnItemClickListener onItemClickListener){
        classCourseAdapter.setOnItemClickListener(onItemClickListener);
    }

    /**
     * The list goes to the adapter untyped, so its elements must be whatever ClassCourseAdapter
     * expects.
     */
    public void setData(List list){
        classCourseAdapter.setList(list);
    }

    private class RecycleDiv extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            // Every row, including the first, is pushed down by one pixel.
            outRect.set(0, 1, 0, 0);
        }
    }
}
