/*
 * Contract for one item kind: layout id, type match, and binding.
 */
package com.mirerix.edu.ui.adapter.recyclerview;

public interface ItemViewDelegate<T>{

     int getItemViewLayoutId();

     boolean isForViewType(T item, int position);

     void convert(ViewHolder holder, T t, int position);
}
