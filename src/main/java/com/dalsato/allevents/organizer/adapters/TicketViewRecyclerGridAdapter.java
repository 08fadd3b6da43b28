/*
 * Shows a list of string maps as RecyclerView rows, one "title" and "value" pair per row, with the
 * value's colour and typeface chosen per entry. The constructor keeps the caller's list reference,
 * so getItemCount and each bind read that same list. onCreateViewHolder inflates the row layout,
 * and ViewHolder looks up the two text views once per row view. onBindViewHolder then fills them
 * for each position, and any binding error is caught and logged rather than thrown.
 */
package com.dalsato.allevents.organizer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalsato.alleventsorg.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TicketViewRecyclerGridAdapter extends RecyclerView.Adapter {

    private ArrayList<HashMap<String, String>> mData;
    private Context context;

    public TicketViewRecyclerGridAdapter(Context context, ArrayList<HashMap<String, String>> ticketlist) {
        this.context = context;
        mData = ticketlist;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.tem_row_ticket_view_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        try {
            // onCreateViewHolder only ever returns this ViewHolder, so the check passes for every
            // holder made here.
            if (holder instanceof ViewHolder) {
                ViewHolder viewHolder = (ViewHolder) holder;

                viewHolder.title_header.setText(mData.get(position).get("title"));
                viewHolder.title_value.setText(mData.get(position).get("value"));
                // A key with a colour string such as "#FF0000" is parsed. A key mapped to null
                // leaves the view's current colour as it is. With no key at all, the hexcolor
                // resource is used.
                if (mData.get(position).containsKey("textcolor")) {
                    if (mData.get(position).get("textcolor") != null)
                        viewHolder.title_value.setTextColor(Color.parseColor(mData.get(position).get("textcolor")));
                } else
                    viewHolder.title_value.setTextColor(ContextCompat.getColor(context, R.color.hexcolor));

                // The match is exact and case-sensitive. A null title throws here, and the catch
                // swallows it after the text is already set. Other rows get the default typeface
                // back, as their view may have shown one of these rows before.
                if (mData.get(position).get("title").equals("TICKET TYPE")
                        || mData.get(position).get("title").equals("STATUS")) {

                    // The font is loaded from assets again on each bind of these rows.
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNova-Semibold.otf");
                    viewHolder.title_value.setTypeface(typeface);
                } else
                    viewHolder.title_value.setTypeface(Typeface.DEFAULT);
            }
        } catch (Exception e) {
            // An unparseable colour also lands here, so the typeface step is skipped for that
            // bind.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The count tracks the shared list's current size.
        return mData.size();
    }

    /**
     * Holds the two text views so binding does not search the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView title_header;
        TextView title_value;

        ViewHolder(View v) {
            super(v);
            title_header = v.findViewById(R.id.txt_ticket_view_title);
            title_value = v.findViewById(R.id.txt_ticket_view_value);
        }
    }
}
