/*
 * Holds statistics for one event, read from a JSON object with optional visits, impressions,
 * attendees, interested and tickets sections. Each value is kept as the text the JSON produced.
 * The JSON constructor fills only the sections that are present. The Parcel constructor and
 * writeToParcel carry all eleven strings across in one matching fixed order. Pageviews, ticket
 * count and currency fields have private setters, so outside the class only these constructors
 * change them.
 */
package com.dalsato.allevents.organizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class EventStatatics implements Parcelable {

    private String impressions;
    private String visits;
    private String pageviews;
    private String attendees;
    private String interested;
    private String ticket_sold;
    private String revenue;
    private String currency;
    private String currency_symbol;
    private String online_revenue, offline_revenue;

    /**
     * Leaves all eleven fields null, for callers that fill the object through the public setters.
     */
    public EventStatatics() {
    }

    /**
     * Reads the eleven strings in the same order writeToParcel writes them, from visits through
     * offline_revenue. Changing one sequence without the other shifts every later value into the
     * wrong field.
     */
    private EventStatatics(Parcel in) {
        visits = in.readString();
        pageviews = in.readString();
        attendees = in.readString();
        interested = in.readString();
        ticket_sold = in.readString();
        revenue = in.readString();
        currency = in.readString();
        currency_symbol = in.readString();
        impressions = in.readString();
        online_revenue = in.readString();
        offline_revenue = in.readString();
    }

    public static final Creator<EventStatatics> CREATOR = new Creator<EventStatatics>() {
        @Override
        public EventStatatics createFromParcel(Parcel in) {
            return new EventStatatics(in);
        }

        @Override
        public EventStatatics[] newArray(int size) {
            return new EventStatatics[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * This order is the contract with the private Parcel constructor. Null fields are written and
     * read back as null.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(visits);
        parcel.writeString(pageviews);
        parcel.writeString(attendees);
        parcel.writeString(interested);
        parcel.writeString(ticket_sold);
        parcel.writeString(revenue);
        parcel.writeString(currency);
        parcel.writeString(currency_symbol);
        parcel.writeString(impressions);
        parcel.writeString(online_revenue);
        parcel.writeString(offline_revenue);
    }

    /**
     * Each top-level section is optional because of the has checks, but inside a present section
     * get throws JSONException for a missing key. The catch then skips everything after it.
     * Example: "visits":{"pageviews":5} with no inner visits throws at once, so impressions,
     * attendees and tickets are not read even if present.
     */
    public EventStatatics(JSONObject object) {
        try {
            // Once the section exists, the inner visits count is required, while pageviews inside
            // it is optional.
            if (object.has("visits")) {
                setVisits(object.getJSONObject("visits").get("visits").toString());
                if (object.getJSONObject("visits").has("pageviews")) {
                    setPageviews(object.getJSONObject("visits").get("pageviews").toString());
                }
            }
            if (object.has("impressions")) {
                setImpressions(object.getJSONObject("impressions").get("impressions").toString());
            }
            // attendees and interested are plain top-level values. has is true even for a JSON
            // null, which is stored as the text "null".
            if (object.has("attendees")) {
                setAttendees(object.get("attendees").toString());
            }
            if (object.has("interested")) {
                setInterested(object.get("interested").toString());
            }
            // ticket_sold, revenue, currency and currency_symbol are all required inside tickets,
            // and a missing one leaves it and the later ones null. The online and offline revenue
            // splits are optional and are read only when their keys exist.
            if (object.has("tickets")) {
                setTicket_sold(object.getJSONObject("tickets").get("ticket_sold").toString());
                setRevenue(object.getJSONObject("tickets").get("revenue").toString());
                setCurrency(object.getJSONObject("tickets").get("currency").toString());
                setCurrency_symbol(object.getJSONObject("tickets").get("currency_symbol").toString());
                if(object.getJSONObject("tickets").has("online_revenue")){
                    setOnline_revenue(object.optJSONObject("tickets").opt("online_revenue").toString());
                }
                if(object.getJSONObject("tickets").has("offline_revenue")){
                    setOffline_revenue(object.optJSONObject("tickets").opt("offline_revenue").toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getImpressions() {
        return impressions;
    }

    public void setImpressions(String impressions) {
        this.impressions = impressions;
    }

    public String getVisits() {
        return visits;
    }

    public void setVisits(String visits) {
        this.visits = visits;
    }

    public String getPageviews() {
        return pageviews;
    }

    /**
     * Private, so pageviews is set only while parsing JSON; the Parcel constructor assigns the
     * field directly.
     */
    private void setPageviews(String pageviews) {
        this.pageviews = pageviews;
    }

    public String getAttendees() {
        return attendees;
    }

    public void setAttendees(String attendees) {
        this.attendees = attendees;
    }

    public String getTicket_sold() {
        return ticket_sold;
    }

    private void setTicket_sold(String ticket_sold) {
        this.ticket_sold = ticket_sold;
    }

    public String getRevenue() {
        return revenue;
    }

    public void setRevenue(String revenue) {
        this.revenue = revenue;
    }

    public String getCurrency() {
        return currency;
    }

    private void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getCurrency_symbol() {
        return currency_symbol;
    }

    private void setCurrency_symbol(String currency_symbol) {
        this.currency_symbol = currency_symbol;
    }

    public String getInterested() {
        return interested;
    }

    public void setInterested(String interested) {
        this.interested = interested;
    }

    public String getOnline_revenue() {
        return online_revenue;
    }

    public void setOnline_revenue(String online_revenue) {
        this.online_revenue = online_revenue;
    }

    public String getOffline_revenue() {
        return offline_revenue;
    }

    public void setOffline_revenue(String offline_revenue) {
        this.offline_revenue = offline_revenue;
    }

}
