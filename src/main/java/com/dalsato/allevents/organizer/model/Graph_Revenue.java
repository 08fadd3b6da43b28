/*
 * Turns a revenue statistics JSON object into total revenue and currency symbol strings plus a
 * list of per-key data points, each a map with "date" and "count" floats. The JSON constructor
 * reads revenue and currency_symbol, then passes the records object to parseRevenueData.
 * writeToParcel stores only the five strings, so a copy rebuilt from a Parcel has an empty point
 * list.
 */
package com.dalsato.allevents.organizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Graph_Revenue implements Parcelable
{
    private String r_date;
    private String revenue;
    private String currency;
    private String currency_symbol;
    private String records;

    /**
     * Null until parsing reaches records. A missing revenue, currency_symbol or records key leaves
     * it null, because get or getJSONObject throws a JSONException first.
     */
    private ArrayList<HashMap<String, Float>> revenue_data;

    public Graph_Revenue(){}

    protected Graph_Revenue(final Parcel in) {
        r_date = in.readString();
        revenue = in.readString();
        currency = in.readString();
        currency_symbol = in.readString();
        records = in.readString();
        revenue_data = new ArrayList<>();
    }

    public static final Creator<Graph_Revenue> CREATOR = new Creator<Graph_Revenue>() {
        @Override
        public Graph_Revenue createFromParcel(final Parcel in) {
            return new Graph_Revenue(in);
        }

        @Override
        public Graph_Revenue[] newArray(final int size) {
            return new Graph_Revenue[size];
        }
    };

    public Graph_Revenue(JSONObject jsonObject)
    {
        try{
            setRevenue(jsonObject.get("revenue").toString());
            setCurrencySymbol(jsonObject.get("currency_symbol").toString());
            JSONObject records=jsonObject.getJSONObject("records");
            setRevenueData(parseRevenueData(records));

        }catch (JSONException ignored)
        {
            ignored.printStackTrace();

        }
    }
    /**
     * Each point stores the amount under "count", the same key the other graph models use, with its
     * fraction, e.g. 12.75; a missing amount counts as 0. "date" is the key from index 8, e.g.
     * "xxxx-xx-05" gives 5.0.
     */
    private ArrayList<HashMap<String, Float>> parseRevenueData(final JSONObject jsonObject) {
        ArrayList<HashMap<String, Float>> recordsFullInfoArray = new ArrayList<>();
        HashMap<String, Float> recordsInfoMap;
        Iterator<String> iter = jsonObject.keys();
        String r_date;
        String revenue;


        // Any exception, such as a key shorter than nine characters or a record that is not an
        // object, ends the loop and returns the points built so far.
        try {
            // Loops once per key, pulling the next key from the iterator, so the points keep the
            // iterator's order and nothing sorts them by date.
            for  (int j = 0; j < jsonObject.length(); j++){
                r_date=iter.next();
                // The double passes through String.valueOf and Float.parseFloat, so an amount with
                // many digits is rounded to float precision in the stored point.
                revenue=String.valueOf(jsonObject.getJSONObject(r_date).optDouble("revenue", 0));

                recordsInfoMap = new HashMap<>();

                recordsInfoMap.put("date", Float.parseFloat(r_date.substring(8)));
                recordsInfoMap.put("count", Float.parseFloat(revenue));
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
        parcel.writeString(r_date);
        parcel.writeString(revenue);
        parcel.writeString(currency);
        parcel.writeString(currency_symbol);
        parcel.writeString(records);
    }

    public Graph_Revenue(String r_date, String revenue){
        this.r_date = r_date;
        this.revenue = revenue;
    }
    public String getDate() {
        return r_date;
    }
    public void setDate(String r_date){
        this.r_date = r_date;
    }

    public String getCurrencySymbol(){
        return currency_symbol;
    }
    public void setCurrencySymbol(String currency_symbol){
        this.currency_symbol = currency_symbol;
    }

    public String getRevenue(){
        return revenue;
    }
    public void setRevenue(String revenue){
        this.revenue = revenue;
    }

    public ArrayList<HashMap<String, Float>> getRevenueData() {
        return revenue_data;
    }
    public void setRevenueData(ArrayList<HashMap<String, Float>> revenueData){
        this.revenue_data = revenueData;
    }
}
