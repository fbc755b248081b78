/*
 * Registers on the default EventBus as soon as it is built and appends every posted Payload to
 * list in posting order. A test must call stop, or the instance stays subscribed.
 */
package com.qualeto;

import com.qualeto.util.Payload;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/** Collects the Payloads posted on the app's EventBus from construction until stop(). */
public class PostedPayloads {
    public final List<Payload> list = new ArrayList<>();

    public PostedPayloads() {
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onEvent(Payload payload) {
        list.add(payload);
    }

    public Payload last() {
        // Throws IndexOutOfBoundsException when nothing has been posted yet.
        return list.get(list.size() - 1);
    }

    public void stop() {
        EventBus.getDefault().unregister(this);
    }
}
