/*
 * RecyclerView adapter base that keeps items of type T in objectList and shows each one in a cell
 * view of type V built by setViewCell. Binding goes through ItemViewHolder.setData, which looks up
 * the item and calls the subclass's setData and then setListener for that cell. addList, setList
 * and clear change the list and trigger a full notifyDataSetChanged.
 */
package com.mirerix.edu.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * @describe 自定义基础列表适配器
 * 
 * @param <T>
 * @param <V>
 */
public abstract class BaseListAdapter<T, V> extends RecyclerView.Adapter<BaseListAdapter<T, V>.ItemViewHolder> {

    public Context mContext;
    public List<T> objectList;
    /**
     * Raw-typed, so the listener's T and V are not checked against the adapter's.
     */
    public OnItemClickListener onItemClickListener;
    
    public interface OnItemClickListener<T, V>{
        void onClick(final T item, int position, final V v);
    }

    public BaseListAdapter(Context context){
    	mContext = context;
    	objectList = new ArrayList<>();
    }
    
    
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void addList(List<T> list) {
        // A null list is ignored and no refresh is sent.
        if (list == null) {
            return;
        }
        objectList.addAll(list);
        notifyDataSetChanged();
    }

    public void setList(List<T> list) {
    	
        if (list == null) {
            return;
        }
        // Replaces rather than appends: the old items are cleared before the new ones are added.
        if(objectList != null && objectList.size() > 0){
        	objectList.clear();
        }        
        objectList.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        if (objectList == null) {
            return;
        }
        objectList.clear();
        notifyDataSetChanged();
    }

    public void setIsRecyclable(ItemViewHolder holder){
        // Marks every bound holder recyclable, undoing any earlier setIsRecyclable(false) on it.
        holder.setIsRecyclable(true);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        V v = setViewCell();
        // V is cast to View, so setViewCell must return a View subclass or this throws
        // ClassCastException.
        return new ItemViewHolder((View) v);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        setIsRecyclable(holder);
        if(holder != null){
        	holder.setData(position);
        }
    }

    @Override
    public int getItemCount() {
        // Both branches give objectList.size().
        return objectList.size() == 0 ? 0 : objectList.size();
    }

    public List<T> getObjectList() {
        // Recreates the list if a subclass has set it to null.
        if (objectList == null) {
            objectList = new ArrayList<>();
        }
        return objectList;
    }

    public abstract V setViewCell();
    
    public abstract void setData(final T entity, V v, int position);
    
    public abstract void setListener(final V v, final T entity, int position);
    
    public class ItemViewHolder extends RecyclerView.ViewHolder {
    	
        private final View v;
        
        public ItemViewHolder(View itemView) {
            super(itemView);
            v = itemView;
        }

        public void setData(int position) {
            // Guards against a position past the end; for example, position 5 with 5 items returns
            // without binding.
            if (objectList.size() <= position) {
                return;
            }
            T entity = objectList.get(position);
            // Item data is applied before listeners, so setListener sees the cell already filled.
            BaseListAdapter.this.setData(entity, (V) v, position);
            setListener((V) v, entity, position);
        }
    }

}
