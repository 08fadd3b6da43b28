/*
 * Turns an impressions statistics JSON object into a total string and a list of per-key data
 * points, each a map with "date" and "count" floats. The JSON constructor reads impressions as the
 * total, then passes the records object to parseImpressionsData. writeToParcel stores only the
 * three strings, so a copy rebuilt from a Parcel starts with an empty point list.
 */
package com.dalsato.allevents.organizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Graph_impressions implements Parcelable
{
    private String i_date;
    private String impressions;
    private String records;

    /**
     * Null until parsing reaches records. A missing impressions or records key leaves it null,
     * because the JSONException stops the constructor first.
     */
    private ArrayList<HashMap<String, Float>> impressions_data;

    public Graph_impressions(){}

    protected Graph_impressions(final Parcel in) {
        i_date = in.readString();
        impressions = in.readString();
        records = in.readString();
        impressions_data = new ArrayList<>();
    }

    public static final Creator<Graph_impressions> CREATOR = new Creator<Graph_impressions>() {
        @Override
        public Graph_impressions createFromParcel(final Parcel in) {
            return new Graph_impressions(in);
        }

        @Override
        public Graph_impressions[] newArray(final int size) {
            return new Graph_impressions[size];
        }
    };

    public Graph_impressions(JSONObject jsonObject)
    {
        try{
            setImpressions(jsonObject.get("impressions").toString());
            JSONObject records=jsonObject.getJSONObject("records");
            setImpressionsdata(parseImpressionsData(records));

        }catch (JSONException ignored)
        {
            ignored.printStackTrace();

        }
    }
    private ArrayList<HashMap<String, Float>> parseImpressionsData(final JSONObject jsonObject) {
        ArrayList<HashMap<String, Float>> recordsFullInfoArray = new ArrayList<>();
        HashMap<String, Float> recordsInfoMap;
        Iterator<String> iter = jsonObject.keys();
        String i_date;
        String impressions;


        // Any exception, such as a record that is not an object or a key too short for
        // substring(8) to yield a number, ends the loop and returns the points gathered so far.
        try {
            // Loops once per key, pulling the next key from the iterator, so points keep the
            // iterator's order and nothing sorts them by date.
            for  (int j = 0; j < jsonObject.length(); j++){
                i_date=iter.next();
                // optInt gives 0 when impressions is missing or not a number. A value such as
                // "150" becomes 150, then 150.0 after the string round trip.
                impressions=String.valueOf(jsonObject.getJSONObject(i_date).optInt("impressions"));

                recordsInfoMap = new HashMap<>();

                // The date is the key's text from index 8, for example "xxxx-xx-03" gives 3.0.
                recordsInfoMap.put("date", Float.parseFloat(i_date.substring(8)));
                recordsInfoMap.put("count", Float.parseFloat(impressions));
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
        parcel.writeString(i_date);
        parcel.writeString(impressions);
        parcel.writeString(records);
    }

    public Graph_impressions(String i_date, String impressions){
        this.i_date = i_date;
        this.impressions = impressions;
    }
    public String getDate() {
        return i_date;
    }
    public void setDate(String i_date){
        this.i_date = i_date;
    }

    public String getImpressions(){
        return impressions;
    }
    public void setImpressions(String impressions){
        this.impressions = impressions;
    }

    public ArrayList<HashMap<String, Float>> getimpressionsData() {
        return impressions_data;
    }
    public void setImpressionsdata(ArrayList<HashMap<String, Float>> impressionsData){
        this.impressions_data = impressionsData;
    }
}
