// Stand-in for Play Games' Events service: the counts live in memory for the process. The game's
// events (its Play Console setup, named by the app's string resources) are listed first, in that
// order, starting at 0.
package com.google.android.gms.games.event;

import android.content.Context;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Releasable;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Events {

    public static final class LoadEventsResult implements Result, Releasable {

        private final EventBuffer events;

        LoadEventsResult(EventBuffer events) {
            this.events = events;
        }

        public EventBuffer getEvents() {
            return events;
        }

        @Override
        public Status getStatus() {
            return Status.SUCCESS;
        }

        @Override
        public void release() {
        }
    }

    private static final String[] CONSOLE_EVENTS = {"won_event", "lost_event", "total_game_played_event"};

    private static final Map<String, Long> VALUES = new LinkedHashMap<>();

    private static void addConsoleEvents(GoogleApiClient client) {
        Context context = client.getContext();
        if (context == null)
            return;
        for (String name : CONSOLE_EVENTS) {
            int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
            if (resId != 0)
                VALUES.putIfAbsent(context.getString(resId), 0L);
        }
    }

    public void increment(GoogleApiClient client, String eventId, int incrementAmount) {
        synchronized (VALUES) {
            addConsoleEvents(client);
            // Any event id is accepted and counted here, whereas the real service only tracks
            // events defined in the Play Console.
            VALUES.put(eventId, VALUES.getOrDefault(eventId, 0L) + incrementAmount);
        }
    }

    public PendingResult<LoadEventsResult> load(GoogleApiClient client, boolean forceReload) {
        List<Event> events = new ArrayList<>();
        synchronized (VALUES) {
            addConsoleEvents(client);
            // Events carry only their counts here, in insertion order; the real Event also has its
            // id and name.
            for (long value : VALUES.values())
                events.add(new Event(value));
        }
        return new PendingResult<>(new LoadEventsResult(new EventBuffer(events)));
    }
}
