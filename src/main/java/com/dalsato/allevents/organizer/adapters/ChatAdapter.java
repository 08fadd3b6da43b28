/*
 * Backs a chat message list with two row layouts, one for the user's own messages and one for
 * other people's, chosen per item by isFromMe. getView binds a Room into a reused row. The message
 * text is cut to 500 characters, with a read more control that restores the full text. The row
 * also gets a relative time label from getTimeDiff and, for other people, an account name and a
 * Picasso avatar. Long presses on the row or the message text report the position to the
 * OnSelectedItem callback. Filtering copies the rooms whose account name contains the query into
 * filteredData, which every list method reads, while OrginalData keeps the full list.
 */
package com.dalsato.allevents.organizer.adapters;

import android.app.Activity;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import me.saket.bettermovementmethod.BetterLinkMovementMethod;
import com.dalsato.allevents.organizer.helpers.OnSelectedItem;
import com.dalsato.allevents.organizer.model.Room;
import com.dalsato.alleventsorg.R;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class ChatAdapter extends BaseAdapter implements Filterable {

    /**
     * Return values of getItemViewType; they must stay between 0 and getViewTypeCount() - 1, which
     * here means 0 and 1.
     */
    private static final int TYPE_ME = 0;
    private static final int TYPE_OTHER = 1;
    private LayoutInflater inflate;
    private Activity activity;
    /**
     * Source list for filtering: the list given to the constructor, setNewData or updateNewData.
     */
    private List<Room> OrginalData = null;
    /**
     * The list the adapter shows; it is the same object as OrginalData until a filter result
     * replaces it.
     */
    private List<Room> filteredData = null;
    /**
     * One filter object is reused for every query; setNewData swaps in a new one and getFilter
     * recreates it if it is null.
     */
    private ItemFilter mFilter = new ItemFilter();
    private OnSelectedItem mCallBack;

    public ChatAdapter(List<Room> roomsList, Activity context, OnSelectedItem mCallBacks) {
        activity = context;
        this.OrginalData = roomsList;
        this.filteredData = roomsList;
        mCallBack = mCallBacks;
        inflate = LayoutInflater.from(context);
    }

    /**
     * Replaces the shown rows and installs a fresh filter. Later filtering searches this list.
     */
    public void setNewData(List<Room> roomsList) {
        this.OrginalData = roomsList;
        this.filteredData = roomsList;
        this.mFilter = new ChatAdapter.ItemFilter();
        notifyDataSetChanged();
    }

    /**
     * Same as setNewData except that the existing ItemFilter is kept.
     */
    public void updateNewData(List<Room> roomsList) {
        this.OrginalData = roomsList;
        this.filteredData = roomsList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public Object getItem(int i) {
        return filteredData.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions in the current filtered list, so a row's id changes whenever filtering
        // or new data shifts it.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Own messages use item_row_chat_me and all others use item_row_other_user.
        if (filteredData.get(position).isFromMe()) {
            return TYPE_ME;
        }
        return TYPE_OTHER;
    }

    @Override
    public int getViewTypeCount() {
        // With two types the ListView hands back only a convertView of the same type, which keeps
        // the holder casts in getView valid.
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // No row is enabled, so the list itself gives no click or selection; all interaction comes
        // from the listeners set in getView.
        return false;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final int type = getItemViewType(position);
        final viewHolder album;
        final viewHolderMe albumMe;

        final Room room = filteredData.get(position);
        try {
            if (type == TYPE_ME) {
                if (view == null) {
                    view = inflate.inflate(R.layout.item_row_chat_me, null);
                    albumMe = new viewHolderMe(view);
                    view.setTag(albumMe);
                } else {
                    albumMe = (viewHolderMe) view.getTag();
                }
                if (room.getMessage() != null) {

                    // Long messages show the first 500 characters plus the read more control; e.g.
                    // a 1200-character message shows characters 0 to 499 until read more is
                    // tapped.
                    if (room.getMessage().length() > 500) {
                        albumMe.room_message.setText(room.getMessage().substring(0, 500));
                        albumMe.room_msg_read_more_me.setVisibility(View.VISIBLE);

                    } else {
                        albumMe.room_msg_read_more_me.setVisibility(View.GONE);
                        albumMe.room_message.setText(room.getMessage());
                    }
                } else {
                    // Every branch sets both the text and the read more visibility, since the
                    // recycled row may still show the last message's state.
                    albumMe.room_msg_read_more_me.setVisibility(View.GONE);
                    albumMe.room_message.setText("");
                }
                if (room.getCreated_on() != null) {
                    // Sent messages show a relative time and a done icon; pending ones show the
                    // raw created_on text and a clock icon.
                    if (!room.isSentPending()) {
                        albumMe.room_time.setText(getTimeDiff(room.getCreated_on()));
                        albumMe.image_time.setImageResource(R.drawable.ic_done_black_24_n);
                    } else {
                        albumMe.room_time.setText(room.getCreated_on());
                        albumMe.image_time.setImageResource(R.drawable.ic_sending_clock_24_n);
                    }
                } else {
                    albumMe.room_time.setText("");
                }
                // Listeners are set again on every bind so they capture this row's room and holder
                // rather than the ones the recycled view last showed.
                albumMe.room_msg_read_more_me.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        albumMe.room_msg_read_more_me.setVisibility(View.GONE);
                        albumMe.room_message.setText(room.getMessage());
                    }
                });

                albumMe.room_message.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mCallBack != null) {
                            mCallBack.onViewClicked(position);
                        }
                        // Returning false leaves the long press unconsumed after the callback
                        // runs.
                        return false;
                    }
                });
                // Linkify.ALL turns web addresses, emails, phone numbers and map addresses in the
                // text into links; the link long press handler returns true, marking those presses
                // as handled with no action.
                BetterLinkMovementMethod linkMethod = BetterLinkMovementMethod.linkify(Linkify.ALL, albumMe.room_message);
                linkMethod.setOnLinkLongClickListener(new BetterLinkMovementMethod.OnLinkLongClickListener() {
                    @Override
                    public boolean onLongClick(TextView textView, String url) {
                        return true;
                    }
                });
            } else {
                if (view == null) {
                    view = inflate.inflate(R.layout.item_row_other_user, null);
                    album = new viewHolder(view);
                    view.setTag(album);
                } else {
                    album = (viewHolder) view.getTag();
                }
                // Null names and messages become empty text so a recycled row keeps nothing from
                // its last room.
                if (room.getMessage__account_name() != null) {
                    album.room_name.setText(room.getMessage__account_name());
                } else {
                    album.room_name.setText("");
                }
                if (room.getMessage() != null) {

                    if (room.getMessage().length() > 500) {
                        album.room_message.setText(room.getMessage().substring(0, 500));
                        album.room_msg_read_more.setVisibility(View.VISIBLE);
                    } else {
                        album.room_msg_read_more.setVisibility(View.GONE);
                        album.room_message.setText(room.getMessage());
                    }
                } else {
                    album.room_msg_read_more.setVisibility(View.GONE);
                    album.room_message.setText("");
                }
                if (room.getCreated_on() != null) {
                    album.room_time.setText(getTimeDiff(room.getCreated_on()));
                } else {
                    album.room_time.setText("");
                }
                if (room.getMessage_acc_avtar() != null) {
                    Picasso.with(activity).load(room.getMessage_acc_avtar()).fit().centerCrop()
                            .placeholder(R.drawable.imgmiss)
                            .error(R.drawable.imgmiss)
                            .into(album.room_avtar);
                } else {
                    // A load still pending for this recycled row would replace the placeholder.
                    Picasso.with(activity).cancelRequest(album.room_avtar);
                    album.room_avtar.setImageResource(R.drawable.imgmiss);
                }
                // Repeated messages hide avatar and name; both are set VISIBLE otherwise, since a
                // recycled row may carry the hidden state.
                if (room.isRepeatIDMsg()) {
                    album.room_avtar.setVisibility(View.GONE);
                    album.room_name.setVisibility(View.GONE);
                } else {
                    album.room_avtar.setVisibility(View.VISIBLE);
                    album.room_name.setVisibility(View.VISIBLE);
                }
                album.room_msg_read_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        album.room_msg_read_more.setVisibility(View.GONE);
                        album.room_message.setText(room.getMessage());

                    }
                });
                album.room_message.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mCallBack != null) {
                            mCallBack.onViewClicked(position);
                        }
                        return false;
                    }
                });
                BetterLinkMovementMethod linkMethod = BetterLinkMovementMethod.linkify(Linkify.ALL, album.room_message);
                linkMethod.setOnLinkLongClickListener(new BetterLinkMovementMethod.OnLinkLongClickListener() {
                    @Override
                    public boolean onLongClick(TextView textView, String url) {
                        return true;
                    }
                });
            }
            // The whole row reports long presses too, not only the message text.
            if (view != null) {
                view.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if (mCallBack != null) {
                            mCallBack.onViewClicked(position);
                        }
                        return false;
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" time into a short age label by the largest non-zero unit,
     * counting months as 30 days and years as 12 months. E.g. 90 seconds ago gives minutes 1 and
     * hours 0, so "1 m ", and 45 days gives months 1, so "1 month ago ". Division rounds toward
     * zero, so a time less than an hour ahead gives " just now ".
     */
    private String getTimeDiff(String dateStart) throws IllegalArgumentException, NullPointerException {
        String timeDiff;
        // getTime on this calendar is the current instant; the UTC zone does not change it.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

        Date systemDate1 = null;
        try {
            systemDate1 = new Date(System.currentTimeMillis());
            String inputDate = dateStart.trim();
            // The pattern is parsed in the device's default zone; adding that zone's offset gives
            // the instant the text names when read as UTC, as long as the offset at that time
            // equals the current one.
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date parseDate = fmt.parse(inputDate);
            // shift the parsed time by the local time zone offset
            long offset = TimeZone.getDefault().getOffset(systemDate1.getTime());
            systemDate1 = new Date(parseDate.getTime() + offset);
        } catch (Exception e) {
            e.printStackTrace();
            systemDate1 = null;
        }
        Date endDate = cal.getTime();
        try {
            long diff = endDate.getTime() - systemDate1.getTime();
            // diffSeconds equals seconds; only diffSeconds reaches the label.
            long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);

            long seconds = diff / 1000;
            long minutes = seconds / 60;
            long hours = minutes / 60;
            long days = hours / 24;
            long months = days / 30;
            long year = months / 12;

            if (year != 0) {
                timeDiff = year + " year ago ";
            } else if (months != 0) {
                timeDiff = months + " month ago ";
            } else if (days != 0) {
                timeDiff = days + " d ";
            } else if (hours != 0) {
                timeDiff = hours + " h ";
            } else if (minutes > 0L) {
                timeDiff = minutes + " m ";
            } else if (diff < 0) {
                return " just now ";
            } else {
                return diffSeconds + " s ";
            }


            return timeDiff;
        } catch (Exception e) {
            // Date.toString() begins "EEE MMM dd", so characters 4 to 10 are month and day, e.g.
            // "Mar 07". A time that did not parse gives an empty label.
            return systemDate1 == null ? "" : "  - " + systemDate1.toString().substring(4, 10);
        }
    }

    /**
     * Filter calls performFiltering off the UI thread and publishResults on the UI thread, so the
     * shown list is only swapped on the UI thread.
     */
    private class ItemFilter extends Filter {

        @Override
        protected Filter.FilterResults performFiltering(CharSequence constraint) {
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            // Always filters from the full list, so a shorter query widens the result again.
            final List<Room> list = OrginalData;
            int count = list.size();
            final ArrayList<Room> nlist = new ArrayList<Room>(count);
            String filterableString;
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).getMessage__account_name();
                // Case-insensitive substring match on the account name; rooms with no name never
                // match. E.g. the query "an" keeps "Ana" and "Dan".
                if (filterableString != null && filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(list.get(i));
                }
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
            // Only the shown list changes; OrginalData stays whole for the next query.
            filteredData = (ArrayList<Room>) results.values;
            notifyDataSetChanged();
        }
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ChatAdapter.ItemFilter();
        }
        return mFilter;
    }

    /**
     * Caches the views of an own-message row so recycled rows skip findViewById.
     */
    private class viewHolderMe {
        TextView room_message, room_time;
        TextView room_msg_read_more_me;
        ImageView image_time;

        viewHolderMe(View view) {
            room_message = view.findViewById(R.id.txt_room_msg);
            room_time = view.findViewById(R.id.txt_room_time);
            image_time = view.findViewById(R.id.img_sent_state);
            room_msg_read_more_me = view.findViewById(R.id.txt_room_msg_me_more);
        }
    }

    /**
     * Caches the views of another person's row, which adds a name and an avatar.
     */
    private class viewHolder {
        TextView room_name, room_message, room_time, room_msg_read_more;
        ImageView room_avtar;

        viewHolder(View view) {
            room_name = view.findViewById(R.id.txt_roomname);
            room_message = view.findViewById(R.id.txt_room_msg);
            room_time = view.findViewById(R.id.txt_room_time);
            room_msg_read_more = view.findViewById(R.id.txt_room_msg_more);
            room_avtar = view.findViewById(R.id.img_room_avtar);
        }
    }
}
