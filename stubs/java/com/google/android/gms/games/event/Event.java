// Stand-in for Play Games' Event: one event's count as loaded.
package com.google.android.gms.games.event;

public final class Event {

    private final long value;

    Event(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
