package com.qualeto.view.frament;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

final class SearchFragment$6 implements OnRefreshListener {
    final SearchFragment searchFragment;

    SearchFragment$6(SearchFragment fragment) {
        this.searchFragment = fragment;
    }
    @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {

                // Pull-to-refresh restarts at page 1, so onSearchResult replaces the list. The
                // keyword and sort settings carry over.
                this.searchFragment.page = 1;
                if (this.searchFragment.platform.equals("tb")) {
                    this.searchFragment.searchTaobao();
                } else {
                    this.searchFragment.searchOthers();
                }
            }
        }
