/*
 * Fills each field from a JSON object. event_id, eventname, start_time_display and label fall back
 * to "" when absent; thumb_url, thumblarge and location fall back to null; isSeprate falls back to
 * the text "false". Fields only have getters, so they stay as read at construction.
 */
package com.dalsato.allevents.organizer.model;

import org.json.JSONObject;

/**
 * An event in the lists of ImportFacebookEvents (EventAdapterCardView) and EventAdapterTwoLay.
 * isSeprate "true" marks the first event under a new label.
 */
public class Event {
    private String event_id, eventname, start_time_display, label, thumb_url, thumblarge, location, isSeprate;

    public Event(JSONObject object) {
        // optString without a default gives "" for an absent key.
        event_id = object.optString("event_id");
        eventname = object.optString("eventname");
        start_time_display = object.optString("start_time_display");
        label = object.optString("label");
        thumb_url = object.optString("thumb_url", null);
        thumblarge = object.optString("thumblarge", null);
        location = object.optString("location", null);
        // Kept as a string: a JSON boolean true comes back as "true", and an absent key as
        // "false".
        isSeprate = object.optString("isSeprate", "false");
    }

    public String getEvent_id() {
        return event_id;
    }

    public String getEventname() {
        return eventname;
    }

    public String getStart_time_display() {
        return start_time_display;
    }

    public String getLabel() {
        return label;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public String getThumblarge() {
        return thumblarge;
    }

    public String getLocation() {
        return location;
    }

    public String getIsSeprate() {
        return isSeprate;
    }
}
