/*
 * Adapter for the category grid in SearchPopupWindow. Each cell shows a category's name and
 * picture, and the cell at the starting position is drawn selected. Every cell gets a
 * CategoryClickListener that reports the tapped position back through this adapter's popup and
 * key.
 */
package com.qualeto.view.cuscom;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.Target;
import com.qualeto.R;
import com.qualeto.model.CategoryResponse;
import com.qualeto.view.adapter.QuickAdapter;

import java.util.List;

final class CategoryAdapter extends QuickAdapter<CategoryResponse.Category> {
    final SearchPopupWindow popup;
    /**
     * Fixed at construction and compared with each bound position. The highlight does not move on
     * tap, because a tap dismisses the popup.
     */
    final int selected;
    final Context context;
    /**
     * Always null as constructed, so CategoryClickListener posts under "categroy_updata".
     */
    final String fallbackKey;

    CategoryAdapter(SearchPopupWindow popup, List<CategoryResponse.Category> data, int selected, Context context) {
        super(data);
        this.popup = popup;
        this.selected = selected;
        this.context = context;
        this.fallbackKey = null;
    }

    @Override
    public int getLayoutId() {
        return R.layout.cat_popup_item;
    }

    @Override
    public void convert(QuickAdapter.VH holder, CategoryResponse.Category category, int position) {
        TextView typeText = holder.findView(R.id.type_tv);
        typeText.setText(category.categoryName);
        // Only the row whose position equals selected is marked selected.
        typeText.setSelected(this.selected == position);
        ImageView icon = holder.findView(R.id.categorytype_iv);
        // When the picture URL is null, the bundled default icon loads instead, and a failed load
        // shows the error icon. Images are cached on disk and decoded as RGB_565 at full size.
        Glide.with(this.context)
                .load(category.categoryPicUrl == null ? (Object) R.mipmap.tuijian : category.categoryPicUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .format(DecodeFormat.PREFER_RGB_565)
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .error(R.mipmap.goods_error_icon)
                .into(icon);
        // A new listener is built on each bind so that it captures this cell's current position.
        holder.findView(R.id.cate_layout).setOnClickListener(new CategoryClickListener(this, position));
    }
}
