/*
 * Turns an attendee statistics JSON object into a total count string and a list of data points,
 * each a map with "date" and "count" floats. The JSON constructor reads attendee_count as the
 * total, then hands the records object to parseAttendeesData, which walks its keys. Only the three
 * strings go into a Parcel; the point list is not written, so a copy rebuilt from a Parcel starts
 * with an empty list.
 */
package com.dalsato.allevents.organizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class Graph_Attendees implements Parcelable
{
    private String a_date;
    private String attendee_count;
    private String records;

    /**
     * Null until the JSON constructor parses records. It stays null with the default or two-string
     * constructor, or when attendee_count or records is missing, because get and getJSONObject
     * throw before parsing.
     */
    private ArrayList<HashMap<String, Float>> atte_data;

    public Graph_Attendees(){}

    protected Graph_Attendees(final Parcel in) {
        a_date = in.readString();
        attendee_count = in.readString();
        records = in.readString();
        atte_data = new ArrayList<>();
    }

    public static final Creator<Graph_Attendees> CREATOR = new Creator<Graph_Attendees>() {
        @Override
        public Graph_Attendees createFromParcel(final Parcel in) {
            return new Graph_Attendees(in);
        }

        @Override
        public Graph_Attendees[] newArray(final int size) {
            return new Graph_Attendees[size];
        }
    };

    public Graph_Attendees(JSONObject jsonObject)
    {
        try{
            setAttCount(jsonObject.get("attendee_count").toString());
            JSONObject records=jsonObject.getJSONObject("records");
            setAttendeesData(parseAttendeesData(records));

        }catch (JSONException ignored)
        {
            ignored.printStackTrace();

        }
    }
    /**
     * Loops once per key, taking the next key from the iterator, so points follow the iterator's
     * order and nothing here sorts them. "date" is the key's text from index 8 as a float, for
     * example "xxxx-xx-05" gives 5.0. "count" is the record's attendee_count, or 0 when it is
     * missing, so 7 becomes 7.0. Any exception, such as a record that is not an object or a key
     * too short, ends the loop and returns the points gathered so far.
     */
    private ArrayList<HashMap<String, Float>> parseAttendeesData(final JSONObject jsonObject) {
        ArrayList<HashMap<String, Float>> recordsFullInfoArray = new ArrayList<>();
        HashMap<String, Float> recordsInfoMap;
        Iterator<String> iter = jsonObject.keys();
        String a_date;
        String attendee_count;


        try {
            for  (int j = 0; j < jsonObject.length(); j++){
                a_date = iter.next();
                attendee_count=String.valueOf(jsonObject.getJSONObject(a_date).optInt("attendee_count"));

                recordsInfoMap = new HashMap<>();

                recordsInfoMap.put("date", Float.parseFloat(a_date.substring(8)));
                recordsInfoMap.put("count", Float.parseFloat(attendee_count));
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
        parcel.writeString(a_date);
        parcel.writeString(attendee_count);
        parcel.writeString(records);
    }

    public Graph_Attendees(String a_date, String attendee_count){
        this.a_date = a_date;
        this.attendee_count = attendee_count;
    }
    public String getDate() {
        return a_date;
    }
    public void setDate(String a_date){
        this.a_date = a_date;
    }

    public String getattCount(){
        return attendee_count;
    }
    public void setAttCount(String attendee_count){
        this.attendee_count = attendee_count;
    }

    public ArrayList<HashMap<String, Float>> getAttendeesData() {
        return atte_data;
    }
    public void setAttendeesData(ArrayList<HashMap<String, Float>> attendeesData){
        this.atte_data = attendeesData;
    }
}
