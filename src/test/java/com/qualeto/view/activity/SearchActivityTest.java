package com.qualeto.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.qualeto.PostedPayloads;
import com.qualeto.R;
import com.qualeto.StandInServer;
import com.qualeto.model.HotWordsResponse;
import com.qualeto.model.StringList;
import com.qualeto.util.BaseCallback;
import com.qualeto.util.HttpUtils;
import com.qualeto.util.KvStore;
import com.qualeto.view.cuscom.LineBreakLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule
    public StandInServer server = new StandInServer();

    /** Opens the search screen with the hot words the home page loads and passes on (and the platform tab a web page asks for), and waits for the hot list. */
    private SearchActivity open(int tab) {
        ArrayList<String> hotWords = new ArrayList<>();
        HttpUtils request = new HttpUtils();
        // The request is set up through the url and responseClass fields rather than the chained
        // setters used elsewhere.
        request.url = "http://api.shop.example/api/index/acappsearchinputhotnounrecordslist";
        request.responseClass = HotWordsResponse.class;
        request.get(new BaseCallback() {
            @Override
            public void onSuccess(Object o) {
                hotWords.addAll(((HotWordsResponse) o).data.hotWords);
            }

            @Override
            public void onError(String message) {
                // Any error answer is turned into an AssertionError carrying the server's message.
                throw new AssertionError(message);
            }
        });
        StandInServer.until(() -> !hotWords.isEmpty());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putStringArrayListExtra("hotWords", hotWords);
        // Tab 0 leaves the extra out, so the screen's default tab is used; the tests that pass 0
        // then expect platform 0 in the search intent.
        if (tab > 0) intent.putExtra("tab_postion", tab);
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        StandInServer.until(() -> activity.hotAdapter.getItemCount() > 0);
        return activity;
    }

    private static View row(RecyclerView list, int position) {
        // Measuring with zero specs and laying out in a 1080 by 10000 box gives the list room to
        // bind its rows; without a layout findViewHolderForAdapterPosition would have no holder to
        // return.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 10000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void hotWordsSuggestionsSearchHistoryAndClearing() {
        SearchActivity activity = open(0);
        LineBreakLayout everyone = activity.findViewById(R.id.all_user_search);
        // All 15 hot words passed in the extra become labels.
        assertEquals(15, everyone.getChildCount());
        RecyclerView hot = activity.findViewById(R.id.search_hot_rv);
        assertEquals(9, hot.getAdapter().getItemCount());
        assertEquals("连衣裙", text(row(hot, 0), R.id.serach_hot_title_tv));
        // Position 3 is the fourth rank and shows its number as text.
        assertEquals("4", text(row(hot, 3), R.id.serach_hot_ranking_iv));
        // A row reused for another rank shows only that rank's medal or number.
        RecyclerView.ViewHolder reused = hot.getAdapter().createViewHolder(hot, 0);
        // Binding rank 4, then rank 1, then rank 4 again on one holder checks that each bind
        // clears what the previous one set: no number text on rank 1, no background on rank 4.
        hot.getAdapter().bindViewHolder(reused, 3);
        hot.getAdapter().bindViewHolder(reused, 0);
        assertEquals("", text(reused.itemView, R.id.serach_hot_ranking_iv));
        hot.getAdapter().bindViewHolder(reused, 3);
        assertNull(reused.itemView.findViewById(R.id.serach_hot_ranking_iv).getBackground());
        // With no searches yet the history block is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.history_search_layout).getVisibility());

        // Typing asks for suggestions; tapping one searches it on the selected platform.
        EditText input = activity.findViewById(R.id.search_et);
        // Setting the text is enough to ask for suggestions; the delete button and suggestion list
        // then show.
        input.setText("耳机");
        RecyclerView words = activity.findViewById(R.id.word_recycler);
        StandInServer.until(() -> words.getAdapter().getItemCount() > 0);
        assertEquals(View.VISIBLE, words.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.search_delete_tv).getVisibility());
        String word = text(row(words, 0), R.id.word_tv);
        assertTrue(word, word.contains("耳机"));
        // Tapping a suggestion searches exactly its text, on platform 0 because tab 0 is selected.
        row(words, 0).findViewById(R.id.word_layout).performClick();
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchGoodsActivity.class.getName(), search.getComponent().getClassName());
        assertEquals(word, search.getStringExtra("keyWord"));
        assertEquals(0, search.getIntExtra("platform", -1));

        // A hot-word label searches too, on the platform tab chosen; both words are kept as history.
        ((TabLayout) activity.findViewById(R.id.tablayout_search_type)).getTabAt(1).select();
        TextView label = (TextView) everyone.getChildAt(0);
        // Tapping the label now searches on tab 1, which was just selected.
        label.performClick();
        search = shadowOf(activity).getNextStartedActivity();
        assertEquals(label.getText().toString(), search.getStringExtra("keyWord"));
        assertEquals(1, search.getIntExtra("platform", -1));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.history_search_layout).getVisibility());
        // The history keeps both words in the order they were searched.
        assertEquals(Arrays.asList(word, label.getText().toString()), KvStore.getObject(StringList.class).values);
        assertEquals(2, ((LineBreakLayout) activity.findViewById(R.id.lineBreakLayout)).getChildCount());

        // Clearing asks once, then drops the history.
        activity.findViewById(R.id.clear_search_history).performClick();
        // The confirm dialog is read through its decor view, and open_wx_but is the button that
        // confirms it.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("确定清除历史搜索", text(dialog, R.id.one_but_content_tv));
        dialog.findViewById(R.id.open_wx_but).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.history_search_layout).getVisibility());
        // Clearing removes the stored StringList entirely, not just its values.
        assertNull(KvStore.getObject(StringList.class));
    }

    @Test
    public void onThePinduoduoTabAskedForALinkIsRefusedAndAnEmptySearchIgnored() {
        // Opens on tab 2, the Pinduoduo platform.
        SearchActivity activity = open(2);
        // An empty search box starts nothing.
        activity.findViewById(R.id.search_tv).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        ((EditText) activity.findViewById(R.id.search_et)).setText("https://mobile.yangkeduo.example/goods.html?id=1");
        // A link on tab 2 is refused with a toast, starts nothing and is not saved to history.
        activity.findViewById(R.id.search_tv).performClick();
        assertEquals("拼多多禁止用链接搜索或带链接搜索", text(ShadowToast.getLatestToast().getView(), R.id.toast_content_tv));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(KvStore.getObject(StringList.class));
        // The same link is searched on another platform.
        ((TabLayout) activity.findViewById(R.id.tablayout_search_type)).getTabAt(0).select();
        // After switching to tab 0 the same link text is searched, with platform 0.
        activity.findViewById(R.id.search_tv).performClick();
        assertEquals(0, shadowOf(activity).getNextStartedActivity().getIntExtra("platform", -1));
    }

    @Test
    public void eachHotListEntryOpensItsRoute() {
        server.logIn(StandInServer.USER1);
        SearchActivity activity = open(0);
        RecyclerView hot = activity.findViewById(R.id.search_hot_rv);
        List<String> opened = new ArrayList<>();
        PostedPayloads posted = new PostedPayloads();
        // With the package installed, the channel entry is expected to open as a pinduoduo data
        // link rather than a web page.
        StandInServer.install("com.xunmeng.pinduoduo"); // its channel opens in the app when installed
        for (int i = 0; i < hot.getAdapter().getItemCount(); i++) {
            row(hot, i).findViewById(R.id.search_hot_item_layout).performClick();
            // Each tap either starts an intent or posts payloads, so the wait accepts either.
            StandInServer.until(() -> shadowOf(activity).peekNextStartedActivity() != null || !posted.list.isEmpty());
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                // The hot-sale entry turns the main screen to that page's tab and closes the search.
                opened.add(posted.list.get(0).title + " " + posted.list.get(1).title + " " + posted.list.get(1).type + " " + activity.isFinishing());
                // Cleared so the next row's wait is not satisfied by these payloads.
                posted.list.clear();
            } else {
                // Intents with no component are app links and are recorded by their data string;
                // the rest by short class name and the first extra present among url, goodsID and
                // keyWord.
                opened.add(next.getComponent() == null ? next.getDataString() : next.getComponent().getShortClassName() + " "
                        + next.getExtras().get(next.hasExtra("url") ? "url" : next.hasExtra("goodsID") ? "goodsID" : "keyWord"));
            }
        }
        posted.stop();
        // The expected routes are in adapter order, one per hot-list row.
        assertEquals(Arrays.asList(".view.activity.SearchGoodsActivity 连衣裙", ".view.activity.SearchGoodsActivity 蓝牙耳机",
                ".view.activity.ProductDetailsActivity 600022", "select_fragment toHotSale_fragment 1 true",
                ".view.activity.WebViewActivity https://s.click.example/tb/600007", ".view.activity.WebViewActivity https://s.click.example/jd/600030",
                ".view.activity.WebViewActivity https://s.click.example/wph/600048", "pinduoduo://mobile.pdd.example/channel/3/9",
                ".view.activity.WebViewActivity https://app.example/lipstick.html"), opened);
    }
}
