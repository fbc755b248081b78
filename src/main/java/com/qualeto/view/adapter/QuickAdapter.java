/*
 * Generic RecyclerView base in which a subclass gives one layout id and a convert method. The base
 * handles the item count, inflation and binding, passing each item and its position to convert. VH
 * caches child views by id, so repeated lookups inside convert stay cheap.
 */
package com.qualeto.view.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 快速适配器
 */
public abstract class QuickAdapter<T> extends RecyclerView.Adapter{

    private List<T> data;

    public QuickAdapter(List<T> data){
        this.data = data;
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows.
        return data == null ? 0 : data.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns VH.
        convert((VH)holder, data.get(position), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return VH.create(parent,getLayoutId());
    }

    public abstract int getLayoutId();

    public abstract void convert(VH vh, T data, int position);

    public static class VH extends RecyclerView.ViewHolder{

        private View root;
        private SparseArray<View> views;

        private VH(View itemView) {
            super(itemView);
            this.root = itemView;
            views = new SparseArray<>();
        }


        public static VH create(ViewGroup parent,int viewId){
            View root = LayoutInflater.from(parent.getContext()).inflate(viewId, parent, false);
            return new VH(root);
        }

        /**
         * The first call for an id runs findViewById and stores the result, and later calls return
         * the stored view. An id not in the layout stores null, which reads as a miss, so it is
         * searched again each time. The cast is unchecked, so asking for the wrong view type fails
         * with ClassCastException at the caller.
         */
        public final <T extends View> T findView(int id) {

            View view = views.get(id);
            if (view == null) {
                view = root.findViewById(id);
                views.put(id, view);
            }
            return (T) view;
        }


    }

}
