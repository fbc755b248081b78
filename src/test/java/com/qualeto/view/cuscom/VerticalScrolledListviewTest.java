/*
 * Checks VerticalScrolledListview, which adds buyer rows from a timer thread. Because rows come
 * from another thread and are posted to the main looper, the tests sleep real time and then idle
 * the looper before counting children. stopScrolling ends the timer, so rows can then be added by
 * hand with addItemView.
 */
package com.qualeto.view.cuscom;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.qualeto.R;
import com.qualeto.model.NameResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VerticalScrolledListviewTest {

    private static NameResponse.NameItem item(String name, String message) {
        NameResponse.NameItem item = new NameResponse.NameItem();
        item.name = name;
        item.message = message;
        return item;
    }

    @Test
    public void showsTheBuyersAndWhatTheyDid() throws Exception {
        VerticalScrolledListview list = new VerticalScrolledListview(RuntimeEnvironment.getApplication());
        list.setData(Arrays.asList(item("小王", "喜欢了这个")));
        // The first row comes at once from the timer thread; later ones every 3 s.
        while (list.getChildCount() == 0) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Stops the timer before adding rows by hand, so it adds none in between.
        list.stopScrolling();
        list.addItemView(item("小李", "已购买"));
        list.addItemView(item("小张", "正在去买"));

        // A row's text is the name, a space, then the message.
        assertEquals("小王 喜欢了这个", ((TextView) list.getChildAt(0).findViewById(R.id.textview)).getText().toString());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.right_tv).getVisibility());
        // The right label is hidden on the first row but shown on the other two.
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.right_tv).getVisibility());
        TextView going = list.getChildAt(2).findViewById(R.id.right_tv);
        // On the third row the right label carries the message.
        assertEquals("正在去买", going.getText().toString());
    }

    @Test
    public void newDataTakesThePlaceOfTheRunningList() throws Exception {
        VerticalScrolledListview list = new VerticalScrolledListview(RuntimeEnvironment.getApplication());
        List<NameResponse.NameItem> buyers = Arrays.asList(item("小王", "已购买"));
        list.setData(buyers);
        list.setData(buyers); // the same list again, as a refresh brings it
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        // Setting the same list twice still gives one row after 500 ms.
        assertEquals(1, list.getChildCount());
        list.setData(new ArrayList<>()); // nobody to show now
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        // After an empty list, 3500 ms, past one 3 s step, adds no row and keeps the one shown.
        assertEquals(1, list.getChildCount());
    }
}
