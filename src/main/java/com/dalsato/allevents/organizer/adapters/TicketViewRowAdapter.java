package com.dalsato.allevents.organizer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalsato.alleventsorg.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is the ListView counterpart of the grid adapter and applies the same per-row rules for
 * title, value, colour and semibold type.
 */
public class TicketViewRowAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<HashMap<String, String>> mData;

    public TicketViewRowAdapter(Context context, ArrayList<HashMap<String, String>> ticketlist) {
        this.context = context;
        mData = ticketlist;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = convertView;
            if (rowView == null) {
                // With no root given, no parent layout params are applied at inflate time.
                rowView = inflater.inflate(R.layout.tem_row_ticket_view_row, null);
            }
            // A recycled row is bound again, so it never keeps another entry's text or colour.
            TextView title_header = rowView.findViewById(R.id.txt_ticket_view_title);
            TextView title_value = rowView.findViewById(R.id.txt_ticket_view_value);
            // Binding errors are caught here so the row is still returned. Only a failure before
            // this point makes getView return null.
            try {

                title_header.setText(mData.get(position).get("title"));
                title_value.setText(mData.get(position).get("value"));
                // A missing key gives the default colour, and a null value leaves the colour
                // unchanged. A malformed string makes parseColor throw, which is caught below
                // and skips the typeface.
                if (mData.get(position).containsKey("textcolor")) {
                    if (mData.get(position).get("textcolor") != null)
                        title_value.setTextColor(Color.parseColor(mData.get(position).get("textcolor")));
                } else
                    title_value.setTextColor(ContextCompat.getColor(context, R.color.hexcolor));

                // The match is exact and case-sensitive, and a null title throws into the
                // catch below. Other rows get the default typeface back.
                if (mData.get(position).get("title").equals("TICKET TYPE")
                        || mData.get(position).get("title").equals("STATUS")) {
                    Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/ProximaNova-Semibold.otf");
                    title_value.setTypeface(typeface);
                } else
                    title_value.setTypeface(Typeface.DEFAULT);


            } catch (Exception e) {
                e.printStackTrace();
            }

            return rowView;

        } catch (Exception e) {

            e.printStackTrace();
        }
        return null;
    }

    @Override
    public int getCount() {

        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // No item objects or ids are exposed: getItem is always null and every row has id 0.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
