/*
 * Builds the home category list, where each row shows a top-level category's name above a nested
 * grid of its subcategories. Tapping a grid cell opens GoodsListActivity for that subcategory,
 * passing its name as "title" and its id as "subcid".
 */
package com.qualeto.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualeto.R;
import com.qualeto.model.CategoryResponse.Category;
import com.qualeto.model.CategoryResponse.Category.SubCategory;
import com.qualeto.view.activity.GoodsListActivity;
import com.qualeto.view.cuscom.GridViewForScrollView;

import java.util.List;

public final class HomeCategoryAdapter extends BaseAdapter {
    private Context context;
    private List<Category> items;

    public HomeCategoryAdapter(Context context, List<Category> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public final int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public final Object getItem(int position) { return items.size(); }

    @Override
    public final long getItemId(int position) { return position; }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // subCategories is captured by the click listener below, so it must be the list for the
        // category bound to this row.
        Category curCategory = items.get(position);
        List<SubCategory> subCategories = curCategory.subCategories;
        if (convertView == null) {
            view = View.inflate(context, R.layout.item_home, null);
            holder = new ViewHolder();
            holder.gridView = view.findViewById(R.id.gridView);
            holder.blankView = view.findViewById(R.id.blank);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // A new grid adapter is made on every bind, so a recycled row always shows the
        // subcategories of the category now bound.
        GridGoodsAdapter adapter = new GridGoodsAdapter(context, subCategories);
        holder.blankView.setText(curCategory.categoryName);
        holder.gridView.setAdapter(adapter);
        // The listener is replaced on each bind. Here position is the cell's index in the nested
        // grid, and it matches the index into subCategories because the grid adapter was built
        // from that same list.
        holder.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, GoodsListActivity.class);
                intent.putExtra("title", subCategories.get(position).categoryName);
                intent.putExtra("subcid", subCategories.get(position).categoryId);
                context.startActivity(intent);
            }
        });
        return view;
    }

    final static class ViewHolder {
        GridViewForScrollView gridView;
        TextView blankView;
    }
}
