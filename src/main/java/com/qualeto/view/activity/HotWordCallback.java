/*
 * Receives the hot-search list requested in SearchActivity.initListeners and swaps it into the
 * activity's hotWordItems, then refreshes hotAdapter. Failures are only printed.
 */
package com.qualeto.view.activity;

import com.qualeto.model.HotWordResponse;
import com.qualeto.util.BaseCallback;

final class HotWordCallback extends BaseCallback
{
    final SearchActivity activity;

    HotWordCallback(SearchActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object object)
    {
        HotWordResponse response = (HotWordResponse) object;
        // Only code 1 replaces the list. Any other code keeps whatever rows were already shown.
        if (response.code == 1)
        {
            // Clearing and refilling the existing list, instead of assigning a new one, keeps
            // HotWordAdapter pointing at the same list instance.
            activity.hotWordItems.clear();
            activity.hotWordItems.addAll(response.words);
            activity.hotAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onError(String string)
    {
        System.out.println("获取热搜版请求失败" + string);
    }
}
