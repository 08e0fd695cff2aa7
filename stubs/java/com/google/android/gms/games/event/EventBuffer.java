// Stand-in for Play Games' EventBuffer.
package com.google.android.gms.games.event;

import com.google.android.gms.common.data.AbstractDataBuffer;

import java.util.List;

public final class EventBuffer extends AbstractDataBuffer<Event> {

    /**
     * Takes a list, not a DataHolder.
     */
    EventBuffer(List<Event> events) {
        super(events);
    }
}
