/*
 * Checks two list adapters, with a plain Activity as context. QuickAdapter's subclasses supply a
 * layout id and a convert method that fills a row's VH. MenuAdapter marks its selectedIndex row.
 * Both adapters are called directly, without a RecyclerView or ListView.
 */
package com.qualeto.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Typeface;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qualeto.R;
import com.qualeto.model.CategoryResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aQuickAdapterBindsEachRowFromItsLayout() {
        QuickAdapter<String> adapter = new QuickAdapter<String>(Arrays.asList("甲", "乙")) {
            @Override
            public int getLayoutId() {
                return R.layout.item_rv;
            }

            @Override
            public void convert(VH vh, String data, int position) {
                ((TextView) vh.findView(R.id.tv)).setText(position + data);
            }
        };
        assertEquals(2, adapter.getItemCount());
        QuickAdapter.VH holder = (QuickAdapter.VH) adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        // Binding position 1 passes its data and position to convert, giving "1" + "乙".
        adapter.onBindViewHolder(holder, 1);
        TextView row = holder.findView(R.id.tv);
        assertEquals("1乙", row.getText().toString());
        // findView returns the same view on a second lookup, so the holder caches what it finds.
        assertSame(row, holder.findView(R.id.tv));
        // A null list counts as empty rather than failing.
        assertEquals(0, new QuickAdapter<String>(null) {
            public int getLayoutId() {
                return R.layout.item_rv;
            }

            public void convert(VH vh, String data, int position) {
            }
        }.getItemCount());
    }

    @Test
    public void theCategoryMenuHighlightsTheChosenRow() {
        CategoryResponse.Category women = new CategoryResponse.Category();
        women.categoryName = "女装";
        CategoryResponse.Category food = new CategoryResponse.Category();
        food.categoryName = "美食";
        MenuAdapter adapter = new MenuAdapter(activity, Arrays.asList(women, food));
        // selectedIndex is set directly before the rows are built, and getView with no convertView
        // or parent creates each row; the chosen row is marked selected and bold, the other is
        // not.
        adapter.selectedIndex = 1;
        TextView first = (TextView) adapter.getView(0, null, null);
        TextView second = (TextView) adapter.getView(1, null, null);
        assertEquals("女装", first.getText().toString());
        assertFalse(first.isSelected());
        assertTrue(second.isSelected());
        assertEquals(Typeface.BOLD, second.getTypeface().getStyle());
    }
}
