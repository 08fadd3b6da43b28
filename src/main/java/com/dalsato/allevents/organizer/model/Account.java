/*
 * Holds one organizer profile as strings, built either from a server JSON object or from a Parcel
 * so it can pass between screens or be kept in CONSTANT.sel_org_account. The Parcel constructor
 * reads the twelve fields in exactly the order writeToParcel writes them, so any field added or
 * moved must be changed in both. The no-argument constructor leaves every field null, unlike the
 * JSON constructor, which fills absent keys with empty strings. Getters and setters use the
 * lower-case field names, so renaming a field also means renaming its accessors.
 */
package com.dalsato.allevents.organizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * An organizer profile. The JSON keys are the Profiles column names; an absent key reads as "".
 */
public class Account implements Parcelable {
    /**
     * This field is public as well as reachable through its getter and setter; the other fields
     * are reached only through accessors.
     */
    public String organizer_id;
    private String name, about, website, facebook_id, thumb_url, banner_url, email, upcoming_events, followers_count, organizer_short_url, organizer_url;

    public Account() {}

    public Account(JSONObject jsonObject) {
        organizer_id = jsonObject.optString("organizer_id", "");
        name = jsonObject.optString("name", "");
        about = jsonObject.optString("about", "");
        website = jsonObject.optString("website", "");
        facebook_id = jsonObject.optString("facebook_id", "");
        thumb_url = jsonObject.optString("thumb_url", "");
        banner_url = jsonObject.optString("banner_url", "");
        email = jsonObject.optString("email", "");
        // upcoming_events and followers_count are kept as text; numbers in the JSON come back in
        // their string form.
        upcoming_events = jsonObject.optString("upcoming_events", "");
        followers_count = jsonObject.optString("followers_count", "");
        organizer_short_url = jsonObject.optString("organizer_short_url", "");
        organizer_url = jsonObject.optString("organizer_url", "");
    }

    /**
     * Private, so only CREATOR builds an Account from a Parcel, reading in the order writeToParcel
     * writes.
     */
    private Account(Parcel in) {
        organizer_id = in.readString();
        name = in.readString();
        about = in.readString();
        website = in.readString();
        facebook_id = in.readString();
        thumb_url = in.readString();
        banner_url = in.readString();
        email = in.readString();
        upcoming_events = in.readString();
        followers_count = in.readString();
        organizer_short_url = in.readString();
        organizer_url = in.readString();
    }

    /**
     * CREATOR is the static field Android looks up to rebuild the object from a Parcel.
     */
    public static final Creator<Account> CREATOR = new Creator<Account>() {
        @Override
        public Account createFromParcel(Parcel in) {
            return new Account(in);
        }

        @Override
        public Account[] newArray(int size) {
            return new Account[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the read order in Account(Parcel): organizer_id first and
        // organizer_url last.
        dest.writeString(organizer_id);
        dest.writeString(name);
        dest.writeString(about);
        dest.writeString(website);
        dest.writeString(facebook_id);
        dest.writeString(thumb_url);
        dest.writeString(banner_url);
        dest.writeString(email);
        dest.writeString(upcoming_events);
        dest.writeString(followers_count);
        dest.writeString(organizer_short_url);
        dest.writeString(organizer_url);
    }

    public String getorganizer_id() {
        return organizer_id;
    }

    public void setorganizer_id(String organizer_id) {
        this.organizer_id = organizer_id;
    }

    public String getname() {
        return name;
    }

    public void setname(String name) {
        this.name = name;
    }

    public String getabout() {
        return about;
    }

    public void setabout(String about) {
        this.about = about;
    }

    public String getwebsite() {
        return website;
    }

    public void setwebsite(String website) {
        this.website = website;
    }

    public String getfacebook_id() {
        return facebook_id;
    }

    public void setfacebook_id(String facebook_id) {
        this.facebook_id = facebook_id;
    }

    public String getthumb_url() {
        return thumb_url;
    }

    public void setthumb_url(String thumb_url) {
        this.thumb_url = thumb_url;
    }

    public String getbanner_url() {
        return banner_url;
    }

    public void setbanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public String getemail() {
        return email;
    }

    public void setemail(String email) {
        this.email = email;
    }

    public String getupcoming_events() {
        return upcoming_events;
    }

    public void setupcoming_events(String upcoming_events) {
        this.upcoming_events = upcoming_events;
    }

    public String getfollowers_count() {
        return followers_count;
    }

    public void setfollowers_count(String followers_count) {
        this.followers_count = followers_count;
    }

    public String getorganizer_short_url() {
        return organizer_short_url;
    }

    public void setorganizer_short_url(String organizer_short_url) {
        this.organizer_short_url = organizer_short_url;
    }

    public String getorganizer_url() {
        return organizer_url;
    }

    public void setorganizer_url(String organizer_url) {
        this.organizer_url = organizer_url;
    }
}
