/*
 * Checks that the base fragments' refresh click reloads every page, but only once the network is
 * back. Two small subclasses count their loadData calls: a lazy-loading list page and a plain sale
 * page. Both are added to one bare activity. The list page's onClick then gets a view carrying the
 * refresh id, first while Robolectric's connectivity shadow reports disconnected Wi-Fi and then
 * while it reports connected Wi-Fi. Offline, the loading layout shows, a toast explains and
 * nothing loads. Online, the layout hides and both pages load again.
 */
package com.qualeto.view.base;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.qualeto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseFragmentsTest {

    public static class ListPage extends BaseLazyLoadFragment {
        /**
         * Counts loadData calls; adding the fragment already makes one, so it is 1 before any
         * click.
         */
        int loads;

        @Override
        public int getLayoutId() {
            return R.layout.item_rv;
        }

        @Override
        public void initView(View rootView) {
            // Gives the page a loadingLayout, since the test reads its visibility after each
            // click.
            loadingLayout = new LinearLayout(rootView.getContext());
        }

        @Override
        protected void loadData() {
            loads++;
        }
    }

    public static class SalePage extends BaseFragment {
        int loads;

        @Override
        public void initView(View rootView) {
        }

        @Override
        protected void loadData() {
            loads++;
        }
    }

    @Test
    public void theRefreshButtonReloadsEveryPageOnceTheNetworkIsBack() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListPage list = new ListPage();
        SalePage sale = new SalePage();
        // commitNow attaches both fragments synchronously, so each has loaded once before the
        // asserts that follow.
        activity.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, list).add(android.R.id.content, sale).commitNow();
        assertEquals(1, list.loads);
        assertEquals(1, sale.loads);
        // Only the id matters here: onClick gets a detached view carrying refresh_but, not a real
        // button.
        View refresh = new View(activity);
        refresh.setId(R.id.refresh_but);

        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        list.onClick(refresh);
        // The toast and any reload run only when the main looper is idled, so each click is
        // followed by an idle.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.loadingLayout.getVisibility());
        assertEquals("暂无发现可用网络，请先检查您的网络",
                ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content_tv)).getText().toString());
        assertEquals(1, list.loads);

        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        list.onClick(refresh);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, list.loadingLayout.getVisibility());
        assertEquals(2, list.loads);
        // The sale page was never clicked yet loads a second time, so one refresh reaches every
        // page.
        assertEquals(2, sale.loads);
    }
}
