/*
 * Shows one notice row inflated from a layout resource, with title, content and time text views
 * that setData fills from a map.
 */
package com.mirerix.edu.ui.cell;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirerix.edu.R;
import com.mirerix.edu.base.LayoutHelper;
import com.mirerix.edu.tools.SystemTools;

import java.util.Map;

public class NoticeCell extends LinearLayout {

    private final TextView title;
    private final TextView time;
    private final TextView notice_cent;

    public NoticeCell(Context context) {
        super(context);
        // ViewGroup.LayoutParams(-1, -2) means match-parent width and wrap-content height, so the
        // row spans its parent and grows with its text.
        setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        View view = LayoutInflater.from(context).inflate(R.layout.notice_item, null);
        addView(view, LayoutHelper.createLinear(-1, -2));
        title = view.findViewById(R.id.notice_title);
        notice_cent = view.findViewById(R.id.notice_cent);
        time = view.findViewById(R.id.time);
    }

    public void setData(Map<String, Object> map) {
        if (map == null) {
            return;
        }

        // Each value goes through "" +, so a missing key yields the text "null" before filterNull
        // sees it; a null map leaves the previous text in place.
        String title = "" + map.get("title");
        title = SystemTools.filterNull(title);
        String notice = "" + map.get("content");
        notice = SystemTools.filterNull(notice);
        String timeS = "" + map.get("createTime");
        timeS = SystemTools.filterNull(timeS);
        timeS = SystemTools.dateEdit(timeS);
        this.title.setText(title);
        this.notice_cent.setText(notice);
        this.time.setText(timeS);

    }
}
