/*
 * Shows chat rooms as rows with a name, a relative time, an avatar, a message preview, a room-type
 * icon, a sent mark and an unread badge. Tapping a row opens ChatviewNewActivity with the room id
 * and name. setNewData swaps the whole backing list and redraws it. getView builds the preview
 * from the room's chat_with kind and marks the organizer's own messages by comparing the last
 * message's account id with CONSTANT.sel_org_account.organizer_id, so that static account must be
 * set before rows are bound. getTimeDiff turns a room's created_on text into a short age label.
 */
package com.dalsato.allevents.organizer.adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsato.allevents.organizer.activities.ChatviewNewActivity;
import com.dalsato.allevents.organizer.helpers.CONSTANT;
import com.dalsato.allevents.organizer.model.Room;
import com.dalsato.alleventsorg.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class RoomsAdapter extends BaseAdapter {

    private LayoutInflater inflate;
    private List<Room> filteredData;
    private Activity activity;


    public RoomsAdapter(List<Room> data, Activity activity) {
        this.activity = activity;
        // The caller's list is kept itself, not copied.
        this.filteredData = data;
        inflate = LayoutInflater.from(activity);

    }

    public void setNewData(List<Room> newData) {
        this.filteredData = newData;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return filteredData.size();
    }

    @Override
    public Object getItem(int position) {

        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {

        // The id is the position, so it changes whenever the list is replaced.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {

        // Every row reports itself disabled, so the ListView does not treat rows as selectable
        // items. Taps reach the click listener set on each row view in getView instead.
        return false;
    }

    private class viewHolder {
        TextView txt_unread_count, room_name, room_message, room_time;
        ImageView room_avtar, img_room_type, isSent;

        /**
         * Views are looked up only once, when the row is first inflated, and then reused through
         * the tag.
         */
        viewHolder(View v) {
            txt_unread_count = v.findViewById(R.id.txt_unread_count);
            room_name = v.findViewById(R.id.txt_roomname);
            room_message = v.findViewById(R.id.txt_room_msg);
            room_time = v.findViewById(R.id.txt_room_time);
            room_avtar = v.findViewById(R.id.img_room_avtar);
            img_room_type = v.findViewById(R.id.img_room_type);
            isSent = v.findViewById(R.id.img_room_msg_sent);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder holder;

        if (convertView == null) {
            convertView = inflate.inflate(R.layout.item_row_message_room, null);
            holder = new viewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }

        // An exception anywhere in binding is only logged. The rest of the row keeps its recycled
        // contents, and no new click listener is set.
        try {
            final Room room = filteredData.get(position);

            // A null name or time is set to empty text so a recycled row does not keep another
            // room's value.
            if (room.getRoom_name() != null)
                holder.room_name.setText(room.getRoom_name());
            else
                holder.room_name.setText("");

            if (room.getCreated_on() != null)
                holder.room_time.setText(getTimeDiff(room.getCreated_on()));
            else
                holder.room_time.setText("");

            // A load still pending for this recycled row would replace the placeholder later.
            Picasso.with(activity).cancelRequest(holder.room_avtar);
            // A null avatar URL and an empty one both show imgmiss.
            if (room.getRoom_avtar() != null) {
                if (!room.getRoom_avtar().isEmpty()) {
                    Picasso.with(activity).load(room.getRoom_avtar()).fit().centerCrop().
                            placeholder(R.drawable.imgmiss).error(R.drawable.imgmiss)
                            .into(holder.room_avtar);
                } else
                    holder.room_avtar.setImageResource(R.drawable.imgmiss);
            } else
                holder.room_avtar.setImageResource(R.drawable.imgmiss);

            // Group previews get the sender name plus " : " unless the organizer sent the message.
            // Every preview from a known chat_with kind is cut to its first 50 characters, so a
            // 120-character message shows characters 0 to 49.
            if (room.getChat_with() != null) {
                switch (room.getChat_with()) {
                    case "group":
                        if (room.getMessage_acc_id() != null) {
                            String name = "";
                            // The organizer's own message gets no name prefix.
                            if (room.getMessage_acc_id().equals(CONSTANT.sel_org_account.organizer_id)) {
                                holder.isSent.setVisibility(View.VISIBLE);
                            } else if (room.getMessage__account_name() != null) {
                                holder.isSent.setVisibility(View.GONE);
                                name = room.getMessage__account_name() + " : ";
                            }

                            // When the message is null, the empty text set here is replaced right
                            // after by setText(name), so the row shows only the prefix.
                            if (room.getMessage() != null)
                                name += room.getMessage().substring(0, Math.min(50, room.getMessage().length()));
                            else
                                holder.room_message.setText("");

                            holder.room_message.setText(name);
                        } else if (room.getMessage__account_name() != null) {
                            holder.isSent.setVisibility(View.GONE);
                            String name = room.getMessage__account_name() + " : ";

                            if (room.getMessage() != null)
                                name += room.getMessage().substring(0, Math.min(50, room.getMessage().length()));
                            else
                                holder.room_message.setText("");

                            holder.room_message.setText(name);
                        } else {
                            String name = "";

                            if (room.getMessage() != null)
                                name += room.getMessage().substring(0, Math.min(50, room.getMessage().length()));
                            else
                                holder.room_message.setText("");

                            holder.room_message.setText(name);
                        }

                        holder.img_room_type.setImageResource(R.drawable.ic_icon_group_set);
                        holder.img_room_type.setVisibility(View.VISIBLE);
                        break;
                    // Organizer rooms show the check-circle icon and no sender prefix.
                    case "organizer":
                        if (room.getMessage() != null)
                            holder.room_message.setText(room.getMessage().substring(0, Math.min(50, room.getMessage().length())));
                        else
                            holder.room_message.setText("");

                        holder.img_room_type.setImageResource(R.drawable.ic_check_circle_black_24);
                        holder.img_room_type.setVisibility(View.VISIBLE);
                        break;
                    // Any other chat_with value hides the type icon.
                    default:
                        if (room.getMessage() != null)
                            holder.room_message.setText(room.getMessage().substring(0, Math.min(50, room.getMessage().length())));
                        else
                            holder.room_message.setText("");
                        holder.img_room_type.setVisibility(View.GONE);
                        break;
                }

                // This check runs after the switch and decides the sent mark for every chat_with
                // kind, overriding what the group branch set. equals is called on the organizer
                // id, so a null message account id just hides the mark.
                if (CONSTANT.sel_org_account.organizer_id.equals(room.getMessage_acc_id())) {
                    holder.isSent.setVisibility(View.VISIBLE);
                    holder.isSent.setImageResource(R.drawable.ic_done_black_24_n);
                } else
                    holder.isSent.setVisibility(View.GONE);
            } else {
                // With no chat_with value, the full message is shown without the 50-character cut.
                if (room.getMessage() != null)
                    holder.room_message.setText(room.getMessage());
                else
                    holder.room_message.setText("");
                holder.img_room_type.setVisibility(View.GONE);
                holder.isSent.setVisibility(View.GONE);
            }

            // The unread count is a string; a null count or the exact text "0" hides the badge.
            if (room.getUnread_messages() != null && !room.getUnread_messages().equals("0")) {
                holder.txt_unread_count.setText(room.getUnread_messages());
                holder.txt_unread_count.setVisibility(View.VISIBLE);
            } else
                holder.txt_unread_count.setVisibility(View.GONE);

            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(activity, ChatviewNewActivity.class);
                        intent.putExtra("room_id", room.getRoom_id());
                        intent.putExtra("room_name", room.getRoom_name());
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();

        }
        return convertView;
    }


    /**
     * Parses d_t1 as "yyyy-MM-dd HH:mm:ss" in the default time zone, adds the default zone's
     * offset, and measures the age against the current time. Only the largest nonzero unit is
     * returned.
     */
    private String getTimeDiff(String d_t1) throws IllegalArgumentException,
            NullPointerException {
        Date t2_date = null;
        String StartTime;

        // Only c.getTime() is used, and that is the current instant whatever the calendar's zone.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        try {

            Date time = new Date(System.currentTimeMillis());
            String day = d_t1.trim();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date t_event_date = sdf.parse(day);
            TimeZone systemTimeZone = TimeZone.getDefault();
            // The offset is taken at the current moment, not at the parsed date.
            int gmtoffeent = systemTimeZone.getOffset(time.getTime());
            t2_date = new Date(t_event_date.getTime() + gmtoffeent);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            Date t1_date = c.getTime();
            // If parsing failed, t2_date is null. This line throws, and the fallback in the catch
            // gives an empty label.
            long difference = t1_date.getTime() - t2_date.getTime();

            // The units cascade with 30-day months and 12-month years. For example, 90061000 ms
            // gives 90061 s, then 1501 min and 1 s, then 25 h and 1 min, then 1 d and 1 h, which
            // yields "1 d ".
            long seconds = TimeUnit.MILLISECONDS.toSeconds(difference);
            long minutes = seconds / 60;
            seconds = seconds % 60;
            long hours = minutes / 60;
            minutes = minutes % 60;
            long days = hours / 24;
            hours = hours % 24;
            long months = days / 30;
            days = days % 30;
            long years = months / 12;
            months = months % 12;
            // A negative difference under an hour, such as -5000 ms, leaves minutes at zero or
            // below and shows " just now ". A difference under a minute that is not negative shows
            // seconds.
            if (years == 0) {

                if (months == 0) {
                    if (days == 0) {
                        if (hours == 0) {
                            if (minutes > 0)
                                StartTime = minutes + " m ";
                            else {
                                if (difference < 0)
                                    StartTime = " just now ";
                                else
                                    StartTime = seconds + " s ";
                            }
                        } else
                            StartTime = hours + " h ";
                    } else
                        StartTime = days + " d ";
                } else {
                    StartTime = months + " month ago ";
                }
            } else {
                StartTime = years + " year ago ";
            }
            return StartTime;
        } catch (Exception e) {
            // If parsing failed, the label is empty. Otherwise it is month and day taken from
            // characters 4 to 10 of Date.toString, whose text starts with day-of-week, month and
            // day.
            StartTime = t2_date == null ? "" : "  - " + t2_date.toString().substring(4, 10);
        }
        return StartTime;
    }

}
