package com.mirerix.edu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.List;
import java.util.Map;

/**
 * Grid of books (maps with id, title, photoCoverUrl) shown as cover and title. It is the e-book
 * grid of LessonShowAdapter with the sp_show marker hidden; getItem returns the row map.
 */
public class CategoryShowAdapter extends LessonShowAdapter {

    public CategoryShowAdapter(Context context, LayoutInflater inflater, List<Map<String, Object>> datas) {
        super(context, inflater, datas, 0);
    }
}
