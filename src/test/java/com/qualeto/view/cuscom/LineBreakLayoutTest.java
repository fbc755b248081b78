/*
 * Checks LineBreakLayout's label rows: one child TextView per label, and what a tap does.
 * PostedPayloads records the Payload each tap posts, so the tests read what the layout asked for.
 * It is stopped after every test.
 */
package com.qualeto.view.cuscom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.qualeto.PostedPayloads;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LineBreakLayoutTest {
    private final LineBreakLayout layout = new LineBreakLayout(RuntimeEnvironment.getApplication(), null);
    private final PostedPayloads posted = new PostedPayloads();

    @After
    public void tearDown() {
        posted.stop();
    }

    @Test
    public void showsTheLabelsAndATapAsksToSearchIt() {
        // With selection on, a tapped label is kept in getSelectedLables.
        layout.setIfSelect(true);
        layout.setLables(Arrays.asList("手机", "连衣裙", "零食"));
        assertEquals(3, layout.getChildCount());
        assertEquals("连衣裙", ((TextView) layout.getChildAt(1)).getText().toString());

        layout.getChildAt(1).performClick();
        assertEquals("textview", posted.last().title);
        // A tap posts textview with the tapped label as subtitle.
        assertEquals("连衣裙", posted.last().subtitle);
        assertEquals(Collections.singletonList("连衣裙"), layout.getSelectedLables());

        layout.setLables(null);
        // A null list empties the layout.
        assertEquals(0, layout.getChildCount());
    }

    @Test
    public void flashNewsTypesSelectOneAtATimeAndAskForTheListAgain() {
        layout.setXBLables(Arrays.asList("全部", "淘宝线报", "京东线报"));
        // The first type starts selected.
        assertTrue(layout.getChildAt(0).isSelected());

        layout.getChildAt(2).performClick();
        // Selecting another clears the first: one at a time.
        assertFalse(layout.getChildAt(0).isSelected());
        assertEquals(Collections.singletonList("京东线报"), layout.getSelectedLables());
        assertEquals("xian_bao", posted.last().title);
        // The change asks for the list again with xian_bao and list_type.
        assertEquals("list_type", posted.last().subtitle);
    }
}
