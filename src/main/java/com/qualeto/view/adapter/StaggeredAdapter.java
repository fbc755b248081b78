/*
 * Generic RecyclerView base for a list whose rows all use one fixed layout, so subclasses write
 * only convert. convert receives the holder, the item and its position. VH caches child views by
 * id for cheap repeated lookups.
 */
package com.qualeto.view.adapter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.qualeto.R;

import java.util.List;

/**
 * 瀑布适配器
 */
public abstract class StaggeredAdapter<T> extends RecyclerView.Adapter{

    private List<T> data;

    public StaggeredAdapter(List<T> data){
        this.data = data;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        convert((VH)holder, data.get(position), position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, and every holder gets the same layout.
        return VH.create(parent);
    }

    public abstract void convert(VH vh, T data, int position);

    public static class VH extends RecyclerView.ViewHolder{

        private View root;
        private SparseArray<View> views;

        private VH(View itemView) {
            super(itemView);
            this.root = itemView;
            views = new SparseArray<>();
        }


        public static VH create(ViewGroup parent){
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_guess_item_layout, parent, false);
            return new VH(root);
        }

        /**
         * Each id is looked up once and then served from the SparseArray; the returned type is an
         * unchecked cast.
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
