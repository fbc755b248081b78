/*
 * Records the Payloads EventCountdown posts on the EventBus while the main looper's clock is
 * advanced. events() turns each one into "title:type", or "title:subtitle" when type is -1, and
 * clears the list so every check sees only new posts.
 */
package com.qualeto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.qualeto.PostedPayloads;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EventCountdownTest {
    /**
     * Registered when the test instance is built, so it catches every post of that test; tearDown
     * unregisters it.
     */
    private final PostedPayloads posted = new PostedPayloads();

    @After
    public void tearDown() {
        posted.stop();
    }

    private List<String> events() {
        List<String> events = new ArrayList<>();
        for (Payload p : posted.list) {
            events.add(p.title + ":" + (p.type != -1 ? String.valueOf(p.type) : p.subtitle));
        }
        posted.list.clear();
        return events;
    }

    @Test
    public void flashSaleCountdownPostsTheSecondsLeftThenOver() {
        new EventCountdown(3000, "home_xsqg").start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        List<String> events = events();
        // A 3000 ms countdown first posts 3, and after 3500 ms its last event is "over".
        assertEquals("home_xsqg:3", events.get(0));
        assertEquals("home_xsqg:over", events.get(events.size() - 1));

        new EventCountdown(3000, "other").start(); // no view to count on: it stops at once
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        assertTrue(events().isEmpty());
    }

    @Test
    public void browsingTaskCountdownResumesWhereItStopped() {
        TextView view = new TextView(RuntimeEnvironment.getApplication());
        EventCountdown countdown = new EventCountdown(view, 5000, 1000);
        countdown.start();
        // Runs 2100 ms of a 5000 ms countdown with 1000 ms ticks; only the first event is checked
        // before cancelling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        countdown.cancelTimer();
        assertEquals("task_jishi:5", events().get(0));

        countdown.restart();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        List<String> events = events();
        // After restart the first tick shows 3 rather than 5, so it carries on from the time left;
        // its last event is the "llsp" task.
        assertEquals("task_jishi:3", events.get(0));
        assertEquals("task:llsp", events.get(events.size() - 1));
    }
}
