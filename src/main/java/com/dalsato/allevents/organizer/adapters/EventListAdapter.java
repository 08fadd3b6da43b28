/*
 * Backs an event list with a BaseAdapter that binds each EventList to an item_row_events row and
 * filters the rows by event name. mData holds the full list and filteredData holds the rows on
 * screen; getCount, getItem and getView all read filteredData, which ItemFilter replaces and
 * clearFilter or updateNewData reset. Each bound row shows or hides its sections from the event's
 * ticketing, archive and shared state. It also wires click handlers that either start Statistics,
 * EventScanActivity or CreateEditEvent directly, or report an action code, position and value to
 * the OnSelectedItemMulti set through setonOptionSelectedInterface. Filter outcomes go to the
 * OnViewRefresh passed to the constructor, and image sharing goes to OnShareEventWithImage.
 */
package com.dalsato.allevents.organizer.adapters;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.organizer.activities.CreateEditEvent;
import com.dalsato.allevents.organizer.activities.EventScanActivity;
import com.dalsato.allevents.organizer.activities.Statistics;
import com.dalsato.allevents.organizer.auth.makeLogTag;
import com.dalsato.allevents.organizer.helpers.OnSelectedItem;
import com.dalsato.allevents.organizer.helpers.OnSelectedItemMulti;
import com.dalsato.allevents.organizer.helpers.OnShareEventWithImage;
import com.dalsato.allevents.organizer.helpers.OnViewRefresh;
import com.dalsato.allevents.organizer.model.EventList;
import com.dalsato.alleventsorg.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * Positions passed to getItem, getView and the click callbacks always index filteredData, not
 * mData, so a position is only meaningful against the list as it was filtered when the row was
 * bound.
 */
public class EventListAdapter extends BaseAdapter implements Filterable {
    /**
     * Full, unfiltered list; ItemFilter always searches this list, so a new query starts from
     * every event rather than from the previous result.
     */
    private ArrayList<EventList> mData;
    /**
     * Rows currently displayed; it points at the same list object as mData until a filter
     * publishes its own result list.
     */
    private List<EventList> filteredData;
    /**
     * When true, the rows describe events shared with the user, and stats, ticket sales and
     * issuing are gated by the per-event perm values.
     */
    private boolean isEventSharedWithMe;
    private Activity context;
    private LayoutInflater mInflater;
    private OnShareEventWithImage mShareEventImage;
    private OnViewRefresh mCallbackView;
    /**
     * Stays null until setonOptionSelectedInterface is called; every callback use checks for null,
     * so clicks before that do nothing.
     */
    private OnSelectedItemMulti mCallback;
    private ItemFilter mFilter = new ItemFilter();

    /**
     * The inflater comes from the activity, and the same datas list is stored as both the full and
     * the displayed list. The OnSelectedItemMulti callback is not taken here and must be set
     * separately.
     */
    public EventListAdapter(Activity activity, ArrayList<EventList> datas, boolean isEventSharedWithMe,
                            OnViewRefresh mCallbackView, OnShareEventWithImage mShareEventImage) {
        this.context = activity;
        this.mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mData = datas;
        this.filteredData = datas;
        this.isEventSharedWithMe = isEventSharedWithMe;
        this.mShareEventImage = mShareEventImage;
        this.mCallbackView = mCallbackView;
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public Object getItem(int position) {
        return filteredData.get(position);
    }

    /**
     * The id is just the position in filteredData, so the same event gets a different id after
     * filtering.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * All rows use one layout, so any recycled row can be rebound to any event.
     */
    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Recycling: a new row is inflated only when ListView has none to reuse, and its
        // ViewHolder is stored in the tag so later calls skip the findViewById lookups.
        if (view == null) {
            view = mInflater.inflate(R.layout.item_row_events, null);
            holder = new ViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Everything below sets each visibility and listener explicitly on every call, because a
        // recycled row still carries the state of whatever event it showed before.
        final EventList event = filteredData.get(position);
        // Any exception while binding is printed and the row is returned bound only up to that
        // point, rather than failing the whole list.
        try {

            // has_ticket and is_archived are compared as strings, so only the exact text "false"
            // counts as no ticketing and only "0" counts as not archived.
            if (event.getHas_ticket().equals("false")) {
                holder.layout_hasTicket.setVisibility(View.GONE);
                holder.devider_ticket_sales.setVisibility(View.GONE);
                holder.linear_lay_issue_tickets.setVisibility(View.GONE);
                if (event.getIs_archived().equals("0")) {
                    // The ticketing-not-enabled prompt appears only for events without tickets
                    // that are still active; archived events never get it.
                    holder.relative_no_ticketing.setVisibility(View.VISIBLE);
                } else {
                    holder.relative_no_ticketing.setVisibility(View.GONE);
                }


            } else {
                holder.layout_hasTicket.setVisibility(View.VISIBLE);
                holder.relative_no_ticketing.setVisibility(View.GONE);
                holder.devider_ticket_sales.setVisibility(View.VISIBLE);
                holder.linear_lay_issue_tickets.setVisibility(View.VISIBLE);
                // Counts are set as text; with tickets enabled both the check-in total and
                // confirmed total are shown.
                holder.text_totalcheck_ins.setText(event.getTotal_checkin_count());
                holder.text_totalTicketsSell.setText(event.getTotal_conformed());
            }

            holder.text_event_name.setText(event.getEvent_name());
            holder.text_event_time.setText(event.getStart_time_display());
            holder.text_event_venue.setText(event.getCity());


            // This runs after the ticketing branch and can override it. For example, has_ticket
            // "true" with is_archived "1" first makes issue tickets visible, then hides it here
            // along with edit.
            if (event.getIs_archived().equals("0")) {
                holder.linear_lay_edit.setVisibility(View.VISIBLE);
            } else {
                holder.linear_lay_issue_tickets.setVisibility(View.GONE);
                holder.linear_lay_edit.setVisibility(View.GONE);
            }


            //Load the banner image

            if (!event.getbanner_url().isEmpty()) {

                Picasso.with(context)
                        .load(event.getbanner_url())
                        .fit()
                        .placeholder(R.drawable.place_holder_banner)
                        .centerCrop()
                        .error(R.drawable.place_holder_banner)
                        .into(holder.event_cover_pic);
            } else {
                // If there is no cover photo display the fall back photo
                holder.event_cover_pic.setImageResource(R.drawable.place_holder_banner);
            }


            // Applied last so it wins: for shared events the edit button is hidden even when the
            // archive check above made it visible, and the more-options button is replaced by a
            // plain view button.
            if (isEventSharedWithMe) {
                holder.linear_view_event.setVisibility(View.VISIBLE);
                holder.linear_lay_edit.setVisibility(View.GONE);
                holder.linear_lay_view.setVisibility(View.GONE);
            } else {
                holder.linear_view_event.setVisibility(View.GONE);
                holder.linear_lay_view.setVisibility(View.VISIBLE);
            }


            // Action code 0 with the event id asks the host to open the event; the same code is
            // sent by the view item of the more-options menu.
            holder.linear_view_event.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        if (mCallback != null) {
                            mCallback.onViewClicked(0, position, event.getEvent_id());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });


            //Open Event stats
            holder.linear_lay_analytics.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {
                        // Own events are always allowed; shared events need perm_event_stats equal
                        // to 1. For example, a shared event with the value 0 shows the toast
                        // instead.
                        boolean userAuthorized = !isEventSharedWithMe || event.getPerm_event_stats() == 1;

                        if (userAuthorized) {

                            // Built before the intent and passed under the share_url key, so
                            // Statistics receives the full message, not the bare link.
                            String share_message = "Hey, check out " + event.getEvent_name() + " . For more details : "
                                    + event.getShare_url();

                            Intent intent = new Intent(context, Statistics.class);
                            // Prefixing with "" turns each value into a String, so a null getter
                            // result arrives as the text null.
                            intent.putExtra("event_name", "" + event.getEvent_name());
                            intent.putExtra("event_id", "" + event.getEvent_id());
                            intent.putExtra("has_ticketing", "" + event.getHas_ticket());
                            intent.putExtra("share_url", share_message);

                            // issue_ticket_url is added only when present, so the receiver sees no
                            // extra at all otherwise.
                            if (event.getIssueTicketURL() != null) {
                                intent.putExtra("issue_ticket_url", "" + event.getIssueTicketURL());
                            }

                            context.startActivity(intent);
                        } else {

                            Toast.makeText(context, "You are not authorized to view Event Stats",
                                    Toast.LENGTH_LONG).show();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });


            //Open Event scan screen

            holder.rel_ticket_sales.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        // Three separate flags: userAuthorized decides whether the screen opens at
                        // all, the other two are passed on to enable check-in and mark-as-paid
                        // inside it.
                        boolean showCheckIn = false, userAuthorized = false, userMarkAsPaidAuthorized = false;

                        // Own events get full access; shared events depend on their permissions
                        if (!isEventSharedWithMe) {
                            userAuthorized = true;
                            showCheckIn = true;
                            userMarkAsPaidAuthorized = true;

                        } else {
                            if (event.getPerm_registrations() == 1) {
                                // Used for Ticket Sales
                                userAuthorized = true;
                            }

                        }


                        // These two checks run for own and shared events alike; they can only turn
                        // a flag on, so own events keep full access. For example, a shared event
                        // with perm_registrations 1, perm_mark_paid 0 and perm_check_in 1 opens
                        // with check-in enabled and mark-as-paid disabled.
                        if (event.getPerm_mark_paid() == 1) {
                            // Used for Mark As Paid
                            userMarkAsPaidAuthorized = true;
                        }

                        if (event.getPerm_check_in() == 1) {
                            //Used for Ticket Check Ins
                            showCheckIn = true;
                        }

                        // For shared events the screen opens only when perm_registrations is 1,
                        // regardless of the other two permissions.
                        if (userAuthorized) {

                            Intent intent = new Intent(context, EventScanActivity.class);
                            intent.putExtra("event_name", "" + event.getEvent_name());
                            intent.putExtra("event_id", "" + event.getEvent_id());
                            intent.putExtra("event_ticket_url", "" + event.getTicket_url());
                            intent.putExtra("isCheckinEnabled", showCheckIn);
                            intent.putExtra("isMarAsPaidEnabled", userMarkAsPaidAuthorized);
                            intent.putExtra("has_ticketing", "" + event.getHas_ticket());
                            if (event.getIssueTicketURL() != null) {
                                intent.putExtra("issue_ticket_url", "" + event.getIssueTicketURL());
                            }

                            context.startActivity(intent);
                        } else {

                            Toast.makeText(context, "You are not authorized to view Ticket Sales",
                                    Toast.LENGTH_LONG).show();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });


            // Same permission rules and extras as the ticket sales handler above, with one
            // difference: tabPosition 2 is added so EventScanActivity can open on that tab.
            holder.rel_tickets_checkins.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        boolean showCheckIn = false, userAuthorized = false, userMarkAsPaidAuthorized = false;

                        // Own events get full access; shared events depend on their permissions
                        if (!isEventSharedWithMe) {
                            userAuthorized = true;
                            showCheckIn = true;
                            userMarkAsPaidAuthorized = true;

                        } else {
                            if (event.getPerm_registrations() == 1) {
                                // Used for Ticket Sales
                                userAuthorized = true;
                            }

                        }


                        if (event.getPerm_mark_paid() == 1) {
                            // Used for Mark As Paid
                            userMarkAsPaidAuthorized = true;
                        }

                        if (event.getPerm_check_in() == 1) {
                            //Used for Ticket Check Ins
                            showCheckIn = true;
                        }

                        if (userAuthorized) {

                            Intent intent = new Intent(context, EventScanActivity.class);
                            intent.putExtra("event_name", "" + event.getEvent_name());
                            intent.putExtra("event_id", "" + event.getEvent_id());
                            intent.putExtra("event_ticket_url", "" + event.getTicket_url());
                            intent.putExtra("isCheckinEnabled", showCheckIn);
                            intent.putExtra("tabPosition", 2);
                            intent.putExtra("isMarAsPaidEnabled", userMarkAsPaidAuthorized);
                            intent.putExtra("has_ticketing", "" + event.getHas_ticket());
                            if (event.getIssueTicketURL() != null) {
                                intent.putExtra("issue_ticket_url", "" + event.getIssueTicketURL());
                            }

                            context.startActivity(intent);
                        } else {

                            Toast.makeText(context, "You are not authorized to view Ticket Sales",
                                    Toast.LENGTH_LONG).show();
                        }


                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });


            //More options popup
            holder.linear_lay_view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Ticketed events get popup_menu_event_more and all others get
                    // popup_menu_event_more_ticket_disable; either way the selected item id is
                    // mapped to the same action codes below.
                    int popupMenu = !event.getHas_ticket().equals("false") ? R.menu.popup_menu_event_more : R.menu.popup_menu_event_more_ticket_disable;
                    showPopupmenu(v, popupMenu, new OnSelectedItem() {

                        @Override
                        public void onViewClicked(int id) {
                            // Action codes sent to the host: 0 view, 1 delete, 2 broadcast, 3 sell
                            // tickets, 4 duplicate; each carries the row position and event id. An
                            // id not listed here is ignored.
                            switch (id) {
                                case R.id.menu_event_view_event:
                                    if (mCallback != null) {
                                        mCallback.onViewClicked(0, position,
                                                event.getEvent_id());
                                    }
                                    break;
                                case R.id.menu_event_view_delete_event:
                                    if (mCallback != null) {
                                        mCallback.onViewClicked(1, position,
                                                event.getEvent_id());
                                    }
                                    break;
                                case R.id.menu_event_broadcast:
                                    if (mCallback != null) {
                                        mCallback.onViewClicked(2, position,
                                                event.getEvent_id());
                                    }
                                    break;
                                case R.id.menu_event_sell_ticket_from_facebook:
                                    if (mCallback != null) {
                                        mCallback.onViewClicked(3, position,
                                                event.getEvent_id());
                                    }
                                    break;
                                case R.id.menu_event_view_duplicate_event:
                                    if (mCallback != null) {
                                        mCallback.onViewClicked(4, position,
                                                event.getEvent_id());
                                    }
                                    break;
                            }

                        }

                    });
                }
            });
            //No Ticket Sale
            holder.relative_no_ticketing.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        // Opens the event editor on the edit-event.php page built from the
                        // GetCreateU(23) prefix, with ref=manage-tickets added so the page is
                        // reached from the ticketing prompt.
                        Intent intent = new Intent(context, CreateEditEvent.class);
                        intent.putExtra("title", "Edit Event");

                        intent.putExtra("url", new makeLogTag().GetCreateU(23) + "/edit-event.php?event_id="
                                + event.getEvent_id() + "&ref=manage-tickets");
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });


            //Issue Tickets
            holder.linear_lay_issue_tickets.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        // Own events may always issue tickets; shared events need
                        // perm_issue_ticket equal to 1.
                        boolean userAuthorized = !isEventSharedWithMe || event.getPerm_issue_ticket() == 1;

                        if (userAuthorized) {
                            if (mCallback != null) {
                                // Code 5 is the only action that passes the issue ticket URL
                                // instead of the event id as its third argument.
                                mCallback.onViewClicked(5, position,
                                        event.getIssueTicketURL());
                            }


                        } else {

                            Toast.makeText(context, "You are not allowed to Issue Tickets to this event.",
                                    Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });


            holder.linear_lay_edit.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    try {
                        // Same editor and URL as the ticketing prompt above, but without the ref
                        // parameter.
                        Intent intent = new Intent(context, CreateEditEvent.class);
                        intent.putExtra("title", "Edit Event");

                        intent.putExtra("url", new makeLogTag().GetCreateU(23) + "/edit-event.php?event_id="
                                + event.getEvent_id());
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            });

            //Sharing Event
            final ViewHolder finalHolder = holder;
            holder.img_share_event.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    showPopupmenu(v, R.menu.popup_menu_event_share, new OnSelectedItem() {
                        @Override
                        public void onViewClicked(int id) {
                            switch (id) {
                                case R.id.menu_event_shre_copy_more:
                                    try {
                                        // If the drawable is not a BitmapDrawable, the cast throws
                                        // and the catch below prints it and shows the
                                        // try_catch_error message.
                                        BitmapDrawable drawable = (BitmapDrawable) finalHolder.event_cover_pic.getDrawable();
                                        StringBuilder builder = new StringBuilder(200);
                                        builder.append("Hey, check out ");
                                        builder.append(event.getEvent_name());
                                        builder.append(" . For more details : ");
                                        // The link part falls back from share_url to ticket_url;
                                        // when both are empty the message ends after "For more
                                        // details :" with no link.
                                        if (!event.getShare_url().isEmpty()) {
                                            builder.append(event.getShare_url());
                                        } else if (!event.getTicket_url().isEmpty()) {
                                            builder.append(event.getTicket_url());
                                        }
                                        if (mShareEventImage != null) {
                                            mShareEventImage.onShareImageSelected(drawable, builder.toString());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Toast.makeText(context, context.getResources().getString(R.string.try_catch_error), Toast.LENGTH_SHORT).show();
                                    }
                                    break;
                                case R.id.menu_event_share_copylink:
                                    try {
                                        // Only share_url is copied here, with no fallback to
                                        // ticket_url, so an empty share_url copies empty text.
                                        onClickCopyEventText(context, event.getShare_url());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


        return view;
    }

    /**
     * Puts the text on the clipboard under the label Event Link and confirms with a short toast;
     * failures are printed and no toast appears.
     */
    private void onClickCopyEventText(Context context, String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Event Link", text);
            clipboard.setPrimaryClip(clip);
            Toast.makeText(context, "Copied to clipboard", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the more-options and share buttons: inflates the given menu anchored to the
     * clicked view and forwards only the chosen item id, so callers map ids to actions themselves.
     */
    private void showPopupmenu(View v, int menuResId, final OnSelectedItem callback) {
        try {
            PopupMenu popup = new PopupMenu(context, v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(menuResId, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    if (callback != null) {
                        callback.onViewClicked(item.getItemId());
                    }
                    // Returning true marks every click as handled, including ids the caller's
                    // switch ignores.
                    return true;
                }
            });
            popup.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Must be called for the view, menu and issue-ticket actions to reach the host; passing null
     * turns them off again.
     */
    public void setonOptionSelectedInterface(OnSelectedItemMulti callback) {
        mCallback = callback;
    }


    public void clearFilter() {
        // This shows the full list again and swaps in a fresh filter object.
        filteredData = mData;
        mFilter = new ItemFilter();
        // Refreshes the list so rows built from the old filtered result are rebound from the full
        // list.
        notifyDataSetChanged();
    }

    /**
     * Returns the same ItemFilter until clearFilter swaps it; it is created lazily only if the
     * field is null.
     */
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ItemFilter();
        }
        return mFilter;
    }

    public void updateNewData(ArrayList<EventList> newData) {
        // Both lists are replaced, so a later filter or clearFilter works on newData.
        mData = newData;
        filteredData = newData;
        notifyDataSetChanged();
    }

    /**
     * Only the flag changes and no refresh is triggered, so visible rows keep their old layout
     * until the host calls notifyDataSetChanged or the rows are rebound.
     */
    public void updateUi(boolean eventSharedWithMe) {
        isEventSharedWithMe = eventSharedWithMe;
    }

    /**
     * Holds the row's child views, looked up once per inflated row and kept in the row tag for
     * reuse.
     */
    private class ViewHolder {
        TextView text_totalcheck_ins, text_totalTicketsSell, text_event_name, text_event_time, text_event_venue;
        LinearLayout linear_view_event, linear_lay_analytics, linear_lay_view, linear_lay_edit, linear_lay_issue_tickets;
        ImageView event_cover_pic, img_share_event;
        RelativeLayout relative_no_ticketing, rel_ticket_sales, rel_tickets_checkins;
        LinearLayout linear_event, layout_hasTicket;
        View devider_ticket_sales;

        ViewHolder(View v) {
            text_totalcheck_ins = v.findViewById(R.id.txt_ticket_checkins);
            text_totalTicketsSell = v.findViewById(R.id.txt_ticket_sells);
            text_event_name = v.findViewById(R.id.txt_row_event_name);
            text_event_time = v.findViewById(R.id.txt_row_event_time);
            text_event_venue = v.findViewById(R.id.txt_row_event_venue);
            linear_view_event = v.findViewById(R.id.ui_row_events_linear_view_event);
            img_share_event = v.findViewById(R.id.img_event_list_share);
            linear_lay_analytics = v.findViewById(R.id.ui_row_events_linear_analytics);
            linear_lay_view = v.findViewById(R.id.ui_row_events_linear_view);
            linear_lay_edit = v.findViewById(R.id.ui_row_events_linear_edit);
            event_cover_pic = v.findViewById(R.id.img_row_event_cover);
            // The issue-tickets button is the view with id ui_row_events_linear_checkin.
            linear_lay_issue_tickets = v.findViewById(R.id.ui_row_events_linear_checkin);
            relative_no_ticketing = v.findViewById(R.id.ui_event_ticket_not_enabled);
            devider_ticket_sales = v.findViewById(R.id.view_devider_ticket_sales);
            rel_ticket_sales = v.findViewById(R.id.relative_ticket_sales);
            rel_tickets_checkins = v.findViewById(R.id.relative_ticket_checkin);
            layout_hasTicket = v.findViewById(R.id.layout_hash);
            linear_event = v.findViewById(R.id.linear_row_event);
        }
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the UI
     * thread, so only publishResults touches the displayed list.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // The constraint must be non-null, since toString is called on it directly. Matching
            // is a case-insensitive substring test, so an empty query keeps every event; for
            // example, "Jazz" becomes "jazz" and matches "Summer Jazz Night".
            String filterString = constraint.toString().toLowerCase();
            FilterResults results = new FilterResults();
            List<EventList> list = mData;
            int count = list.size();
            // Sized for the worst case where every event matches; a fresh list is built each time,
            // so mData itself is never changed.
            ArrayList<EventList> nlist = new ArrayList(count);
            EventList item;

            for (int i = 0; i < count; i++) {
                item = list.get(i);
                if (item.getEvent_name().toLowerCase().contains(filterString)) {
                    nlist.add(list.get(i));
                }
            }
            results.values = nlist;
            results.count = nlist.size();
            return results;
        }


        @Override
        protected void publishResults(CharSequence contraint, FilterResults results) {
            // With no matches filteredData becomes the empty list; the host is told false through
            // mCallbackView and handles the empty state itself. The list is notified either way.
            filteredData = (ArrayList<EventList>) results.values;

            if (results.count > 0) {
                if (mCallbackView != null) {
                    mCallbackView.onViewRefreshCalled(true);
                }
            } else if (mCallbackView != null) {
                mCallbackView.onViewRefreshCalled(false);
            }
            // Runs on both paths so the ListView redraws from the new filteredData even when it is
            // empty.
            notifyDataSetChanged();
        }

    }
}
