/*
 * Receives suggestions for the text typed in SearchActivity, replaces the activity's list in
 * place, refreshes the adapter, and shows the list only when it holds entries.
 */
package com.qualeto.view.activity;

import android.view.View;

import com.qualeto.model.KeywordResponse;
import com.qualeto.util.BaseCallback;

final class SuggestCallback extends BaseCallback
{
    final SearchActivity activity;

    SuggestCallback(SearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object object)
    {
        KeywordResponse response = (KeywordResponse) object;
        // Only code 1 changes anything. Other codes leave the previous suggestions and their
        // visibility as they were.
        if (response.code == 1)
        {
            activity.suggestions.clear();
            activity.suggestions.addAll(response.keywords);
            activity.suggestAdapter.notifyDataSetChanged();
            // An empty result hides the list, so no blank area is left under the search box.
            activity.wordRecycler.setVisibility(activity.suggestions.size() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onError(String string)
    {
        System.out.println("获取联想词请求失败" + string);
    }
}
