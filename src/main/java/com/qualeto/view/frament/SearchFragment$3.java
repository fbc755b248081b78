package com.qualeto.view.frament;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

final class SearchFragment$3 extends RecyclerView.OnScrollListener {
    final SearchFragment searchFragment;

    SearchFragment$3(SearchFragment fragment) {
        this.searchFragment = fragment;
    }
    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // The button shows once the first visible row is past index 10. It is checked only when
        // the scroll state changes, not on every scrolled pixel.
        int firstVisibleItemPosition=((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        this.searchFragment.floatingActionButton.setVisibility(firstVisibleItemPosition>10?View.VISIBLE:View.GONE);



    }
}
