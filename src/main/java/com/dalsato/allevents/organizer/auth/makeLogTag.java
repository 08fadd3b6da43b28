package com.dalsato.allevents.organizer.auth;

/**
 * The table of server addresses. Index 0 is the API base URL, read from the system property
 * "api.base" (this machine by default). Every other index is named by the index itself: a path
 * such as "/api/4" that callers append to the stored base, or, for the indices that callers use
 * alone, the whole URL of that path on the base.
 */
public class makeLogTag {

    public static final String API_BASE = "api.base";

    public String GetCreateU(int index) {
        String base = System.getProperty(API_BASE, "http://localhost:8080");
        switch (index) {
            case 0:
                return base;
            case 14:
            case 30:
                return base + "/api/" + index;
            case 16:
                // callers append "mbl.org.android.ver"
                return base + "/api/16/";
            case 20:
            case 21:
                // callers append "php?event_id=<id>"
                return base + "/api/" + index + ".";
            case 22:
            case 23:
                // callers append "?event_id=<id>" or "/<page>.php..."
                return base + "/api/" + index;
            default:
                return "/api/" + index;
        }
    }
}
