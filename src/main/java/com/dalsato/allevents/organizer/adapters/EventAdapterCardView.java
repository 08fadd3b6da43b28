/*
 * Shows events as cards, each with an HTML-decoded title, a display start time, an optional
 * upper-case section header, a thumbnail loaded with Picasso and a location. Item ids are parsed
 * from each event's numeric id.
 */
package com.dalsato.allevents.organizer.adapters;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsato.allevents.organizer.model.Event;
import com.dalsato.alleventsorg.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EventAdapterCardView extends BaseAdapter {
    private List<Event> mData;

    private LayoutInflater inflater;
    private Context mContext;

    public EventAdapterCardView(Context context, List<Event> mData) {
        this.mData = mData;
        inflater = LayoutInflater.from(context);
        mContext = context;
    }

    @Override
    public int getViewTypeCount() {
        // A single card layout serves every row.
        return 1;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        long id = 0;
        try {
            // An id that is not a number, or is null, throws NumberFormatException and gives 0, so
            // such events share id 0; e.g. "1042" gives 1042.
            id = Long.parseLong(mData.get(position).getEvent_id());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return id;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        viewHolder holder = null;
        if (convertView == null) {
            try {
                convertView = inflater.inflate(R.layout.item_row_event_card, null);
                holder = new viewHolder(convertView);
                convertView.setTag(holder);
            } catch (OutOfMemoryError | Exception e) {
                e.printStackTrace();
            }
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        final Event data = mData.get(position);
        try {

            holder.title.setText(fromHtml(data.getEventname()));
            holder.time.setText(data.getStart_time_display());
            // Only the exact string "true" shows the separator, labelled with getLabel in upper
            // case; any other value hides it, clearing a recycled card's header.
            if (data.getIsSeprate().equals("true")) {
                holder.seprator.setVisibility(View.VISIBLE);
                holder.seprator.setText(data.getLabel().toUpperCase());
            } else {
                holder.seprator.setVisibility(View.GONE);
            }
            // thumblarge wins when non-empty. thumb_url is used when thumblarge is null or empty.
            String thumbpath = null;
            if (data.getThumblarge() != null && !data.getThumblarge().equals("")) {
                thumbpath = data.getThumblarge();
            } else {
                if (data.getThumb_url() != null && !data.getThumb_url().equals("")) {
                    thumbpath = data.getThumb_url();
                }
            }
            // Without a url the gray placeholder is set directly instead of loading an image.
            if (thumbpath != null) {
                Picasso.with(mContext).load(thumbpath).fit().centerCrop()
                        .placeholder(R.drawable.placeholder_gray)
                        .error(R.drawable.placeholder_gray)
                        .into(holder.thumb);
            } else {
                holder.thumb.setImageResource(R.drawable.placeholder_gray);
            }
            // Null and empty locations clear the text so a recycled card shows none.
            if (data.getLocation() != null && !data.getLocation().isEmpty()) {
                holder.location.setText(fromHtml(data.getLocation()));
            } else {
                holder.location.setText("");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @SuppressWarnings("deprecation")
    private static Spanned fromHtml(String html) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(html);
        }
    }

    /**
     * Caches a card's views once per inflated card so recycled cards skip findViewById.
     */
    private class viewHolder {
        private TextView seprator;
        private TextView title;
        private TextView time;
        private ImageView thumb;
        private TextView location;

        private viewHolder(View itemView) {
            seprator = itemView.findViewById(R.id.seprator);
            title = itemView.findViewById(R.id.event_title);
            time = itemView.findViewById(R.id.event_time);
            thumb = itemView.findViewById(R.id.event_thumb);
            location = itemView.findViewById(R.id.event_location);
            // Adds 10 pixels between title lines, with a multiplier of 1.
            title.setLineSpacing(10, 1);
        }

    }
}
