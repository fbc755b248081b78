/*
 * Fills a grid with subcategory cells, each showing the subcategory name and its picture loaded
 * through Glide. Cells reuse a holder kept in the view tag, and a null list shows no cells.
 */
package com.qualeto.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.qualeto.R;
import com.qualeto.model.CategoryResponse.Category.SubCategory;

import java.util.List;

public final class GridGoodsAdapter extends BaseAdapter {
    private Context context;
    private List<SubCategory> items;

    public GridGoodsAdapter(Context context, List<SubCategory> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getCount() { return items != null ? items.size() : 0; }

    @Override
    public final Object getItem(int position) { return items.size(); }

    @Override
    public final long getItemId(int position) {
        return position;
    }
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // The item is read before the view is chosen; the holder only caches views, and every bind
        // overwrites both name and picture.
        final SubCategory item = items.get(position);
        if (convertView == null) {
            // Inflated without a root, so the item layout's own layout_ attributes are not
            // resolved here.
            view = View.inflate(context, R.layout.item_home_category, null);
            holder = new ViewHolder();
            holder.nameView = view.findViewById(R.id.item_home_name);
            holder.albumView = view.findViewById(R.id.item_album);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.nameView.setText(item.categoryName);
        // CenterCrop fills the cell and cuts off the overflow. DiskCacheStrategy.ALL caches both
        // the downloaded data and the transformed result, so scrolling back reuses the cropped
        // image. The image is decoded at source size in RGB_565, and a failed load shows the error
        // icon.
        Glide.with(context).load(item.categoryPicUrl).apply(RequestOptions.bitmapTransform( new CenterCrop())).diskCacheStrategy(DiskCacheStrategy.ALL)
                .format(DecodeFormat.PREFER_RGB_565).override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .error(R.mipmap.goods_error_icon).into(holder.albumView);
        return view;
    }

    /**
     * Holds the cell's two views so recycled cells skip the lookups.
     */
    final static class ViewHolder {
        TextView nameView;
        ImageView albumView;
    }
}
