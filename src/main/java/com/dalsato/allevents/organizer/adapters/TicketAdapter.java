/*
 * Lists event tickets with the buyer name, ticket type, a check-in icon and a paid or unpaid
 * label, and filters them by buyer name. OrginalData stays the constructor's list. filteredData is
 * what the rows show; setNewData or a filter result replaces it, and clearFilter restores it.
 * Filtering always starts from OrginalData, so a filter run after setNewData searches the
 * constructor's list, not the new one. A row tap sets the ticket's confirm flag from isFromLeads
 * and passes the ticket to Utility.SwitchToTicketDetails.
 */
package com.dalsato.allevents.organizer.adapters;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalsato.allevents.organizer.helpers.Utility;
import com.dalsato.allevents.organizer.model.EventTicketList;
import com.dalsato.alleventsorg.R;

import java.util.ArrayList;
import java.util.List;

public class TicketAdapter extends BaseAdapter implements Filterable {

    private LayoutInflater inflate;
    private List<EventTicketList> OrginalData = null;
    private List<EventTicketList> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();
    private Activity activity;
    private Utility utils;
    /**
     * Decides the confirm value set on tap and is passed on to the details screen.
     */
    private boolean isFromLeads;

    public TicketAdapter(List<EventTicketList> data, Activity activity, boolean isFromLeads) {
        this.activity = activity;
        this.utils = new Utility(activity);
        this.OrginalData = data;
        this.filteredData = data;
        inflate = LayoutInflater.from(activity);
        this.isFromLeads = isFromLeads;
    }

    /**
     * Only the shown list is replaced; OrginalData is left untouched.
     */
    public void setNewData(List<EventTicketList> newData) {
        this.filteredData = newData;
        mFilter = new ItemFilter();
        notifyDataSetChanged();
    }

    /**
     * Restores the full constructor list, undoing any filter or setNewData.
     */
    public void clearFilter() {
        filteredData = OrginalData;
        mFilter = new ItemFilter();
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

        return position;
    }

    @Override
    public boolean isEnabled(int position) {

        // Every row reports itself disabled, so taps are handled only by the listener set on each
        // row view.
        return false;
    }

    private class viewHolder {
        ImageView image_user, tickSymbol;
        public TextView name, time, paid;

        viewHolder(View v) {
            paid = v.findViewById(R.id.txt_Uunpaid);
            image_user = v.findViewById(R.id.image_Tuser);
            tickSymbol = v.findViewById(R.id.image_checkedOrnot);
            name = v.findViewById(R.id.txt_Uname);
            time = v.findViewById(R.id.txt_Utime);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        viewHolder holder;
        if (convertView == null) {
            convertView = inflate.inflate(R.layout.item_row_ticket, null);
            holder = new viewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (viewHolder) convertView.getTag();
        }
        final EventTicketList ticket;
        try {
            //Set the sub details.
            ticket = filteredData.get(position);
            holder.name.setText(ticket.getBuyer_name());

            String isAttended, isPaid;
            isAttended = ticket.getChecked_in();

            // A free ticket (0) hides the paid label. A price that does not parse as a float
            // shows it, and the rest of the row is bound as for any ticket.
            float ticketPrice;
            try {
                ticketPrice = Float.parseFloat(ticket.getTicket_price());
            } catch (NumberFormatException e) {
                ticketPrice = Float.NaN;
            }
            if (ticketPrice == 0) {
                holder.paid.setVisibility(View.GONE);
            } else {
                holder.paid.setVisibility(View.VISIBLE);
                isPaid = ticket.getPaid();
                // Only the exact text "1" counts as paid, in green, and anything else shows unpaid
                // in red. A null paid flag throws, and the catch stops the rest of the binding.
                if (isPaid.equals("1")) {
                    holder.paid.setText(activity.getResources().getString(R.string.paid_true));
                    holder.paid.setTextColor(ContextCompat.getColor(activity, R.color.green));
                } else {
                    holder.paid.setText(activity.getResources().getString(R.string.paid_false));
                    holder.paid.setTextColor(ContextCompat.getColor(activity, R.color.red));
                }
            }


            // Both branches show the ticket type; only the check-in icon differs.
            if (isAttended.equals("1")) {
                holder.tickSymbol.setImageResource(R.drawable.ic_aciotn_checkin_true);
                holder.time.setText(ticket.getTicket_type());
            } else {
                holder.tickSymbol.setImageResource(R.drawable.ic_check_pending);
                holder.time.setText(ticket.getTicket_type());
            }
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // confirm is set on the ticket object itself, "0" from leads and "1"
                    // otherwise, before the details screen opens.
                    if (isFromLeads) {
                        ticket.setConfirm("0");
                    } else {
                        ticket.setConfirm("1");
                    }
                    utils.SwitchToTicketDetails(ticket, isFromLeads);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return convertView;
    }

    @Override
    public Filter getFilter() {
        // The filter is created lazily if it is missing, so callers always get a usable Filter.
        if (mFilter == null) {
            mFilter = new ItemFilter();
        }
        return mFilter;
    }

    private class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // Case-insensitive substring match on buyer name. An empty query matches every ticket,
            // and a ticket without a buyer name matches none.
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();

            // Matching runs over OrginalData, on a worker thread under Filter's contract. For
            // example, the query "ab" keeps buyers "Abc" and "xAB".
            final List<EventTicketList> list = OrginalData;

            int count = list.size();
            final ArrayList<EventTicketList> nlist = new ArrayList<EventTicketList>(count);

            String filterableString;

            //for name filtering
            for (int i = 0; i < count; i++) {
                filterableString = list.get(i).getBuyer_name();
                if (filterableString != null && filterableString.toLowerCase().contains(filterString)) {
                    nlist.add(list.get(i));
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and replaces the shown list with the matches; OrginalData is
            // left as is.
            filteredData = (ArrayList<EventTicketList>) results.values;
            notifyDataSetChanged();
        }

    }
}
