/*
 * Turns a ticket sales statistics JSON object into a total sold string and a list of per-key data
 * points, each a map with "date" and "count" floats. The JSON constructor reads ticket_sold as the
 * total, then passes the records object to parseTicketsData. Only the three strings are written to
 * a Parcel, so a copy rebuilt from one starts with an empty point list.
 */
package com.dalsato.allevents.organizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Graph_Tickets implements Parcelable
{
    private String t_date;
    private String tickets_count;
    private String records;

    /**
     * Null until parsing reaches records. A missing ticket_sold or records key leaves it null,
     * because the JSONException stops the constructor first.
     */
    private ArrayList<HashMap<String, Float>> tickets_data;

    public Graph_Tickets(){}

    protected Graph_Tickets(final Parcel in) {
        t_date = in.readString();
        tickets_count = in.readString();
        records = in.readString();
        tickets_data = new ArrayList<>();
    }

    public static final Creator<Graph_Tickets> CREATOR = new Creator<Graph_Tickets>() {
        @Override
        public Graph_Tickets createFromParcel(final Parcel in) {
            return new Graph_Tickets(in);
        }

        @Override
        public Graph_Tickets[] newArray(final int size) {
            return new Graph_Tickets[size];
        }
    };

    public Graph_Tickets(JSONObject jsonObject)
    {
        try{
            setTicketCount(jsonObject.get("ticket_sold").toString());
            JSONObject records=jsonObject.getJSONObject("records");
            setTicketsData(parseTicketsData(records));

        }catch (JSONException ignored)
        {
            ignored.printStackTrace();

        }
    }

    private ArrayList<HashMap<String, Float>> parseTicketsData(final JSONObject jsonObject) {
        ArrayList<HashMap<String, Float>> recordsFullInfoArray = new ArrayList<>();
        HashMap<String, Float> recordsInfoMap;
        Iterator<String> iter = jsonObject.keys();
        String t_date;
        String tickets_count;


        // Any exception, such as a record that is not an object or a key too short for
        // substring(8) to yield a number, ends the loop and keeps the points built so far.
        try {
            // Loops once per key, pulling the next key from the iterator, so points follow the
            // iterator's order and nothing sorts them.
            for  (int j = 0; j < jsonObject.length(); j++){
                t_date = iter.next();
                // Each record's count also uses the ticket_sold key. optInt gives 0 when it is
                // missing or not a number, and "4" becomes 4, then 4.0.
                tickets_count=String.valueOf(jsonObject.getJSONObject(t_date).optInt("ticket_sold"));

                recordsInfoMap = new HashMap<>();

                // The date is the key's text from index 8, for example "xxxx-xx-12" gives 12.0.
                recordsInfoMap.put("date", Float.parseFloat(t_date.substring(8)));
                recordsInfoMap.put("count", Float.parseFloat(tickets_count));
                recordsFullInfoArray.add(recordsInfoMap);
            }

        } catch (Exception ignored) { }
        return recordsFullInfoArray;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        parcel.writeString(t_date);
        parcel.writeString(tickets_count);
        parcel.writeString(records);
    }

    public Graph_Tickets(String t_date, String tickets_count){
        this.t_date = t_date;
        this.tickets_count = tickets_count;
    }
    public String getDate() {
        return t_date;
    }
    public void setDate(String t_date){
        this.t_date = t_date;
    }

    public String getTicketCount(){
        return tickets_count;
    }
    public void setTicketCount(String tickets_count){
        this.tickets_count = tickets_count;
    }

    public ArrayList<HashMap<String, Float>> getTicketsData() {
        return tickets_data;
    }
    public void setTicketsData(ArrayList<HashMap<String, Float>> ticketsData){
        this.tickets_data = ticketsData;
    }
}
