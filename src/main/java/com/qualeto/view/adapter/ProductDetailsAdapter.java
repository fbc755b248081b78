/*
 * Shows a product's detail pictures in a RecyclerView, one image per row, loaded through
 * GlideUtils.loadFitWidth. Image URLs without a scheme get one before loading. Each recycled row
 * has its Glide request cleared so the image view can be reused.
 */
package com.qualeto.view.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.qualeto.R;
import com.qualeto.model.ImageItem;
import com.qualeto.util.GlideUtils;

import java.util.List;

public class ProductDetailsAdapter extends RecyclerView.Adapter {
    public Context context;
    List<ImageItem> details;//详情图片的链接
    DisplayMetrics metrics;
    /**
     * Display width in pixels, read once in the constructor.
     */
    int screenWidth;
    public ProductDetailsAdapter(Context context, List<ImageItem> details){
        this.context = context;
        this.details = details;
        metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
    }
    @Override
    public int getItemCount() {
        return details.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // A value starting with "http" covers both http and https and is used as is; anything
        // else, such as one starting with "//", gets "https:" in front.
        if(details.get(position).imgUrl.startsWith("http")){
            GlideUtils.loadFitWidth(context, details.get(position).imgUrl, viewHolder.image);
        }else {
            GlideUtils.loadFitWidth(context, "https:"+details.get(position).imgUrl, viewHolder.image);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.detailpics_list_item, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public ImageView image;//详情的展示
        public TextView positionText;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.detailpics_item);
            positionText = itemView.findViewById(R.id.position_tv);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The superclass runs first, then the image's pending or finished load is cleared so a
        // late result cannot show in the reused row and its bitmap can be released.
        super.onViewRecycled(viewHolder);
        if (viewHolder.image!=null){
            // 回收时清除图片加载
            Glide.with(context).clear(viewHolder.image);
        }
    }
}
