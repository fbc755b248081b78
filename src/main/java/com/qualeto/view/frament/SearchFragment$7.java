package com.qualeto.view.frament;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;

final class SearchFragment$7 implements OnLoadMoreListener {
    final SearchFragment searchFragment;

    SearchFragment$7(SearchFragment fragment) {
        this.searchFragment = fragment;
    }
    @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {

                // The increment happens before the request and onError does not undo it, so the
                // next load-more asks for the page after this one.
                this.searchFragment.page += 1;
                if (this.searchFragment.platform.equals("tb")) {
                    this.searchFragment.searchTaobao();
                } else {
                    this.searchFragment.searchOthers();
                }
            }
        }
