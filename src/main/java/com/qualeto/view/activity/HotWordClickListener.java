/*
 * Handles a tap on a hot-search row by branching on the item's jType. Shopping types go through
 * ShoppingService, h5page opens WebViewActivity, and apppage starts an activity by class name. One
 * apppage target instead posts EventBus events and closes the search screen. The adapter is held
 * only to reach its SearchActivity. A jType outside these values does nothing.
 */
package com.qualeto.view.activity;

import android.content.Intent;
import android.view.View;

import com.qualeto.http.ShoppingService;
import com.qualeto.model.HotWordResponse;
import com.qualeto.util.CommonUtils;
import com.qualeto.util.Payload;
import com.qualeto.view.frament.HhyxFragment;

import org.greenrobot.eventbus.EventBus;

final class HotWordClickListener implements View.OnClickListener
{
    final HotWordAdapter adapter;
    final HotWordResponse.HotWord item;

    HotWordClickListener(HotWordAdapter adapter, HotWordResponse.HotWord hotWord)
    {
        this.adapter = adapter;
        this.item = hotWord;
    }

    @Override
    public void onClick(View v)
    {
        if (item.jType.equals("pdd"))
        {
            // tags must hold at least two comma-separated parts. For "a,b", "a" and "b" are passed
            // on as the last two arguments.
            String[] tags = item.tags.split(",");
            ShoppingService.getInstance().openPddLink(adapter.activity, item.title, item.toUrl, tags[0], tags[1]);
        }
        else if (item.jType.equals("tb"))
        {
            ShoppingService.getInstance().openTaobao(adapter.activity, item.toUrl);
        }
        else if (item.jType.equals("jd"))
        {
            ShoppingService.getInstance().convertChannelLink(adapter.activity, "jd", item.toUrl);
        }
        else if (item.jType.equals("wph"))
        {
            ShoppingService.getInstance().convertChannelLink(adapter.activity, "wph", item.toUrl);
        }
        else if (item.jType.equals("h5page"))
        {
            Intent intent = new Intent(adapter.activity, WebViewActivity.class);
            intent.putExtra("title", item.title);
            intent.putExtra("url", item.toUrl);
            adapter.activity.startActivity(intent);
        }
        else if (item.jType.equals("apppage"))
        {
            Intent intent = new Intent();
            // For apppage, toUrl holds a fully qualified class name inside the app package, not a
            // URL.
            intent.setClassName(adapter.activity, item.toUrl);
            if (item.toUrl.equals("com.qualeto.view.activity.SearchGoodsActivity"))
            {
                intent.putExtra("keyWord", item.words);
                intent.putExtra("platform", adapter.activity.platform);
                // Opening the goods search from a hot word records it in history just like a typed
                // search, and refreshes the history block at once.
                CommonUtils.addSearchHistory(item.title);
                adapter.activity.updateHistoryVisibility();
            }
            else if (item.toUrl.equals("com.qualeto.view.activity.ProductDetailsActivity"))
            {
                intent.putExtra("goodsID", item.words);
                intent.putExtra("platform", adapter.activity.platform);
            }
            else if (item.toUrl.equals("com.qualeto.view.frament.HotSaleFragment"))
            {
                // This target is not an activity, so no Intent is started. Nulling it makes the
                // startActivity check below skip it.
                intent = null;
                // The first value sent depends on HhyxFragment.sHasLoaded: 2 when it is set, 1
                // otherwise.
                EventBus.getDefault().post(new Payload(HhyxFragment.sHasLoaded ? 2 : 1, "select_fragment"));
                // words must parse as an int here. A non-numeric value throws
                // NumberFormatException before the activity finishes.
                EventBus.getDefault().post(new Payload(Integer.parseInt(item.words), "toHotSale_fragment"));
                adapter.activity.finish();
            }
            if (intent != null)
            {
                adapter.activity.startActivity(intent);
            }
        }
    }
}
