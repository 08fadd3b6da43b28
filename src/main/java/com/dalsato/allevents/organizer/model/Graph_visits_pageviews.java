/*
 * Holds visit and page-view totals as text plus a series of chart points, built from a JSON object
 * or passed between Android components as a Parcelable. The JSON constructor copies the totals and
 * hands the "records" object to parseVisitsData, which turns each entry into a map of "date",
 * "visits" and "pageviews" floats. Only the four string fields travel in a parcel, so
 * writeToParcel and the Parcel constructor must keep one order.
 */
package com.dalsato.allevents.organizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Graph_visits_pageviews implements Parcelable{

    private String visits,pageviews,v_date,records;
    private ArrayList<HashMap<String, Float>> visits_data;
    public Graph_visits_pageviews(){}



    protected Graph_visits_pageviews(Parcel in) {
        v_date = in.readString();
        visits = in.readString();
        pageviews = in.readString();
        records = in.readString();

        // The point list is not in the parcel, so an unparcelled copy starts with an empty list
        // rather than null.
        visits_data = new ArrayList<>();
    }

    public static final Creator<Graph_visits_pageviews> CREATOR = new Creator<Graph_visits_pageviews>() {
        @Override
        public Graph_visits_pageviews createFromParcel(Parcel in) {
            return new Graph_visits_pageviews(in);
        }

        @Override
        public Graph_visits_pageviews[] newArray(int size) {
            return new Graph_visits_pageviews[size];
        }
    };

    public Graph_visits_pageviews(JSONObject jsonObject){
        try {
            // get throws when "visits" is absent, and the catch then skips pageviews and records,
            // leaving visits_data null.
            setVisits(jsonObject.get("visits").toString());
            if (jsonObject.has("pageviews"))
            setPageViews(jsonObject.get("pageviews").toString());
            // getJSONObject throws if "records" is missing or not an object, so visits_data stays
            // null then.
            setVisitsData(parseVisitsData(jsonObject.getJSONObject("records")));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private ArrayList<HashMap<String, Float>> parseVisitsData(JSONObject jsonObject) {
        ArrayList<HashMap<String, Float>> visitsData = new ArrayList<>();
        Iterator<String> keys = jsonObject.keys();
        try{

            // Runs length() times, taking one key from the iterator per pass; a missing "visits"
            // or "pageviews" reads as 0 through optInt.
            for (int i=0;i<jsonObject.length();i++){
                String key = keys.next();
                JSONObject data = jsonObject.getJSONObject(key);
                String visits =String.valueOf(data.optInt("visits"));
                String pageviews =String.valueOf((data.optInt("pageviews")));
                HashMap<String, Float> map = new HashMap<>();
                // The x value is the key from its ninth character on, read as a float: a key whose
                // tail after eight characters is "15" gives 15.0, while a shorter key or a
                // non-numeric tail throws.
                map.put("date",Float.parseFloat(key.substring(8)));
                map.put("visits", Float.parseFloat(visits));
                map.put("pageviews",Float.parseFloat(pageviews));
                visitsData.add(map);
            }

        } catch (Exception e){

        }
        // The catch sits outside the loop, so the first failing entry ends parsing and the maps
        // built before it are still returned.
        return visitsData;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(v_date);
        dest.writeString(visits);
        dest.writeString(pageviews);
        dest.writeString(records);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Argument order is date, then page views, then visits.
     */
    public Graph_visits_pageviews(String v_date, String pageview, String visits) {

        this.v_date = v_date;
        this.pageviews = pageview;
        this.visits = visits;

    }

    public String getDate() {
        return v_date;
    }

    public void setDate(String date) {
        this.v_date = date;
    }

    public String getVisits() {
        return visits;
    }

    public void setVisits(String visits) {
        this.visits = visits;
    }

    public String getPageViews() {
        return pageviews;
    }

    public void setPageViews(String pageViews) {
        this.pageviews = pageViews;
    }

    public ArrayList<HashMap<String, Float>> getVisitsData() {
        return visits_data;
    }

    public void setVisitsData(ArrayList<HashMap<String, Float>> data) {
        this.visits_data = data;
    }

}
