/*
 * Lists chat participants, each row showing a name, a Picasso avatar, an organizer badge and, for
 * users that can be blocked, a remove control. Tapping remove hands the name, user id, type and
 * position to OnBlockCallback. Tapping the row opens the user's url with an ACTION_VIEW intent.
 * setNewData swaps the whole list; there is no filtering.
 */
package com.dalsato.allevents.organizer.adapters;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsato.allevents.organizer.helpers.OnBlockCallback;
import com.dalsato.allevents.organizer.model.ChatUser;
import com.dalsato.alleventsorg.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ChatParticipentsAdapter extends BaseAdapter {

    private LayoutInflater inflate;
    private Activity activity;
    private List<ChatUser> filteredData = null;
    private OnBlockCallback mcallback;

    public ChatParticipentsAdapter(List<ChatUser> users, Activity context, OnBlockCallback callback) {
        activity = context;
        this.filteredData = users;
        this.mcallback = callback;
        inflate = LayoutInflater.from(context);
    }

    /**
     * Replaces the shown list with the caller's list object and redraws.
     */
    public void setNewData(List<ChatUser> users) {
        this.filteredData = users;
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
        // Ids are positions in the list.
        return i;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows are not enabled in the list sense; taps arrive through the row and remove listeners
        // set in getView.
        return false;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final viewHolder album;

        // A holder is made only for a newly inflated row; recycled rows reuse the one stored in
        // their tag.
        if (view == null) {
            view = inflate.inflate(R.layout.item_row_chat_user, null);
            album = new viewHolder(view);
            view.setTag(album);
        } else {
            album = (viewHolder) view.getTag();
        }
        try {
            final ChatUser user = filteredData.get(position);
            if (user.getName() != null) {
                album.user_name.setText(user.getName());
            } else {
                album.user_name.setText("");
            }
            // Null and empty avatars both show the imgmiss drawable without starting a load.
            if (user.getAvtar() != null) {
                if (!user.getAvtar().isEmpty()) {
                    Picasso.with(activity).load(user.getAvtar()).fit().centerCrop()
                            .placeholder(R.drawable.imgmiss)
                            .into(album.chat_avtar);
                } else {
                    album.chat_avtar.setImageResource(R.drawable.imgmiss);
                }
            } else {
                album.chat_avtar.setImageResource(R.drawable.imgmiss);
            }
            // getType must be non-null; a null value throws into the outer catch, and the rest of
            // this row, including both listeners, keeps its previous binding.
            if (user.getType().equals("organizer")) {
                album.img_chat_user_type.setVisibility(View.VISIBLE);
            } else {
                album.img_chat_user_type.setVisibility(View.GONE);
            }
            // Visibility is set both ways so a recycled row does not keep another user's remove
            // control.
            if (user.isCan_be_blocked()) {
                album.txt_user_remove.setVisibility(View.VISIBLE);
            } else {
                album.txt_user_remove.setVisibility(View.GONE);
            }
            // Set on every bind so the listener captures this row's user and position.
            album.txt_user_remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (mcallback != null && user != null) {
                            mcallback.onblockCalled(user.getName(), user.getUser_id(), user.getType(), position);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (user.getUrl() != null) {
                            // If no app can handle the url, startActivity throws and the catch
                            // below prints it.
                            Intent i1 = new Intent(Intent.ACTION_VIEW, Uri.parse(user.getUrl()));
                            activity.startActivity(i1);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Caches the participant row's views for recycled rows.
     */
    private class viewHolder {
        TextView user_name;
        ImageView chat_avtar, img_chat_user_type;
        TextView txt_user_remove;

        viewHolder(View view) {
            user_name = view.findViewById(R.id.txt_roomname);
            chat_avtar = view.findViewById(R.id.img_room_avtar);
            img_chat_user_type = view.findViewById(R.id.img_room_type);
            txt_user_remove = view.findViewById(R.id.txt_user_remove);
        }
    }
}
