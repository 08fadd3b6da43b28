/*
 * Models one event row built from a server JSON object: its identity, display text, location,
 * ticket links, ticket counts and per-event permission values. The JSON constructor fills fields
 * through the setters, unwrapping "@cdata" objects where text may arrive wrapped and choosing
 * fallbacks for city and ticket link. The Parcel constructor and CREATOR rebuild an instance from
 * a parcel. Counts, coordinates and flags are kept as text, while permissions are ints that stay 0
 * unless supplied. isSeperate is set by neither constructor and changes only through its setter.
 */
package com.dalsato.allevents.organizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class EventList implements Parcelable {
    /**
     * Every value is stored as text. For keys read with opt(...).toString() and no isNull guard, a
     * JSON number such as 12 becomes "12" and a JSON null becomes the string "null".
     */
    private String event_id, event_name, thumb_url, banner_url, start_time, start_time_display,
            location, city, latitude, longitude, label, event_api, share_url, geo_api, has_tickets, ticket_url,
            is_archived, issueTicketURL;
    /**
     * Ticket totals from the "ticket_stats" object, kept as text rather than parsed numbers.
     */
    private String total_ticket_count,
            total_conform_count,
            total_checkin_count;
    /**
     * Neither constructor sets this, so it stays false until setisSeperate is called.
     */
    private boolean isSeperate = false;
    /**
     * Permission values from the "permissions" object. Each stays 0 when that object or its key is
     * absent or null.
     */
    private int perm_issue_ticket,
            perm_event_stats,
            perm_check_in,
            perm_mark_paid,
            perm_registrations;

    /**
     * Rebuilds an instance by reading five ints and then twenty-one strings in exactly this
     * sequence. Whatever produced the parcel has to write the same types in the same order, or
     * values land in the wrong fields. isSeperate is not read, so it stays false.
     */
    protected EventList(Parcel in) {
        perm_check_in = in.readInt();
        perm_event_stats = in.readInt();
        perm_registrations = in.readInt();
        perm_mark_paid = in.readInt();
        perm_issue_ticket = in.readInt();
        issueTicketURL = in.readString();
        event_id = in.readString();
        event_name = in.readString();
        thumb_url = in.readString();
        banner_url = in.readString();
        start_time = in.readString();
        start_time_display = in.readString();
        location = in.readString();
        city = in.readString();
        label = in.readString();
        is_archived = in.readString();
        event_api = in.readString();
        share_url = in.readString();
        geo_api = in.readString();
        latitude = in.readString();
        longitude = in.readString();
        has_tickets = in.readString();
        ticket_url = in.readString();
        total_checkin_count = in.readString();
        total_conform_count = in.readString();
        total_ticket_count = in.readString();
    }

    /**
     * Lets Android recreate single EventList instances and arrays of them from a parcel through
     * the Parcelable contract.
     */
    public static final Creator<EventList> CREATOR = new Creator<EventList>() {
        @Override
        public EventList createFromParcel(Parcel in) {
            return new EventList(in);
        }

        @Override
        public EventList[] newArray(int size) {
            return new EventList[size];
        }
    };

    /**
     * Leaves every String field null, every permission 0 and isSeperate false, for callers that
     * fill the object through setters.
     */
    public EventList() {

    }

    /**
     * Reads fields in source order and stops at the first exception. For unguarded keys such as
     * event_id, thumb_url, start_time or label, a missing key makes opt return null, so toString
     * throws. The catch prints the trace, and every field after that point keeps its default.
     */
    public EventList(JSONObject object) {
        try {

            setEvent_id(object.opt("event_id").toString());
            // The name may arrive either as plain text or as an object whose text sits under
            // "@cdata". Both forms end up as a plain string; location and share_url below follow
            // the same rule.
            if (object.opt("eventname") instanceof JSONObject) {
                setEvent_name(object.optJSONObject("eventname").opt("@cdata").toString());
            } else {
                setEvent_name(object.opt("eventname").toString());
            }
            setThumb_url(object.opt("thumb_url").toString());
            setbanner_url(object.opt("banner_url").toString());
            setStart_time(object.opt("start_time").toString());
            setStart_time_display(object.opt("start_time_display").toString());

            if (object.opt("location") instanceof JSONObject) {
                setLocation(object.optJSONObject("location").opt("@cdata").toString());
            } else {
                setLocation(object.opt("location").toString());
            }
            // isNull is true for both a missing key and a JSON null, so either case falls back to
            // venue.city. With no "venue" object, optJSONObject returns null and the chained call
            // throws, ending parsing here.
            if (!object.isNull("city")) {
                setCity(object.opt("city").toString());
            } else {
                setCity(object.optJSONObject("venue").opt("city").toString());
            }
            setLabel(object.opt("label").toString());
            // Optional keys guarded by isNull keep a null field, rather than the text "null", when
            // absent or null.
            if (!object.isNull("is_archived")) {
                setIs_archived(object.opt("is_archived").toString());
            }
            if (!object.isNull("event_api")) {
                setEvent_api(object.opt("event_api").toString());
            }
            if (object.opt("share_url") instanceof JSONObject) {
                setShare_url(object.optJSONObject("share_url").opt("@cdata").toString());
            } else {
                setShare_url(object.opt("share_url").toString());
            }
            if (!object.isNull("geo_api")) {
                setGeo_api(object.opt("geo_api").toString());
            }
            if (!object.isNull("latitude")) {
                setLatitude(object.opt("latitude").toString());
            }
            if (!object.isNull("longitude")) {
                setLongitude(object.opt("longitude").toString());
            }
            // "tickets" must be an object holding has_tickets; without it, parsing stops here and
            // the ticket link, counts and permissions stay unset. has_tickets is compared as text,
            // so only the exact string "false" takes the first branch.
            setHas_ticket(object.optJSONObject("tickets").opt("has_tickets").toString());
            // Example: has_tickets "false" with a top-level ticket_url that is missing (optString
            // gives "") or empty leaves ticket_url null. Any other has_tickets text takes
            // tickets.ticket_url instead.
            if (getHas_ticket().equals("false")) {
                if (!object.optString("ticket_url").equals("")) {
                    setTicket_url(object.opt("ticket_url").toString());
                } else {
                    setTicket_url(null);
                }
            } else {
                setTicket_url(object.optJSONObject("tickets").opt("ticket_url").toString());
            }

            // A missing "ticket_stats" object, or a missing total, checkedin or confirmed key,
            // throws here. Parsing then ends before permissions and issue_tickets are read.
            setTotal_count(object.optJSONObject("ticket_stats").opt("total").toString());
            setTotal_checkin_count(object.optJSONObject("ticket_stats").opt("checkedin").toString());
            setTotal_conformed(object.optJSONObject("ticket_stats").opt("confirmed").toString());


            // Each cast unboxes the value when the parser produced an Integer, so 1 gives 1. A
            // value parsed as another type, such as a boolean or a string, throws
            // ClassCastException. The outer catch absorbs it, and the remaining permissions and
            // issueTicketURL are not set.
            if (!object.isNull("permissions")) {
                if (!object.optJSONObject("permissions").isNull("check_in"))
                    perm_check_in = (int) object.optJSONObject("permissions").opt("check_in");

                if (!object.optJSONObject("permissions").isNull("mark_paid"))
                    perm_mark_paid = (int) object.optJSONObject("permissions").opt("mark_paid");
                if (!object.optJSONObject("permissions").isNull("event_stats"))
                    perm_event_stats = (int) object.optJSONObject("permissions").opt("event_stats");

                if (!object.optJSONObject("permissions").isNull("registrations"))
                    perm_registrations = (int) object.optJSONObject("permissions").opt("registrations");

                if (!object.optJSONObject("permissions").isNull("issue_tickets"))
                    perm_issue_ticket = (int) object.optJSONObject("permissions").opt("issue_tickets");
            }
            // The top-level issue_tickets value is stored as text whenever present and non-null,
            // separately from the issue_tickets permission read above.
            if (!object.isNull("issue_tickets"))
                setIssueTicketURL(object.opt("issue_tickets").toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getPerm_check_in() {
        return perm_check_in;
    }

    public void setPerm_check_in(int perm_check_in) {
        this.perm_check_in = perm_check_in;
    }

    public int getPerm_mark_paid() {
        return perm_mark_paid;
    }

    public void setPerm_mark_paid(int perm_mark_paid) {
        this.perm_mark_paid = perm_mark_paid;
    }

    public int getPerm_event_stats() {
        return perm_event_stats;
    }

    public void setPerm_event_stats(int perm_event_stats) {
        this.perm_event_stats = perm_event_stats;
    }

    public int getPerm_registrations() {
        return perm_registrations;
    }

    public void setPerm_registrations(int perm_registrations) {
        this.perm_registrations = perm_registrations;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(String event_id) {
        this.event_id = event_id;
    }

    public String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(String event_name) {
        this.event_name = event_name;
    }

    public String getThumb_url() {
        return thumb_url;
    }

    public void setThumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public String getbanner_url() {
        return banner_url;
    }

    public void setbanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getStart_time_display() {
        return start_time_display;
    }

    public void setStart_time_display(String start_time_display) {
        this.start_time_display = start_time_display;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getEvent_api() {
        return event_api;
    }

    public void setEvent_api(String event_api) {
        this.event_api = event_api;
    }

    public String getShare_url() {
        return share_url;
    }

    public void setShare_url(String share_url) {
        this.share_url = share_url;
    }

    public String getGeo_api() {
        return geo_api;
    }

    public void setGeo_api(String geo_api) {
        this.geo_api = geo_api;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public boolean getisSeperate() {
        return this.isSeperate;
    }

    public void setisSeperate(boolean isSeperate) {
        this.isSeperate = isSeperate;
    }

    /**
     * Returns the has_tickets field as text, compared against "false" during parsing, not a
     * boolean.
     */
    public String getHas_ticket() {
        return has_tickets;
    }

    public void setHas_ticket(String has_ticket) {
        this.has_tickets = has_ticket;
    }

    public String getTicket_url() {
        return ticket_url;
    }

    public void setTicket_url(String ticket_url) {
        this.ticket_url = ticket_url;
    }

    public String getTotal_checkin_count() {
        return total_checkin_count;
    }

    public void setTotal_checkin_count(String total_checkin_count) {
        this.total_checkin_count = total_checkin_count;
    }

    /**
     * Backed by total_ticket_count, which is filled from ticket_stats.total.
     */
    public String getTotal_count() {
        return total_ticket_count;
    }

    public void setTotal_count(String total_count) {
        this.total_ticket_count = total_count;
    }

    /**
     * Backed by total_conform_count, which is filled from ticket_stats.confirmed.
     */
    public String getTotal_conformed() {
        return total_conform_count;
    }

    public void setTotal_conformed(String total_conformed) {
        this.total_conform_count = total_conformed;
    }

    public String getIs_archived() {
        return is_archived;
    }

    public void setIs_archived(String is_archived) {
        this.is_archived = is_archived;
    }

    public int getPerm_issue_ticket() {
        return perm_issue_ticket;
    }

    public void setPerm_issue_ticket(int perm_issue_ticket) {
        this.perm_issue_ticket = perm_issue_ticket;
    }

    public String getIssueTicketURL() {
        return issueTicketURL;
    }

    public void setIssueTicketURL(String issueTicketURL) {
        this.issueTicketURL = issueTicketURL;
    }

    /**
     * No special objects such as file descriptors are flagged, so the contents mask is 0.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }


}
