/*
 * Puts MyLayoutManager on a RecyclerView of three full-size pages and records each onVideoPlay
 * call through its listener. The first layout must report page 0 as not last. Scrolling to page 2
 * and reporting the idle scroll state must report page 2 as the last. onVideoRelease stays empty
 * because only play calls are checked.
 */
package com.qualeto.view.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyLayoutManagerTest {

    @Test
    public void playsTheVideoOfThePageThatSettles() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        MyLayoutManager manager = new MyLayoutManager(activity, false);
        List<String> played = new ArrayList<>();
        // Set before the adapter and layout exist, so the first play call is caught.
        manager.listener = new VideoPageListener() {
            @Override
            public void onVideoPlay(int position, boolean isLast) {
                played.add(position + "/" + isLast);
            }

            @Override
            public void onVideoRelease(boolean isNext, int position) {
            }
        };
        list.setLayoutManager(manager);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View page = new View(parent.getContext());
                // Each page fills the list, so only one page shows at a time and the settled page
                // is never in doubt.
                page.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return new RecyclerView.ViewHolder(page) { };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                // Three pages, so position 2 is the last.
                return 3;
            }
        });
        activity.setContentView(list);
        // Runs the pending layout, which reports the first play.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0/false", played.get(0));

        list.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        // scrollToPosition jumps without a settling scroll, so the idle state is reported by hand.
        manager.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        // Checks the newest entry, since layout passes may have added others.
        assertEquals("2/true", played.get(played.size() - 1));
    }
}
