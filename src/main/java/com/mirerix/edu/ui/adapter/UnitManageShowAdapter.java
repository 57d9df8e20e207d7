package com.mirerix.edu.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;

import java.util.List;
import java.util.Map;

/**
 * Grid of a book's units (maps with id, title, photoCoverUrl) in the unit manager. It is the
 * made_item grid of MadeBookShowAdapter, so the static setVst(0) shows the selection marks on
 * every drawn unit (any other value hides them) and setBask(position) marks the chosen unit.
 */
public class UnitManageShowAdapter extends MadeBookShowAdapter {

    public UnitManageShowAdapter(Context context, LayoutInflater inflater, List<Map<String, Object>> datas) {
        super(context, inflater, datas);
    }
}
