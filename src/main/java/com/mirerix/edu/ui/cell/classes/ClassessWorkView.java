/*
 * Shows a rounded card with a title row above a vertical list of homework entries backed by
 * ClassWordAdapter. A tap on the title row goes to the listener given to setOnAllListener, and a
 * tap on a row goes to the adapter's item listener. setData hands the role flag and the list to
 * the adapter.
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
import com.mirerix.edu.ui.adapter.ClassWordAdapter;
import com.mirerix.edu.ui.cell.TitleView;
import com.mirerix.edu.ui.component.MRecyclerView;

import java.util.List;

public class ClassessWorkView extends CardView {

    private final ClassWordAdapter wordAdapter;
    private final TitleView titleView;

    public ClassessWorkView(Context context) {
        super(context);
        setCardElevation(SystemTools.dp(3));
        setPreventCornerOverlap(true);
        setRadius(SystemTools.dp(17));
        setContentPadding(SystemTools.dp(10),0,SystemTools.dp(10),SystemTools.dp(15));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        addView(layout,LayoutHelper.createFrame(-1,-2));

        // setOnAllListener attaches directly to this view, so the whole title row is the click
        // target.
        titleView = new TitleView(context,"我的作业");
        titleView.setValue("全部");
        layout.addView(titleView,LayoutHelper.createLinear(-1,-2,0,5,0,5));
        
        MRecyclerView wordListView = new MRecyclerView(context);
        wordListView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(context);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        wordListView.setLayoutManager(mLayoutManager);
        wordListView.addItemDecoration(new RecycleDiv());
        // With nested scrolling turned off, the list does not take part in nested scrolls with an
        // enclosing scrolling parent.
        wordListView.setNestedScrollingEnabled(false);
        wordListView.setMaxHeight(true);
        wordAdapter = new ClassWordAdapter(context);
        wordListView.setAdapter(wordAdapter);
        layout.addView(wordListView,LayoutHelper.createLinear(-1,-2));
    }

    public void setOnAllListener(OnClickListener onAllListener){
        titleView.setOnClickListener(onAllListener);
    }

    public void setOnItemClickListener(BaseListAdapter.OnItemClickListener itemClickListener) {
        wordAdapter.setOnItemClickListener(itemClickListener);
    }

    /**
     * The role is set before the list, so any rebind that setList starts already sees the new
     * role. The list is raw-typed, and its elements must be whatever ClassWordAdapter binds.
     */
    public void setData(List list,boolean isTeacher){
        wordAdapter.setTeacher(isTeacher);
        wordAdapter.setList(list);
    }

    /**
     * Adds a 10 dp top gap to every item except adapter position 0, so gaps fall only between
     * items: three items get 0, 10 and 10. A view with no adapter position (-1) also gets the gap.
     */
    private class RecycleDiv extends RecyclerView.ItemDecoration{

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if (position != 0) {
                outRect.set(0, SystemTools.dp(10), 0, 0);
            }
        }
    }
}
