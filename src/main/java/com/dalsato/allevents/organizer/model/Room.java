/*
 * Holds a chat room's details, the latest message in it and that message's sender account, plus
 * four local flags. The JSON constructor fills the strings from nested "room" and "message"
 * objects, while the flags keep their false defaults until setters change them. Parcelling writes
 * fourteen strings, then the four flags as bytes, then chat_with, and the private Parcel
 * constructor reads them back in exactly that order.
 */
package com.dalsato.allevents.organizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Room implements Parcelable {
    /**
     * mute is set only through its setter or a parcel; the JSON constructor never reads it.
     */
    private String room_id, room_name, room_avtar, unread_messages, created_on, mute,
            chat_type,message_id,message, message_type,message_account_type,message__account_name,message_acc_avtar,
            message_acc_id,chat_with;
    /**
     * These flags never come from JSON; they travel only through the parcel, one byte each, where
     * any nonzero byte reads back as true.
     */
    private boolean isFromMe=false,isRepeatIDMsg = false,isSentPending = false,isExpanded = false;

    public Room(){}

    /**
     * Reached only through CREATOR; each read must sit at the same position as its write in
     * writeToParcel, or every later field is shifted.
     */
    private Room(Parcel in) {
        room_id = in.readString();
        room_name = in.readString();
        room_avtar = in.readString();
        unread_messages = in.readString();
        created_on = in.readString();
        mute = in.readString();
        chat_type = in.readString();
        message_id = in.readString();
        message = in.readString();
        message_type = in.readString();
        message_account_type = in.readString();
        message__account_name = in.readString();
        message_acc_avtar = in.readString();
        message_acc_id = in.readString();
        isFromMe = in.readByte() != 0;
        isRepeatIDMsg = in.readByte() != 0;
        isSentPending = in.readByte() != 0;
        isExpanded = in.readByte() != 0;
        // Read last, after the flags, mirroring its place at the end of writeToParcel.
        chat_with = in.readString();
    }

    /**
     * Android uses this to rebuild single Room objects and arrays of them from a parcel.
     */
    public static final Creator<Room> CREATOR = new Creator<Room>() {
        @Override
        public Room createFromParcel(Parcel in) {
            return new Room(in);
        }

        @Override
        public Room[] newArray(int size) {
            return new Room[size];
        }
    };

    // JSONObject to Room object
    public Room(JSONObject jsonObject) {
        // A JSONException, such as "room" holding a string instead of an object, aborts the whole
        // block, so fields set before it stay and all later ones remain null.
        try {
            // isNull is true both for a missing key and for JSON null, so each field is set only
            // when a real value is present and otherwise stays null.
            if (!jsonObject.isNull("room")){
                // optString turns non-string values into text, so a numeric id 42 is stored as
                // "42".
                if (!jsonObject.getJSONObject("room").isNull("id")) setRoom_id(jsonObject.getJSONObject("room").optString("id"));
                if (!jsonObject.getJSONObject("room").isNull("name")) setRoom_name(jsonObject.getJSONObject("room").optString("name"));
                if (!jsonObject.getJSONObject("room").isNull("avatar")) setRoom_avtar(jsonObject.getJSONObject("room").optString("avatar"));
                if (!jsonObject.getJSONObject("room").isNull("unread_messages")) setUnread_messages(jsonObject.getJSONObject("room").optString("unread_messages"));
                if (!jsonObject.getJSONObject("room").isNull("chat_type")) setChat_type(jsonObject.getJSONObject("room").optString("chat_type"));
                if (!jsonObject.getJSONObject("room").isNull("chat_with")) setChat_with(jsonObject.getJSONObject("room").optString("chat_with"));
            }

            // The message block is skipped when "message" is anything but an object, for example a
            // plain string.
            if (!jsonObject.isNull("message") && jsonObject.opt("message") instanceof JSONObject) {
                if (!jsonObject.getJSONObject("message").isNull("id")) setMessage_id(jsonObject.getJSONObject("message").optString("id"));
                if (!jsonObject.getJSONObject("message").isNull("message")) setMessage(jsonObject.getJSONObject("message").optString("message"));
                if (!jsonObject.getJSONObject("message").isNull("type")) setMessage_type(jsonObject.getJSONObject("message").optString("type"));
                // created_on is taken from the message, not from the room.
                if (!jsonObject.getJSONObject("message").isNull("created_on")) setCreated_on(jsonObject.getJSONObject("message").optString("created_on"));
                if (!jsonObject.getJSONObject("message").isNull("account"))
                {
                    // A non-null "account" that is not an object makes getJSONObject throw here,
                    // ending parsing with the account fields unset.
                    if (!jsonObject.getJSONObject("message").getJSONObject("account").isNull("type")) setMessage_account_type(jsonObject.getJSONObject("message").getJSONObject("account").optString("type"));
                    if (!jsonObject.getJSONObject("message").getJSONObject("account").isNull("name")) setMessage_account_name(jsonObject.getJSONObject("message").getJSONObject("account").optString("name"));
                    if (!jsonObject.getJSONObject("message").getJSONObject("account").isNull("avatar")) setMessage_acc_avtar(jsonObject.getJSONObject("message").getJSONObject("account").optString("avatar"));
                    if (!jsonObject.getJSONObject("message").getJSONObject("account").isNull("id")) setMessage_acc_id(jsonObject.getJSONObject("message").getJSONObject("account").optString("id"));

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(room_id);
        dest.writeString(room_name);
        dest.writeString(room_avtar);
        dest.writeString(unread_messages);
        dest.writeString(created_on);
        dest.writeString(mute);
        dest.writeString(chat_type);
        dest.writeString(message_id);
        dest.writeString(message);
        dest.writeString(message_type);
        dest.writeString(message_account_type);
        dest.writeString(message__account_name);
        dest.writeString(message_acc_avtar);
        dest.writeString(message_acc_id);
        dest.writeByte((byte) (isFromMe ? 1 : 0));
        dest.writeByte((byte) (isRepeatIDMsg ? 1 : 0));
        dest.writeByte((byte) (isSentPending ? 1 : 0));
        dest.writeByte((byte) (isExpanded ? 1 : 0));
        // Written after the four flag bytes; a new field must be added at the same point here and
        // in the Parcel constructor.
        dest.writeString(chat_with);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }


    public String getRoom_id() {
        return room_id;
    }

    public void setRoom_id(String room_id) {
        this.room_id = room_id;
    }

    public String getRoom_name() {
        return room_name;
    }

    public void setRoom_name(String room_name) {
        this.room_name = room_name;
    }

    public String getRoom_avtar() {
        return room_avtar;
    }

    public void setRoom_avtar(String room_avtar) {
        this.room_avtar = room_avtar;
    }

    public String getUnread_messages() {
        return unread_messages;
    }

    public void setUnread_messages(String unread_messages) {
        this.unread_messages = unread_messages;
    }

    public String getCreated_on() {
        return created_on;
    }

    public void setCreated_on(String created_on) {
        this.created_on = created_on;
    }

    public String getMute() {
        return mute;
    }

    public void setMute(String mute) {
        this.mute = mute;
    }

    public String getChat_type() {
        return chat_type;
    }

    public void setChat_type(String chat_type) {
        this.chat_type = chat_type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage_type() {
        return message_type;
    }

    public void setMessage_type(String message_type) {
        this.message_type = message_type;
    }

    public String getMessage_id() {
        return message_id;
    }

    public void setMessage_id(String message_id) {
        this.message_id = message_id;
    }

    public String getMessage_account_type() {
        return message_account_type;
    }

    public void setMessage_account_type(String message_account_type) {
        this.message_account_type = message_account_type;
    }

    /**
     * The getter keeps the field's double underscore while its setter below uses a single one.
     */
    public String getMessage__account_name() {
        return message__account_name;
    }

    public void setMessage_account_name(String message__account_name) {
        this.message__account_name = message__account_name;
    }

    public String getMessage_acc_avtar() {
        return message_acc_avtar;
    }

    public void setMessage_acc_avtar(String message_acc_avtar) {
        this.message_acc_avtar = message_acc_avtar;
    }

    // local field
    public boolean isFromMe() {
        return isFromMe;
    }

    public void setFromMe(boolean fromMe) {
        isFromMe = fromMe;
    }

    public String getMessage_acc_id() {
        return message_acc_id;
    }

    public void setMessage_acc_id(String message_acc_id) {
        this.message_acc_id = message_acc_id;
    }

    public boolean isRepeatIDMsg() {
        return isRepeatIDMsg;
    }

    public void setRepeatIDMsg(boolean repeatIDMsg) {
        isRepeatIDMsg = repeatIDMsg;
    }

    public boolean isSentPending() {
        return isSentPending;
    }

    /**
     * Not touched by the JSON constructor; only this setter or a parcel changes it.
     */
    public void setSentPending(boolean sentPending) {
        isSentPending = sentPending;
    }


    public String getChat_with() {
        return chat_with;
    }

    public void setChat_with(String chat_with) {
        this.chat_with = chat_with;
    }

    /**
     * Changed only by setExpanded or restored from a parcel; JSON leaves it false.
     */
    public boolean isExpanded() {
        return isExpanded;
    }

    public void setExpanded(boolean expanded) {
        isExpanded = expanded;
    }
}
