/*
 * Turns a tap on a suggestion row into a search for that suggestion's full keyword.
 */
package com.qualeto.view.activity;

import android.view.View;

import com.qualeto.model.KeywordResponse;

final class WordClickListener implements View.OnClickListener
{
    final SearchWordAdapter adapter;
    final KeywordResponse.KeywordItem item;

    WordClickListener(SearchWordAdapter adapter, KeywordResponse.KeywordItem keywordItem)
    {
        this.adapter = adapter;
        this.item = keywordItem;
    }

    @Override
    public void onClick(View v)
    {
        // Goes through SearchActivity.search, so a tapped suggestion gets the same platform check
        // and history update as typed text.
        adapter.activity.search(item.keyword);
    }
}
