/*
 * Holds one ticket order and a summary of its event so screens can pass it between components as a
 * Parcelable. All values are strings except a past-event flag. The JSON constructor fills ticket
 * fields from an order object and takes the confirm value from its caller. It can also add the
 * event name, location, start time, thumbnail and past flag from a second, optional event object.
 * Keys that are missing or JSON null leave their fields at the defaults, which are null for most
 * strings. writeToParcel and the Parcel constructor move the same twenty-five strings and one byte
 * in one fixed order that both must share.
 */
package com.dalsato.allevents.organizer.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTicketList implements Parcelable {
    /**
     * Fields are public and also have plain getters and setters below. Nothing converts or
     * validates them, so counts, prices and flags stay as the JSON's text; for example, a numeric
     * 3 is stored as "3".
     */
    public String ticket_order_id;
    public String event_id;
    public String transaction_id;
    public String buyer_name;
    public String buyer_email;
    public String buyer_phone;
    public String purchased_on;
    public String ticket_count;
    public String checked_in;
    public String ticket_type;
    public String ticket_price;
    public String currency;
    public String note_to_buyer;
    public String paid;
    public String updated_on;
    public String confirm;
    public String seat_name;
    public String event_name;
    public String event_start_time;
    public String event_location;
    public String event_avatar;
    public String form_data;
    public String registration_required;
    public String category;
    /**
     * Starts at "1" and the JSON constructor does not touch it, so it keeps that value unless
     * setTotal_ticket_count or a Parcel sets it.
     */
    public String total_ticket_count= "1";

    /**
     * Stays false when no event object is passed or when that object lacks is_past_event.
     */
    public boolean isEventPast=false;

    public EventTicketList() {
    }

    /**
     * jsonObject is the ticket order and must not be null. confirm is stored as given, even when
     * null. eventjsonObject may be null, in which case the event fields and the past flag keep
     * their defaults.
     */
    public EventTicketList(JSONObject jsonObject, String confirm, JSONObject eventjsonObject) {

        try {
            // isNull is true both for an absent key and for a JSON null, so in either case the
            // field keeps its default.
            if (!jsonObject.isNull("ticket_order_id")) {
                // optString turns any JSON value into text, so a numeric id such as 42 is stored
                // as "42".
                setTicket_order_id(jsonObject.optString("ticket_order_id"));
            }
            if (!jsonObject.isNull("event_id")) {
                setEvent_id(jsonObject.optString("event_id"));
            }
            if (!jsonObject.isNull("transaction_id")) {
                setTransaction_id(jsonObject.optString("transaction_id"));
            }
            if (!jsonObject.isNull("buyer_name")) {
                setBuyer_name(jsonObject.optString("buyer_name"));
            }
            if (!jsonObject.isNull("buyer_email")) {
                setBuyer_email(jsonObject.optString("buyer_email"));
            }
            if (!jsonObject.isNull("buyer_phone")) {
                setBuyer_phone(jsonObject.optString("buyer_phone"));
            }

            if (!jsonObject.isNull("purchased_on")) {
                setPurchased_on(jsonObject.optString("purchased_on"));
            }

            if (!jsonObject.isNull("ticket_count")) {
                setTicket_count(jsonObject.optString("ticket_count"));
            }

            if (!jsonObject.isNull("checked_in")) {
                setChecked_in(jsonObject.optString("checked_in"));
            }

            if (!jsonObject.isNull("ticket_type")) {
                // Capitalizes only the first character and keeps the rest, e.g. "general
                // admission" becomes "General admission"; an empty type stays empty.
                // get().toString() also accepts a non-string value such as a number.
                String type = jsonObject.get("ticket_type").toString();
                setTicket_type(type.isEmpty() ? type : type.substring(0, 1).toUpperCase() + type.substring(1));
            }

            if (!jsonObject.isNull("ticket_price")) {
                setTicket_price(jsonObject.optString("ticket_price"));
            }

            if (!jsonObject.isNull("currency")) {
                setCurrency(jsonObject.optString("currency"));
            }

            if (!jsonObject.isNull("note_to_buyer")) {
                setNote_to_buyer(jsonObject.optString("note_to_buyer"));
            }

            if (!jsonObject.isNull("paid")) {
                setPaid(jsonObject.optString("paid"));
            }
            if (!jsonObject.isNull("updated_on")) {
                setUpdated_on(jsonObject.optString("updated_on"));
            }
            if (!jsonObject.isNull("seat_name")) {
                setSeat_name(jsonObject.optString("seat_name"));
            }
            // Unlike the fields above, form_data, category and registration_required also skip a
            // value whose text is empty, so they stay null rather than holding "". The other
            // fields store an empty string as given.
            if (!jsonObject.isNull("form_data") && !jsonObject.opt("form_data").toString().isEmpty()) {
                setForm_data(jsonObject.optString("form_data"));
            }
            if (!jsonObject.isNull("category") && !jsonObject.opt("category").toString().isEmpty()) {
                setCategory(jsonObject.optString("category"));
            }
            if (!jsonObject.isNull("registration_required") && !jsonObject.opt("registration_required").toString().isEmpty()) {
                setRegistration_required(jsonObject.optString("registration_required"));
            }
            // Comes from the caller rather than from the order JSON, and is set even when null.
            setConfirm(confirm);

            // Event name, location, start time, thumbnail and past flag come only from this second
            // object; the order's event_id is not used to fill them.
            if(eventjsonObject != null){

                if(! eventjsonObject.isNull("is_past_event")) {
                    // The value's text is parsed as an integer, and any value above zero marks the
                    // event as past. For example, 1 or "2" gives true, and 0 gives false.
                    setEventPast(Integer.parseInt(eventjsonObject.opt("is_past_event").toString()) > 0 ? true : false);
                }

                if (! eventjsonObject.isNull("eventname")) {
                    // opt(...).toString() keeps the value's own text form, so a number is stored
                    // as its digits.
                    setEvent_name(eventjsonObject.opt("eventname").toString());
                }
                if(! eventjsonObject.isNull("location")) {
                    setEvent_location(eventjsonObject.opt("location").toString());
                }
                if(! eventjsonObject.isNull("start_time_display")) {
                    // start_time_display is stored unchanged as text and is not parsed as a time.
                    setEvent_start_time(eventjsonObject.opt("start_time_display").toString());
                }

                if(! eventjsonObject.isNull("start_time_display")) {
                    setEvent_start_time(eventjsonObject.opt("start_time_display").toString());
                }
                if(! eventjsonObject.isNull("thumb_url")) {
                    setEvent_avatar(eventjsonObject.opt("thumb_url").toString());
                }
            }
        } catch (JSONException ignored) {
            // A JSONException only stops parsing: fields set before it stay filled, later ones
            // keep their defaults, and the constructor still returns an object.
            ignored.printStackTrace();

        }
    }

    /**
     * Reads values in exactly the order writeToParcel writes them. That order differs from the
     * field declarations, because form_data through total_ticket_count come before the event
     * fields. A new field must go at the same position in both methods, or every later value
     * shifts.
     */
    protected EventTicketList(final Parcel in) {
        ticket_order_id = in.readString();
        event_id = in.readString();
        transaction_id = in.readString();
        buyer_name = in.readString();
        buyer_email = in.readString();
        buyer_phone = in.readString();
        purchased_on = in.readString();
        ticket_count = in.readString();
        checked_in = in.readString();
        ticket_type = in.readString();
        ticket_price = in.readString();
        currency = in.readString();
        note_to_buyer = in.readString();
        paid = in.readString();
        updated_on = in.readString();
        confirm = in.readString();
        seat_name = in.readString();
        form_data = in.readString();
        category = in.readString();
        registration_required = in.readString();
        total_ticket_count = in.readString();
        event_name = in.readString();
        event_location = in.readString();
        event_start_time = in.readString();
        event_avatar = in.readString();
        // The flag travels as one byte, 1 for true, and any nonzero byte reads back as true.
        isEventPast = in.readByte() != 0;
    }

    /**
     * Android uses this creator to rebuild instances from a Parcel and to allocate typed arrays of
     * them.
     */
    public static final Creator<EventTicketList> CREATOR = new Creator<EventTicketList>() {
        @Override
        public EventTicketList createFromParcel(final Parcel in) {
            return new EventTicketList(in);
        }

        @Override
        public EventTicketList[] newArray(final int size) {
            return new EventTicketList[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int i) {
        // Keep this order identical to the reads in the Parcel constructor.
        parcel.writeString(ticket_order_id);
        parcel.writeString(event_id);
        parcel.writeString(transaction_id);
        parcel.writeString(buyer_name);
        parcel.writeString(buyer_email);
        parcel.writeString(buyer_phone);
        parcel.writeString(purchased_on);
        parcel.writeString(ticket_count);
        parcel.writeString(checked_in);
        parcel.writeString(ticket_type);
        parcel.writeString(ticket_price);
        parcel.writeString(currency);
        parcel.writeString(note_to_buyer);
        parcel.writeString(paid);
        parcel.writeString(updated_on);
        parcel.writeString(confirm);
        parcel.writeString(seat_name);
        parcel.writeString(form_data);
        parcel.writeString(category);
        parcel.writeString(registration_required);
        parcel.writeString(total_ticket_count);
        parcel.writeString(event_name);
        parcel.writeString(event_location);
        parcel.writeString(event_start_time);
        parcel.writeString(event_avatar);
        parcel.writeByte((byte) (isEventPast ? 1 : 0));
    }

    /**
     * The accessors below only read or assign their field. None of them validate or convert, and
     * the public fields can also be changed directly, bypassing them.
     */
    public String getTicket_order_id() {
        return ticket_order_id;
    }

    public void setTicket_order_id(final String ticket_order_id) {
        this.ticket_order_id = ticket_order_id;
    }

    public String getEvent_id() {
        return event_id;
    }

    public void setEvent_id(final String event_id) {
        this.event_id = event_id;
    }

    public String getTransaction_id() {
        return transaction_id;
    }

    public void setTransaction_id(final String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public String getBuyer_name() {
        return buyer_name;
    }

    public void setBuyer_name(final String buyer_name) {
        this.buyer_name = buyer_name;
    }

    public String getBuyer_email() {
        return buyer_email;
    }

    public void setBuyer_email(final String buyer_email) {
        this.buyer_email = buyer_email;
    }

    public String getBuyer_phone() {
        return buyer_phone;
    }

    public void setBuyer_phone(final String buyer_phone) {
        this.buyer_phone = buyer_phone;
    }

    public String getPurchased_on() {
        return purchased_on;
    }

    public void setPurchased_on(final String purchased_on) {
        this.purchased_on = purchased_on;
    }

    public String getTicket_count() {
        return ticket_count;
    }

    public void setTicket_count(final String ticket_count) {
        this.ticket_count = ticket_count;
    }

    public String getChecked_in() {
        return checked_in;
    }

    public void setChecked_in(final String checked_in) {
        this.checked_in = checked_in;
    }

    public String getTicket_type() {
        return ticket_type;
    }

    public void setTicket_type(final String ticket_type) {
        this.ticket_type = ticket_type;
    }

    public String getTicket_price() {
        return ticket_price;
    }

    public void setTicket_price(final String ticket_price) {
        this.ticket_price = ticket_price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(final String currency) {
        this.currency = currency;
    }

    public String getNote_to_buyer() {
        return note_to_buyer;
    }

    public void setNote_to_buyer(final String note_to_buyer) {
        this.note_to_buyer = note_to_buyer;
    }

    public String getPaid() {
        return paid;
    }

    public void setPaid(final String paid) {
        this.paid = paid;
    }

    public String getUpdated_on() {
        return updated_on;
    }

    public void setUpdated_on(final String updated_on) {
        this.updated_on = updated_on;
    }

    public String getConfirm() {
        return confirm;
    }

    public void setConfirm(final String confirm) {
        this.confirm = confirm;
    }

    public String getSeat_name() {
        return seat_name;
    }

    public void setSeat_name(final String seat_name) {
        this.seat_name = seat_name;
    }

    public String getEvent_name() {
        return event_name;
    }

    public void setEvent_name(final String event_name) {
        this.event_name = event_name;
    }

    public String getEvent_start_time() {
        return event_start_time;
    }

    public void setEvent_start_time(final String event_start_time) {
        this.event_start_time = event_start_time;
    }

    public String getEvent_location() {
        return event_location;
    }

    public void setEvent_location(final String event_location) {
        this.event_location = event_location;
    }

    public String getEvent_avatar() {
        return event_avatar;
    }

    public void setEvent_avatar(final String event_avatar) {
        this.event_avatar = event_avatar;
    }

    public String getForm_data() {
        return form_data;
    }

    public void setForm_data(final String form_data) {
        this.form_data = form_data;
    }

    public boolean isEventPast() {
        return isEventPast;
    }

    public void setEventPast(final boolean eventPast) {
        isEventPast = eventPast;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(final String category) {
        this.category = category;
    }

    public String getRegistration_required() {
        return registration_required;
    }

    public void setRegistration_required(final String registration_required) {
        this.registration_required = registration_required;
    }

    public String getTotal_ticket_count() {
        return total_ticket_count;
    }

    public void setTotal_ticket_count(final String total_ticket_count) {
        this.total_ticket_count = total_ticket_count;
    }
}
