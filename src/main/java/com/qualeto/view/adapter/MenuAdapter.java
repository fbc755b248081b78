/*
 * Shows category names as a menu list in which the one entry at selectedIndex is drawn selected
 * and bold.
 */
package com.qualeto.view.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qualeto.R;
import com.qualeto.model.CategoryResponse.Category;

import java.util.List;

public final class MenuAdapter extends BaseAdapter {
    private Context context;
    private List<Category> items;
    /**
     * Index of the highlighted row, starting at 0. It is read only in getView, so after changing
     * it the rows must be rebound, for example with notifyDataSetChanged, before the highlight
     * moves.
     */
    public int selectedIndex = 0;

    public MenuAdapter(Context context, List<Category> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public final int getCount() {
        // A null list throws here.
        return items.size();
    }

    @Override
    public final Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_menu, null);
            holder.nameView = convertView.findViewById(R.id.item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(items.get(position).categoryName);
        // Selection is set on every bind, so a recycled row that was highlighted before is
        // cleared. The typeface then follows that state: bold when selected, normal otherwise.
        holder.nameView.setSelected(position == selectedIndex);
        holder.nameView.setTypeface(holder.nameView.isSelected() ?
                Typeface.defaultFromStyle(Typeface.BOLD)
                : Typeface.defaultFromStyle(Typeface.NORMAL));
        return convertView;
    }

    static final class ViewHolder {
        TextView nameView;
    }
}
