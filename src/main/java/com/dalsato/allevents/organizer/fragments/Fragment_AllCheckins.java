/*
 * Shows the checked-in tickets for the event whose id is held in EventScanActivity.event_id. When
 * a connection is available it shows a loading header, asks the server for paid, confirmed,
 * checked-in tickets, displays them and saves them locally. When offline, or when a refresh is
 * requested, it reads the local store instead and sorts the result newest first. Both paths
 * replace the contents of one list shared with the adapter, then switch between the list and an
 * empty-state text.
 */
package com.dalsato.allevents.organizer.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalsato.allevents.organizer.activities.EventScanActivity;
import com.dalsato.allevents.organizer.adapters.TicketAdapter;
import com.dalsato.allevents.organizer.auth.makeLogTag;
import com.dalsato.allevents.organizer.helpers.AEStoreTickets;
import com.dalsato.allevents.organizer.helpers.AllAPICalls;
import com.dalsato.allevents.organizer.helpers.CommonClass;
import com.dalsato.allevents.organizer.helpers.FetchCheckINs;
import com.dalsato.allevents.organizer.helpers.PreferenceConnector;
import com.dalsato.allevents.organizer.helpers.VolleySingleton;
import com.dalsato.allevents.organizer.model.EventTicketList;
import com.dalsato.alleventsorg.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_AllCheckins extends Fragment {

    private ListView list_checkin;
    private TextView no_checkin_found;
    /**
     * The adapter is built on this same list, so callbacks refill it with clear and addAll, then
     * call notifyDataSetChanged, instead of assigning a new list.
     */
    private List<EventTicketList> CheckINList = new ArrayList<EventTicketList>();
    private TicketAdapter madapter;
    private View mLoadingView;
    private Activity activity;
    private CommonClass internet_check;
    /**
     * Set in onCreateView; stays null if building the URL throws, and is then passed to the server
     * call as is.
     */
    private String Checkin_baseurl;

    /**
     * Android needs an empty public constructor to recreate the fragment after a configuration
     * change.
     */
    public Fragment_AllCheckins() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_taball_checkins, container, false);
        // Relies on onAttach having already stored the host activity, which Android does before
        // onCreateView.
        internet_check = new CommonClass(activity);
        list_checkin = rootView.findViewById(R.id.listview_checkin);
        no_checkin_found = rootView.findViewById(R.id.txt_no_checkin_found);
        madapter = new TicketAdapter(CheckINList, activity, false);
        // Inflated once and reused, so adding and removing the loading header always works on the
        // same view object.
        mLoadingView = activity.getLayoutInflater().inflate(R.layout.item_loading, list_checkin, false);
        list_checkin.setAdapter(madapter);

        try {
            String baseurl = PreferenceConnector.readString(activity, "baseUrl", null);
            String post_url = new makeLogTag().GetCreateU(3);
            // Uses the stored "baseUrl" preference only when both parts are non-null; otherwise
            // both parts of the URL come from GetCreateU.
            if (baseurl != null && post_url != null) {
                Checkin_baseurl = baseurl + post_url;
            } else {
                makeLogTag mm = new makeLogTag();
                Checkin_baseurl = (mm.GetCreateU(0) + mm.GetCreateU(3));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only the online path adds the loading header, so only the server callbacks need to
        // remove it.
        if (internet_check.isConnectingToInternet()) {
            AddHeaderViewIntoList();
            GetCheckinsTickets();
        } else {
            GETLocalCheckIn();
        }
    }

    private void RemoveHeaderViewIntoList() {
        try {
            // Same detach-and-reattach steps as AddHeaderViewIntoList, so header changes work
            // before API 19.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                list_checkin.setAdapter(null);
            }
            if (list_checkin.getHeaderViewsCount() > 0) {
                list_checkin.removeHeaderView(mLoadingView);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                list_checkin.setAdapter(madapter);
            }
        } catch (IllegalStateException en) {
            en.printStackTrace();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                list_checkin.setAdapter(madapter);
            }
        }
    }

    private void AddHeaderViewIntoList() {
        try {
            // before API 19, header views can only be changed while no adapter is set
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                list_checkin.setAdapter(null);
            }
            // The count check keeps the loading header from being added twice when data is fetched
            // again.
            if (list_checkin.getHeaderViewsCount() == 0) {
                list_checkin.addHeaderView(mLoadingView);
            }
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                list_checkin.setAdapter(madapter);
            }
        } catch (IllegalStateException en) {
            en.printStackTrace();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                list_checkin.setAdapter(madapter);
            }
        }
    }

    /**
     * Reads tickets stored for the current event; the true and "1" arguments are passed through to
     * FetchCheckINs unchanged.
     */
    public void GETLocalCheckIn() {
        try {
            FetchCheckINs mAsyn = new FetchCheckINs(activity, new FetchCheckINs.CheckinsCallback() {
                @Override
                public void callback(ArrayList<EventTicketList> objects) {
                    // A null result leaves the current list and visibility as they are; only an
                    // empty result shows the empty-state text.
                    if (objects != null) {
                        if (objects.size() > 0) {
                            // Newest first: right is compared to left, so a ticket with a later
                            // updated_on sorts ahead. An unparsable date is compared as text.
                            Collections.sort(objects, new UpdatedOnComparator());
                            CheckINList.clear();
                            CheckINList.addAll(objects);
                            madapter.notifyDataSetChanged();
                            showhideview(list_checkin, true);
                            showhideview(no_checkin_found, false);
                        } else {
                            showhideview(list_checkin, false);
                            showhideview(no_checkin_found, true);
                        }
                    }
                }
            }, EventScanActivity.event_id, true, "1");
            mAsyn.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The static flag is cleared before reloading, so each request to refresh causes one local
        // reload.
        if (EventScanActivity.isrefresh_checkin) {
            EventScanActivity.isrefresh_checkin = false;
            GETLocalCheckIn();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels any Volley requests queued with this fragment as their tag, so none of them
        // complete after the fragment is gone.
        VolleySingleton.getInstance(activity).getRequestQueue().cancelAll(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is stored only when the context is an Activity; otherwise it stays null and
        // later calls that use it would fail.
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Switches only between VISIBLE and GONE; a view that is INVISIBLE is left unchanged whichever
     * way b is set.
     */
    private void showhideview(View mView, boolean b) {
        if (b) {
            if (mView.getVisibility() == View.GONE) {
                mView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mView.getVisibility() == View.VISIBLE) {
                mView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Public entry point for the host to reload the list from local storage, without calling the
     * server.
     */
    public void onResumeFragment() {
        GETLocalCheckIn();
    }

    private class UpdatedOnComparator implements Comparator<EventTicketList> {

        /**
         * Returns a positive value when right is older than left. For example, if left was updated
         * after right, left sorts first.
         */
        public int compare(EventTicketList left, EventTicketList right) {
            // A new formatter is made on each call, so comparisons share no formatter state.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                return formatter.parse(right.getUpdated_on()).compareTo(formatter.parse(left.getUpdated_on()));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // A missing or unparsable date compares as text, which orders this form as its date
            // does, so the order stays consistent.
            return String.valueOf(right.getUpdated_on()).compareTo(String.valueOf(left.getUpdated_on()));
        }

    }

    private void GetCheckinsTickets() {
        // Filter sent to the server: every ticket type, limited to paid, confirmed and checked-in
        // tickets for the current event.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("event_id", EventScanActivity.event_id);
            jsonObject.put("ticket_type_id", "0");
            jsonObject.put("paid", "1");
            jsonObject.put("confirmed", "1");
            jsonObject.put("checked_in", "1");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        AllAPICalls mcall = new AllAPICalls(activity, new AllAPICalls.CallBackTicketList() {
            @Override
            public void onReceiveTicketList(int msg_id, ArrayList<EventTicketList> Temp_List) {
                try {
                    // Server results are shown in the order they arrive; only the local path sorts
                    // by updated_on.
                    if (Temp_List.size() > 0) {
                        CheckINList.clear();
                        CheckINList.addAll(Temp_List);
                        madapter.notifyDataSetChanged();
                        showhideview(list_checkin, true);
                        showhideview(no_checkin_found, false);
                        // Stores the fetched tickets on the serial executor, so each save runs
                        // after the one before it and the later offline reads see them.
                        AEStoreTickets mAEStoreTickets = new AEStoreTickets(activity, Temp_List, "1");
                        mAEStoreTickets.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    } else if (Temp_List.size() <= 0) {
                        showhideview(list_checkin, false);
                        showhideview(no_checkin_found, true);
                    }
                } catch (Exception e) {
                    Toast.makeText(activity, activity.getResources().getString(R.string.try_catch_error), Toast.LENGTH_SHORT).show();
                    showhideview(list_checkin, false);
                    showhideview(no_checkin_found, true);
                }
                // Runs after success, empty and failure alike, so the loading header never stays
                // visible.
                RemoveHeaderViewIntoList();
            }

            @Override
            public void onReceiveTicketError(int Status_code, String message) {
                if (message != null) {
                    no_checkin_found.setText(message);
                }
                RemoveHeaderViewIntoList();
                showhideview(list_checkin, false);
                showhideview(no_checkin_found, true);
            }
        });
        mcall.getTicketAttendeesList(jsonObject, "1", Checkin_baseurl);
    }
}
