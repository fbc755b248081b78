/*
 * Checks the order entries on the ThreeFragment page and the withdraw button on the TowFragment
 * page. Logged out, an order entry opens WXLoginActivity. After logging in on the server rule and
 * posting a login Payload on EventBus, each entry opens MyOrderActivity with its index as the type
 * extra. The withdraw button then opens TiXianActivity with the user's balance, which that screen
 * shows.
 */
package com.qualeto.view.frament;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qualeto.R;
import com.qualeto.StandInServer;
import com.qualeto.util.KvStore;
import com.qualeto.util.Payload;
import com.qualeto.view.activity.MainActivity;
import com.qualeto.view.activity.MyOrderActivity;
import com.qualeto.view.activity.TiXianActivity;
import com.qualeto.view.activity.WXLoginActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreeFragmentTest {
    @Rule
    public StandInServer server = new StandInServer();

    /**
     * Returns the view of the first activity fragment of the given type, failing if none is
     * attached.
     */
    private static View page(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment page : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page)) return page.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void theOrderEntriesOpenTheirTabsAndTheShopsWithdrawButtonOpensWithdrawalWithTheBalance() {
        // Stored before the activity is built, so MainActivity reads false from its very first
        // start.
        KvStore.putBool("isFirst", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View me = page(main, ThreeFragment.class);
        me.findViewById(R.id.order_all_tv).performClick();
        assertEquals(WXLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        server.logIn(StandInServer.USER1);
        // Posted so the pages pick up the logged-in user before the entries are tapped.
        EventBus.getDefault().post(new Payload("login", "refresh"));
        int[] entries = {R.id.order_all_tv, R.id.order_crediting_tv, R.id.order_credited_tv, R.id.order_invalid_tv};
        for (int i = 0; i < entries.length; i++) {
            me.findViewById(entries[i]).performClick();
            Intent orders = shadowOf(main).getNextStartedActivity();
            assertEquals(MyOrderActivity.class.getName(), orders.getComponent().getClassName());
            // Entry order matters: all, crediting, credited and invalid map to types 0 to 3.
            assertEquals(i, orders.getIntExtra("type", -1));
        }

        // 商城's withdraw button posts "tasktixian"; the balance comes with the user from the server.
        page(main, TowFragment.class).findViewById(R.id.re_tixian_but).performClick();
        Intent withdraw = shadowOf(main).getNextStartedActivity();
        assertEquals(TiXianActivity.class.getName(), withdraw.getComponent().getClassName());
        // 25.5 is the balance the server rule gives USER1.
        assertEquals("25.5", withdraw.getStringExtra("money"));
        TiXianActivity screen = Robolectric.buildActivity(TiXianActivity.class, withdraw).setup().get();
        assertEquals("余额：25.5元", ((TextView) screen.findViewById(R.id.yue_tv)).getText().toString());
    }
}
