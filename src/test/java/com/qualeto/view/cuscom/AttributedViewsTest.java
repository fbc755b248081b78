/*
 * Checks the custom views that take their settings from attributes. ProgressbarView keeps its
 * progress within the max, and ArrowTextView swaps its text colour and fill when selected.
 * CircleRelativeLayout draws its colour, and MyDividerItemDecoration draws under the last row of a
 * scrolled RecyclerView. Views are built from Robolectric attribute sets or inflated from the
 * app's layouts. Each is laid out by hand and drawn into an ARGB bitmap whose pixels are compared.
 * The pixel tests run in NATIVE graphics mode so that drawing really fills the bitmap.
 */
package com.qualeto.view.cuscom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qualeto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class AttributedViewsTest {
    /**
     * JUnit builds a new test instance per test, so each test gets its own activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void aProgressBarKeepsItsProgressWithinTheMax() {
        ProgressbarView bar = new ProgressbarView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.max, "50").addAttribute(R.attr.progress, "20").build());
        assertEquals(20, bar.getProgress());
        bar.setProgress(60);
        // 60 is above the max of 50, so it is ignored and the earlier 20 kept.
        assertEquals(20, bar.getProgress());
        bar.setProgress(50);
        // Exactly 50 is accepted: the max itself is a valid progress.
        assertEquals(50, bar.getProgress());
    }

    @Test
    public void aTaskButtonTakesTheSelectedTextColourOnceDone() {
        ArrowTextView button = new ArrowTextView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.textColor, "#FFFFFF").addAttribute(R.attr.selectedTextColor, "#999999").build());
        // The button is never attached, so it is laid out by hand to give draw its 200 by 60
        // bounds.
        button.layout(0, 0, 200, 60);
        Canvas canvas = new Canvas(Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888));
        button.draw(canvas);
        assertEquals(Color.WHITE, button.getCurrentTextColor());

        button.setSelectedState(true, false);
        button.draw(canvas);
        // Selected, the text takes the selectedTextColor attribute, #999999 with full alpha.
        assertEquals(0xFF999999, button.getCurrentTextColor());
    }

    /** The fill a button draws: the top middle, where no text falls. */
    private static int fill(ArrowTextView button) {
        Bitmap picture = Bitmap.createBitmap(200, 60, Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(picture));
        // A new bitmap per call means each read sees only this draw; y = 3 sits near the top edge
        // of the 60 px height.
        return picture.getPixel(100, 3);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theLayoutsArrowTextViewsShowTheirWordOnTheirFillAndSelectedOnesChange() {
        // Pairs of layout and view id; the first four are the ones the app selects, as the check
        // below uses.
        int[][] views = {{R.layout.fragment_tow, R.id.sign_right_now}, {R.layout.fragment_tow, R.id.re_invite_but},
                {R.layout.shop_hongbao_layout, R.id.user_tv}, {R.layout.activity_invite_friend, R.id.my_invite_but},
                {R.layout.activity_invite_friend, R.id.jiangli_tv}, {R.layout.item_view_pager, R.id.couponmoney_tv},
                {R.layout.search_hot_item, R.id.lable_tv}};
        for (int i = 0; i < views.length; i++) {
            ArrowTextView button = View.inflate(activity, views[i][0], null).findViewById(views[i][1]);
            button.layout(0, 0, 200, 60);
            int unselected = fill(button);
            // The word must differ in colour from its fill or it could not be seen.
            assertNotEquals(unselected, button.getCurrentTextColor());
            if (i < 4) { // the ones the code selects: done tasks, used packets, the chosen tab
                int text = button.getCurrentTextColor();
                button.setSelectedState(true, false);
                int selected = fill(button);
                assertNotEquals(selected, button.getCurrentTextColor());
                // Selecting changes the fill itself as well as the text colour.
                assertNotEquals(unselected, selected);
                assertNotEquals(text, button.getCurrentTextColor());
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aProgressBarFillsItsProgressAndACircleMadeInCodeShowsItsColour() {
        // The comparison reads x = getProgress() = 50, inside the filled part, against x = 440
        // near the end of the 450 px track.
        ProgressbarView bar = new ProgressbarView(activity, Robolectric.buildAttributeSet().addAttribute(R.attr.progress, "50").build());
        Bitmap track = Bitmap.createBitmap(450, 40, Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(track));
        assertNotEquals(track.getPixel(440, 20), track.getPixel(bar.getProgress(), 20)); // the filled half against the bare track

        CircleRelativeLayout circle = new CircleRelativeLayout(activity);
        circle.setColor(Color.RED);
        FrameLayout parent = new FrameLayout(activity); // drawn as its parent draws it
        parent.addView(circle, 40, 40);
        parent.measure(View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 40, 40);
        Bitmap dot = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        parent.draw(new Canvas(dot));
        // Only the red channel is checked: the centre of the 40 px circle is full red.
        assertEquals(255, Color.red(dot.getPixel(20, 20)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aScrolledListDrawsTheDividerItsLastShownRowReserves() {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.addItemDecoration(new MyDividerItemDecoration().setDividerColor("#FF0000"));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View row = new View(activity);
                row.setLayoutParams(new RecyclerView.LayoutParams(100, 20));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { }

            @Override
            public int getItemCount() {
                return 30;
            }
        });
        // Rows of 20 px and a 2 px divider: five rows fill the view, and the list is scrolled by ten.
        list.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(110, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 100, 110);
        list.scrollBy(0, 220);
        Bitmap picture = Bitmap.createBitmap(100, 110, Bitmap.Config.ARGB_8888);
        list.draw(new Canvas(picture));
        // Each row takes 22 px, so scrolling by 220 moves ten rows off; rows 10 to 14 show, and
        // row 14 spans 88 to 108.
        assertEquals(14, list.getChildAdapterPosition(list.getChildAt(list.getChildCount() - 1)));
        // y = 109 falls in the 2 px space row 14 keeps below itself, drawn red although no row
        // follows on screen.
        assertEquals(Color.RED, picture.getPixel(50, 109));
    }
}
