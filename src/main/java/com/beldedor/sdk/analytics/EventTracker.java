package com.beldedor.sdk.analytics;

import com.norbelor.event.EventReporter;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * The ad SDK's event front: event(name) starts a new event, send() records it with its params as
 * one JSON object.
 */
public class EventTracker {
    private static final EventTracker instance = new EventTracker(null);

    private final String name;
    private HashMap<String, String> params;

    private EventTracker(String name) {
        this.name = name;
    }

    public static EventTracker getInstance() {
        return instance;
    }

    public EventTracker event(String name) {
        return new EventTracker(name);
    }

    public EventTracker params(HashMap<String, String> params) {
        this.params = params;
        return this;
    }

    public void send() {
        EventReporter.report(name, params == null ? "" : new JSONObject(params).toString());
    }
}
