/*
 * Shows a list of strings in a RecyclerView, each in the single TextView of the item layout.
 */
package com.qualeto.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.qualeto.R;

import java.util.ArrayList;

public class RecyclerViewAdapter extends RecyclerView.Adapter {
    private Context context;
    private ArrayList<String> texts;

    public RecyclerViewAdapter(Context context, ArrayList<String> texts) {
        this.context = context;
        this.texts = texts;
    }

    @Override
    public int getItemCount() {
        return texts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextHolder textHolder = (TextHolder) holder;
        textHolder.textView.setText(texts.get(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the adapter's context rather than the parent's; parent still supplies
        // layout params without the view being attached.
        View view = LayoutInflater.from(context).inflate(R.layout.item_rv, parent, false);
        return new TextHolder(view);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, and they only matter to RecyclerView once stable ids are turned on
        // for this adapter.
        return position;
    }

    /**
     * Looks up its TextView once at creation, so binding only sets text.
     */
    final class TextHolder extends RecyclerView.ViewHolder {
        private TextView textView;

        TextHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.tv);
        }
    }
}
